package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.social.SocialItem;

/**
 * Receives the items of a social feed.
 */
public interface ISocialItemListener {
    void onNewItem(String feedId, SocialItem item);

    void onUpdateItem(String feedId, SocialItem item);

    void onDeleteItem(String feedId, String itemId);
}
