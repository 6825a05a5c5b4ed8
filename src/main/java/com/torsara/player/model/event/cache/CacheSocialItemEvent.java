/*
 * Event that carries one SocialItem in a public field set by its constructor.
 */
package com.torsara.player.model.event.cache;

import com.torsara.sdk.model.social.SocialItem;

public class CacheSocialItemEvent
{
    public SocialItem socialItem;
    
    public CacheSocialItemEvent(SocialItem item)
    {
        this.socialItem = item;
    }
}
