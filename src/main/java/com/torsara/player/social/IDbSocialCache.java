/*
 * Looks up stored social items belonging to one feed by its ID.
 */
package com.torsara.player.social;

import com.torsara.sdk.model.social.SocialItem;

import java.util.List;

public interface IDbSocialCache {
    List<SocialItem> getItemsForFeed(String feedId);
}
