package com.torsara.player.model.social;

import com.torsara.sdk.model.social.SocialItem;

/**
 * The outcome of SocialItemList.saveItem: the operation done, and the item evicted to make room
 * (or null).
 */
public class SaveItemResult {
    private final SocialOperation _socialOperation;
    private final SocialItem _deletedItem;

    public SaveItemResult(SocialOperation socialOperation, SocialItem deletedItem) {
        _socialOperation = socialOperation;
        _deletedItem = deletedItem;
    }

    public SocialOperation getSocialOperation() {
        return _socialOperation;
    }

    public SocialItem getDeletedItem() {
        return _deletedItem;
    }
}
