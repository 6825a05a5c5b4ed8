/*
 * Tracks social feeds by id. subscribeToSocialFeed adds six routing keys per feed and binds this
 * consumer to the incoming connection, and unsubscribeFromSocialFeed removes the same six and
 * unbinds them. post turns each delivery into a SocialItem, reads the action from its routing key
 * and calls the matching SocialCache method, passing false as the second argument of onNewItem.
 * checkHealth reports whether any feed keys are held.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialItemParser;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.utilities.messaging.IMessage;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class SocialConsumer extends MessageConsumer {

    /**
     * Each suffix is appended to a feed id, so feed 7 subscribes to 7.New.Social through
     * 7.Allow.Social.
     */
    private static final String NEW_KEY = ".New.Social";
    private static final String DELETE_KEY = ".Delete.Social";
    private static final String FAVORITE_KEY = ".Favorite.Social";
    private static final String UNFAVORITE_KEY = ".Unfavorite.Social";
    private static final String APPROVED_KEY = ".Approved.Social";
    private static final String ALLOW_KEY = ".Allow.Social";

    private final SocialItemParser _parser;
    private final SocialCache _socialCache;

    @Inject
    public SocialConsumer(SocialItemParser parser, SocialCache socialCache, ILog log) {
        super("Social");

        _parser = parser;
        _socialCache = socialCache;
        _log = log.getSubLog(this);
    }

    public void subscribeToSocialFeed(String feedId) {
        // Subscribe to social feed
        synchronized (_routingKeys) {
            _routingKeys.add(feedId + NEW_KEY);
            _routingKeys.add(feedId + DELETE_KEY);
            _routingKeys.add(feedId + FAVORITE_KEY);
            _routingKeys.add(feedId + UNFAVORITE_KEY);
            _routingKeys.add(feedId + APPROVED_KEY);
            _routingKeys.add(feedId + ALLOW_KEY);
        }

        _incomingConnection.bind(this, true);
    }

    public void unsubscribeFromSocialFeed(String feedId) {
        // Rebuilds the same six keys that subscribing added, so the removal and the unbind match
        // them exactly.
        Collection<String> keys = new ArrayList<String>();
        keys.add(feedId + NEW_KEY);
        keys.add(feedId + DELETE_KEY);
        keys.add(feedId + FAVORITE_KEY);
        keys.add(feedId + UNFAVORITE_KEY);
        keys.add(feedId + APPROVED_KEY);
        keys.add(feedId + ALLOW_KEY);

        synchronized(_routingKeys) {
            // removeAll drops every copy, so one call fully removes a feed that was subscribed
            // twice.
            _routingKeys.removeAll(keys);
        }

        _incomingConnection.unbind(keys);
    }

    @Override
    public boolean post(IMessage message) {

        _log.debug("Received message with tag %s.", Long.toString(message.getTag()));

        String actionType = message.getRoutingKey();
        // For 7.Unfavorite.Social this yields Unfavorite; the text between the first two dots
        // selects the branch below.
        actionType = StringUtils.substringBetween(actionType, ".", ".");

        SocialItem item = _parser.getSocialItemFromDelivery(message);

        if(item == null) {
            _log.error("Unable to parse social item, rejecting.");
            return false;
        }

        if(actionType.equals("Favorite")) {
            _socialCache.onFavoriteItem(item);
        }
        else if(actionType.equals("Unfavorite")) {
            _socialCache.onUnfavoriteItem(item);
        }
        else if(actionType.equals("Delete")) {
            _socialCache.onDeleteItem(item);
        }
        else if(actionType.equals("Approved")) {
            // Approved items and any action not matched above, such as New, are added the same
            // way.
            _socialCache.onNewItem(item, false);
        }
        else if(actionType.equals("Allow")) {
            _log.debug("Received a social item that has been allowed: " + item);
            // Flagged as allowed first, so the item carries the flag when it is handed to the
            // cache.
            item.setIsAllowed(true);
            _socialCache.onNewItem(item, false);
        }
        else {
            _socialCache.onNewItem(item, false);
        }

        return true;
    }

    @Override
    public boolean checkHealth() {
        boolean isHealthy = _routingKeys.size() > 0;
        _log.debug("SocialConsumer: " + isHealthy);

        return isHealthy;
    }
}
