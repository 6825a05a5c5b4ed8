/*
 * Event that carries one SocialItem, held in a public field that its constructor sets.
 */
package com.torsara.player.model.event.cache;

import com.torsara.sdk.model.social.SocialItem;

public class RemoveCachedSocialItemEvent
{
    public SocialItem socialItem;
    
    public RemoveCachedSocialItemEvent(SocialItem item)
    {
        this.socialItem = item;
    }
}
