/*
 * Tests SocialItemList on its own, with Twitter items built by tweet. A tweet's created time is
 * 10:minute and its last-saved time is 11:savedMinute on the same day, so two integers control age
 * order and save order. The tests cover eviction when the list holds 50 items with favorites
 * skipped, updates only on a later save, and refusal of items from another network.
 */
package com.torsara.player.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torsara.player.database.TestLog;
import com.torsara.player.model.social.SaveItemResult;
import com.torsara.player.model.social.SocialItemList;
import com.torsara.player.model.social.SocialOperation;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.yelp.YelpItem;

import org.joda.time.DateTime;
import org.junit.Test;

public class SocialItemListTest {

    /**
     * For example, tweet("t", 1, 6) was created at 10:01 and saved at 11:06, which is later than a
     * save at 11:05.
     */
    private static SocialItem tweet(String id, int minute, int savedMinute) {
        TwitterItem item = new TwitterItem();
        item.setId(id);
        item.setCreatedTime(new DateTime(2015, 6, 1, 10, minute));
        item.setLastSaved(new DateTime(2015, 6, 1, 11, savedMinute));
        return item;
    }

    @Test
    public void fullListEvictsTheOldestItemThatIsNoFavorite() {
        SocialItemList list = new SocialItemList(SocialNetwork.Twitter, new TestLog());
        // Saved newest first: the list keeps the oldest first all the same.
        for (int minute = 50; minute >= 1; minute--) {
            // Fifty tweets, t50 down to t1, are each inserted; only t1, the oldest, is a favorite.
            SocialItem item = tweet("t" + minute, minute, 0);
            item.setIsFavorite(minute == 1);
            assertEquals(SocialOperation.Insert, list.saveItem(item).getSocialOperation());
        }

        // t0 is older than all 50 and is not a favorite, so it is itself the item evicted, while
        // the operation is still reported as Insert.
        SaveItemResult result = list.saveItem(tweet("t0", 0, 0));

        assertEquals(SocialOperation.Insert, result.getSocialOperation());
        assertEquals("t0", result.getDeletedItem().getId());
        assertEquals(50, list.getSocialItems().size());
        // The list stays at 50 with the favorite t1 first and then t2, the oldest non-favorite
        // kept.
        assertEquals("t1", list.getSocialItems().get(0).getId());
        assertEquals("t2", list.getSocialItems().get(1).getId());
    }

    @Test
    public void onlyALaterSaveReplacesAndOtherNetworksAreRefused() {
        SocialItemList list = new SocialItemList(SocialNetwork.Twitter, new TestLog());
        list.saveItem(tweet("t", 1, 5));

        // An equal last-saved time changes nothing; a later one, at 11:06, gives Update.
        assertEquals(SocialOperation.None, list.saveItem(tweet("t", 1, 5)).getSocialOperation());
        assertEquals(SocialOperation.Update, list.saveItem(tweet("t", 1, 6)).getSocialOperation());
        YelpItem review = new YelpItem();
        review.setId("y");
        // A Yelp item in a Twitter list is refused with no deleted item, and the list size stays
        // at 1.
        SaveItemResult refused = list.saveItem(review);
        assertEquals(SocialOperation.None, refused.getSocialOperation());
        assertNull(refused.getDeletedItem());
        assertEquals(1, list.getSocialItems().size());
    }
}
