/*
 * Exercises three things in the test data provider: its per-network rotation through new social
 * items, its cycling through events, and the feed list it derives from the default items. The
 * tests fill the provider's lists directly and then read the same lists back. This shows which
 * exact instance each call hands out.
 */
package com.torsara.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.test.mock.SocialProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TestDataProviderTest {

    @Test
    public void rotatesItemsByNetworkAndStampsIds() {
        TestDataProvider data = new TestDataProvider();
        // With no items at all, the lookup returns null rather than failing.
        assertNull(data.getNextSocialItem(null));
        data._newSocialItems.addAll(new SocialProvider("").generateSocialItems());

        // Items: Twitter, Facebook, Facebook, Instagram, Foursquare, Yelp.
        SocialItem first = data.getNextSocialItem(SocialNetwork.Facebook);
        assertSame(data._newSocialItems.get(1), first);
        // The returned item is the list's own instance, and it carries the id "2".
        assertEquals("2", first.getId());
        assertSame(data._newSocialItems.get(2), data.getNextSocialItem(SocialNetwork.Facebook));
        // The cursor wraps around to the first Facebook item.
        assertSame(data._newSocialItems.get(1), data.getNextSocialItem(SocialNetwork.Facebook));
        assertSame(data._newSocialItems.get(3), data.getNextSocialItem(SocialNetwork.Instagram));
        // A null network takes the next item after the last one handed out, here Foursquare at
        // index 4.
        assertSame(data._newSocialItems.get(4), data.getNextSocialItem(null));

        data._newSocialItems.remove(0);
        // Once the only Twitter item is removed, asking for Twitter yields null rather than an
        // item from another network.
        assertNull(data.getNextSocialItem(SocialNetwork.Twitter));
    }

    @Test
    public void cyclesEvents() {
        TestDataProvider data = new TestDataProvider();
        assertNull(data.getNextEvent());
        EventData a = new EventData("a", "1");
        EventData b = new EventData("b", "2");
        data._events.add(a);
        data._events.add(b);
        assertSame(a, data.getNextEvent());
        assertSame(b, data.getNextEvent());
        // After the last event the cursor wraps back to the first one.
        assertSame(a, data.getNextEvent());
    }

    @Test
    public void buildsOneFeedPerMatchedFeedIdOfTheDefaultItems() {
        TestDataProvider data = new TestDataProvider();
        data._cachedSocialItems.addAll(new SocialProvider("").generateSocialItems());
        data._newSocialItems.addAll(new SocialProvider("").generateSocialItems());

        List<SocialFeedDefinition> feeds = data.getFeeds();
        Map<String, SocialNetwork> byId = new HashMap<String, SocialNetwork>();
        for (SocialFeedDefinition feed : feeds) {
            byId.put(feed.getId(), feed.getSocialNetwork());
        }
        // The six default items span five networks, and one feed is built per matched feed id,
        // each mapped to its network.
        assertEquals(5, feeds.size());
        assertEquals(SocialNetwork.Twitter, byId.get("twitterFeed"));
        assertEquals(SocialNetwork.Facebook, byId.get("facebookFeed"));
        assertEquals(SocialNetwork.Instagram, byId.get("instagramFeed"));
        assertEquals(SocialNetwork.Foursquare, byId.get("foursquareFeed"));
        assertEquals(SocialNetwork.Yelp, byId.get("yelpFeed"));
    }
}
