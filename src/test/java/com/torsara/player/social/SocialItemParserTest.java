/*
 * Checks how SocialItemParser turns a social-feed broker delivery into a SocialItem, and how it
 * rebuilds one from cached JSON. Each test wraps a JSON envelope in an IMessage through parse, so
 * the parser reads it as a real delivery. The envelope holds a feed id, an action type and the
 * item itself. The cases show the envelope's feed id and action taking precedence over the inner
 * item's own fields. They also show a Delete with no item yielding a bare item, and malformed or
 * incomplete bodies yielding null instead of throwing.
 */
package com.torsara.player.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.player.database.TestLog;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.utilities.messaging.IMessage;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SocialItemParserTest {
    private final ObjectMapper _mapper = new ObjectMapper();
    private final SocialItemParser _parser = new SocialItemParser(_mapper, new TestLog());

    /**
     * Only the body varies between cases: it is the UTF-8 bytes of the text, the size is
     * recomputed from the body, and the tag and routing key are fixed.
     */
    private SocialItem parse(final String json) {
        return _parser.getSocialItemFromDelivery(new IMessage() {
            @Override public byte[] getBody() { return json.getBytes(StandardCharsets.UTF_8); }
            @Override public long getBodySize() { return getBody().length; }
            @Override public long getTag() { return 1; }
            @Override public String getRoutingKey() { return "feed.New.Social"; }
        });
    }

    @Test
    public void bindsTheServersTweetAndKeepsItThroughTheCache() throws Exception {
        // The inner item says MatchedFeedId "other", yet the assertions expect the envelope's
        // "feed". The Favorite action is expected to set the favorite flag although the item has
        // no Favorite field. CreatedTime uses the "/Date(millis)/" form and reads back as the same
        // millisecond count.
        TwitterItem item = (TwitterItem) parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"Favorite\",\"SocialItem\":{"
                + "\"Id\":\"t1\",\"SocialNetwork\":\"Twitter\",\"MatchedFeedId\":\"other\",\"CreatedTime\":\"/Date(1433152800000)/\","
                + "\"ProfanityCount\":2,\"ProfaneWords\":[\"a\",\"b\"],\"IsApproved\":true,\"Text\":\"Hello\",\"RetweetCount\":3,"
                + "\"User\":{\"DisplayName\":\"Ann\",\"ProfileImageHttps\":\"https://img/ann.png\"},"
                + "\"Media\":[{\"MediaUrlHttps\":\"https://img/1.jpg\"}]}}");

        assertEquals("t1", item.getId());
        assertEquals("feed", item.getMatchedFeedId());
        assertEquals(1433152800000L, item.getCreatedTime().getMillis());
        assertEquals(2, item.getProfanityCount());
        assertEquals(2, item.getProfaneWords().size());
        // IsApproved is read from the item body, while the favorite flag is expected to come from
        // the Favorite action in the envelope.
        assertTrue(item.getIsApproved() && item.isFavorite());
        // The same Text value is read through getTweetText here and through getText on the cached
        // copy below.
        assertEquals("Hello", item.getTweetText());
        assertEquals("Ann", item.getUser().getDisplayName());
        assertEquals("https://img/ann.png", item.getUser().getProfileImageHttps());
        assertEquals("https://img/1.jpg", item.getMedia().get(0).getMediaUrlHttps());

        // Round trip: the parsed item is written with the same mapper and read back through the
        // cache path. The result must be a TwitterItem equal to the original, with the same
        // created time and favorite flag.
        TwitterItem cached = (TwitterItem) _parser.socialItemFromCachedJson(_mapper.writeValueAsString(item));
        assertEquals(item, cached);
        assertEquals(item.getCreatedTime(), cached.getCreatedTime());
        assertTrue(cached.isFavorite());
        assertEquals("Hello", cached.getText());
    }

    @Test
    public void unfavoriteClearsTheFavoriteFlag() {
        // An Unfavorite action with Favorite false must leave the item not favorite.
        SocialItem item = parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"Unfavorite\",\"SocialItem\":{"
                + "\"Id\":\"t2\",\"SocialNetwork\":\"Twitter\",\"Favorite\":false}}");
        assertFalse(item.isFavorite());
    }

    @Test
    public void deleteWithoutItemGivesABareItemAndBadBodiesGiveNull() {
        // A Delete carries only SocialItemId beside a null item. The parser builds an item holding
        // that id and the envelope's feed id, but no social network.
        SocialItem deleted = parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"Delete\",\"SocialItem\":null,\"SocialItemId\":\"t9\"}");
        assertEquals("t9", deleted.getId());
        assertEquals("feed", deleted.getMatchedFeedId());
        assertNull(deleted.getSocialNetwork());
        // A Delete whose envelope leaves the SocialItem key out is read the same way.
        assertEquals("t8", parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"Delete\",\"SocialItemId\":\"t8\"}").getId());

        // Each of these must give null: text that is not JSON, a New with a null item, an unknown
        // network name, an item with no SocialNetwork, and a CreatedTime that cannot be read as a
        // date.
        assertNull(parse("not json"));
        assertNull(parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"New\",\"SocialItem\":null}"));
        assertNull(parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"New\",\"SocialItem\":{\"SocialNetwork\":\"Myspace\"}}"));
        assertNull(parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"New\",\"SocialItem\":{\"Id\":\"t7\"}}"));
        assertNull(parse("{\"SocialFeedId\":\"feed\",\"ActionType\":\"New\",\"SocialItem\":{\"SocialNetwork\":\"Twitter\",\"CreatedTime\":\"soon\"}}"));
        // The cached-JSON path also gives null for an object that carries only an id.
        assertNull(_parser.socialItemFromCachedJson("{\"Id\":\"x\"}"));
    }
}
