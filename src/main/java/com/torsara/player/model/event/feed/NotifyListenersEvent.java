/*
 * Event pairing a SocialOperation with the SocialItem it applies to; the private fields are set
 * once by the constructor and only read through the two getters.
 */
package com.torsara.player.model.event.feed;

import com.torsara.player.model.social.SocialOperation;
import com.torsara.sdk.model.social.SocialItem;

public class NotifyListenersEvent
{

    private SocialOperation _operation;
    private SocialItem _item;
    
    public NotifyListenersEvent(SocialOperation op, SocialItem item)
    {
        this._operation = op;
        this._item = item;
    }
    
    public SocialOperation getSocialOperation()
    {
        return this._operation;
    }
    
    public SocialItem getSocialItem()
    {
        return this._item;
    }
}
