/*
 * Turns social-item JSON into typed SocialItem subclasses, either from a delivered message or from
 * cached item JSON. A delivered message body is decoded as UTF-8 and read as an envelope carrying
 * the feed ID, an action type and the item. Cached JSON is the item itself plus a Favorite flag.
 * Both paths choose the concrete class from the item's SocialNetwork field and convert the tree
 * with the shared ObjectMapper. Parse and decode failures are logged and give null rather than
 * throwing, so every caller must null-check the result.
 */
package com.torsara.player.social;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.utilities.messaging.IMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public class SocialItemParser {
    private final ObjectMapper _objectMapper;
    private final ILog _log;

    @Inject
    public SocialItemParser(ObjectMapper mapper, ILog log) {
        _objectMapper = mapper;
        // Keeps a sub-log derived from the injected log, not the log itself.
        _log = log.getSubLog(this);
    }

    public SocialItem getSocialItemFromDelivery(final IMessage message) {
        SocialItem socialItem = null;
        // The delivery tag is used only to label log messages.
        final long deliveryTag = message.getTag();

        // A null string means decoding already failed and was logged, so no parse is attempted.
        final String json = bytesToString(message.getBody(), deliveryTag);
        if (json != null) {
            socialItem = getSocialItemFromJson(json, deliveryTag);
        }
        return socialItem;
    }

    private String bytesToString(final byte[] body, final long deliveryTag) {
        final String methodName = String.format("bytesToString(%d)", deliveryTag);
        String json = null;
        try {
            // "UTF8" is an alias of UTF-8, which every JVM must support. The whole body is logged
            // at verbose level.
            json = new String(body, "UTF8");
            _log.verbose("[Method: %s] Received JSON message: %s", methodName, json);
        } catch (UnsupportedEncodingException e) {
            _log.exception(e, methodName);
        }
        return json;
    }

    private SocialItem getSocialItemFromJson(final String json, final long deliveryTag) {
        final String methodName = String.format("getSocialItemFromJson(%d)", deliveryTag);
        SocialItem socialItem = null;
        try {
            final JsonNode rootNode = _objectMapper.readTree(json);

            // asText(null) gives null when the key is absent, so a missing feed ID can be told
            // apart from an empty one below.
            final String matchedFeed = rootNode.path("SocialFeedId").asText(null);
            // asText() with no default gives "" for a missing key, so the equals calls below never
            // see null.
            final String actionType = rootNode.path("ActionType").asText();

            // path() returns a missing node rather than null when the key is absent; it counts as
            // no item, the same as an explicit JSON null.
            final JsonNode itemNode = rootNode.path("SocialItem");
            if( itemNode.isNull() || itemNode.isMissingNode() ) {
                // A delete can arrive with IDs only. With no item body, a bare SocialItem is built
                // from SocialItemId and SocialFeedId. For example,
                // {"ActionType":"Delete","SocialFeedId":"f1","SocialItemId":"i9"} yields id i9 and
                // feed f1, and is then marked deleted below.
                if(actionType.equals("Delete"))
                {
                    // get() returns null for an absent key, unlike path(), which is why these are
                    // null-checked.
                    final JsonNode itemIdNode = rootNode.get("SocialItemId");
                    final JsonNode feedIdNode = rootNode.get("SocialFeedId");

                    if( itemIdNode != null && feedIdNode != null)
                    {
                        final String itemId = itemIdNode.asText();
                        final String feedId = feedIdNode.asText();

                        if ( itemId != null && feedId != null ) {
                            socialItem = new SocialItem(null);

                            socialItem.setId(itemId);
                            socialItem.setMatchedFeedId(feedId);
                        }
                    }
                }

                // Any other action with no item body, or a delete lacking either ID, ends here
                // with only a warning.
                if ( socialItem == null) {
                    _log.warn("[Method: %s] No social item in response.", methodName);
                }
            } else {
                // Network names are compared case-sensitively. An unknown or missing name leaves
                // the item null.
                final String socialType = itemNode.path("SocialNetwork").asText();

                if (socialType.equals("Twitter")) {
                    socialItem = (SocialItem) getSocialItemFromJson(itemNode, TwitterItem.class);
                } else if (socialType.equals("Foursquare")) {
                    socialItem = (SocialItem) getSocialItemFromJson(itemNode, FoursquareItem.class);
                } else if (socialType.equals("Instagram")) {
                    socialItem = (SocialItem) getSocialItemFromJson(itemNode, InstagramItem.class);
                } else if (socialType.equals("Yelp")) {
                    socialItem = (SocialItem) getSocialItemFromJson(itemNode, YelpItem.class);
                } else if (socialType.equals("Facebook")) {
                    socialItem = (SocialItem) getSocialItemFromJson(itemNode, FacebookItem.class);
                } else {
                    _log.warn("[Method: %s] Unknown social type '%s'.", methodName, socialType);
                }
            }

            // The envelope's feed ID overrides whatever the decoded item held. When it is absent,
            // "" is set, so the feed ID is never null after this block.
            if (socialItem != null) {
                if( matchedFeed != null ) {
                    socialItem.setMatchedFeedId(matchedFeed);
                } else {
                    socialItem.setMatchedFeedId("");
                    _log.warn("[Method: %s] No social feed id.", methodName);
                }

                // Favorite sets the flag true and Unfavorite sets it false. Delete sets the
                // deleted flag. Any other action leaves both flags as decoded.
                if (actionType.equals("Favorite") || actionType.equals("Unfavorite")) {
                    socialItem.setIsFavorite(actionType.equals("Favorite"));
                } else if (actionType.equals("Delete")){
                    socialItem.setIsDeleted(true);
                }
            }
        } catch (JsonProcessingException e) {
            _log.exception(e, methodName);
        } catch (IOException e) {
            _log.exception(e, methodName);
        }
        return socialItem;
    }

    /**
     * Unlike the delivery path, this JSON is the item itself, not an envelope. Favorite state
     * comes from its Favorite field, and no feed ID or action is applied.
     */
    public SocialItem socialItemFromCachedJson(final String json) {
        _log.verbose("Retrieving social item from JSON.");
        SocialItem socialItem = null;
        try {
            final JsonNode itemNode = _objectMapper.readTree(json);
            _log.verbose("Parsing social item JSON.");

            if (itemNode != null) {
                socialItem = decodeSocialItem(itemNode);
                if (socialItem != null) {
                    final boolean isFavorite = getFavoriteFlagFromJson(itemNode);
                    socialItem.setIsFavorite(isFavorite);
                }
            } else {
                _log.warn("Social item JSON did not have SocialItem tree node.");
            }
        } catch (JsonProcessingException e) {
            _log.error("Error processing social item JSON");
            _log.exception(e, "socialItemFromCachedJson");
        } catch (IOException e) {
            _log.error("Error processing social item JSON");
            _log.exception(e, "socialItemFromCachedJson");
        }

        // A created time later than now only produces warnings; the item is still returned.
        // getCreatedTime() is dereferenced unguarded, so a decoded item is expected to carry a
        // created time.
        if(socialItem != null && socialItem.getCreatedTime().getMillis() > System.currentTimeMillis()){
            _log.warn("Deserialized SocialItem has invalid time stamp!");
            _log.warn("Social item: " + socialItem.toString());
            _log.warn("Social item time: " + socialItem.getCreatedTime() + " : " + new DateTime());
        }

        return socialItem;
    }

    /**
     * Same network dispatch as the delivery path, but it uses get(), so an absent SocialNetwork
     * key is caught before any comparison. Putting the literal first also makes a JSON null value
     * fall through to unknown.
     */
    private SocialItem decodeSocialItem(final JsonNode itemNode) {
        SocialItem socialItem = null;

        final JsonNode socialTypeNode = itemNode.get("SocialNetwork");
        if( socialTypeNode != null ) {
            final String socialType = socialTypeNode.asText();

            if ("Twitter".equals(socialType)) {
                _log.verbose("Decoding Twitter Item.");
                socialItem = (SocialItem) getSocialItemFromJson(itemNode, TwitterItem.class);
            } else if ("Foursquare".equals(socialType)) {
                _log.verbose("Decoding Foursquare Item.");
                socialItem = (SocialItem) getSocialItemFromJson(itemNode, FoursquareItem.class);
            } else if ("Instagram".equals(socialType)) {
                _log.verbose("Decoding Instagram Item.");
                socialItem = (SocialItem) getSocialItemFromJson(itemNode, InstagramItem.class);
            } else if ("Yelp".equals(socialType)) {
                _log.verbose("Decoding Yelp Item.");
                socialItem = (SocialItem) getSocialItemFromJson(itemNode, YelpItem.class);
            } else if ("Facebook".equals(socialType)) {
                _log.verbose("Decoding Facebook Item.");
                socialItem = (SocialItem) getSocialItemFromJson(itemNode, FacebookItem.class);
            } else {
                _log.warn("Unknown social type, could not decode social item.");
            }
        } else {
            _log.warn("Unknown social type, could not decode social item.");
        }

        return socialItem;
    }

    /**
     * asBoolean is true for a JSON true, the text "true" or a non-zero number, and false
     * otherwise. A missing Favorite key gives false with a warning.
     */
    private boolean getFavoriteFlagFromJson(final JsonNode itemNode) {
        boolean isFavorite = false;

        final JsonNode favoriteNode = itemNode.get("Favorite");
        if (favoriteNode != null) {
            isFavorite = favoriteNode.asBoolean();
        } else {
            _log.warn("Unknown favorite state, could not decode.");
        }

        return isFavorite;
    }

    /**
     * The raw Class lets one helper serve every item subclass, and callers cast the Object result
     * to SocialItem. A tree that doesn't fit the class is logged and gives null.
     */
    private Object getSocialItemFromJson(final TreeNode node, final Class type) {
        Object value = null;
        try {
            value = _objectMapper.treeToValue(node, type);
        } catch (JsonProcessingException e) {
            _log.error("Encountered an error while decoding social item.");
            _log.exception(e, "getSocialItemFromJson");
        }
        return value;
    }
}
