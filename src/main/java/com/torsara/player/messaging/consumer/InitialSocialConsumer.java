/*
 * Subscribes to the routing keys for new and favorite social items under the configured id and
 * feeds each parsed delivery into SocialCache, with the second argument of onNewItem set to true.
 * initialize must run after injection because it uses the inherited _incomingConnection. post
 * handles each delivery, and checkHealth reports whether initialize has added keys.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialItemParser;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.utilities.messaging.IMessage;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

/**
 * Consumer that loads the initial social feed items.
 */
@Singleton
public class InitialSocialConsumer extends MessageConsumer {

    private final SocialItemParser _parser;
    private final SocialCache _socialCache;
    private final Settings _settings;

    @Inject
    public InitialSocialConsumer(SocialItemParser parser, SocialCache socialCache, Settings settings, ILog log) {
        super("InitialSocial");

        _parser = parser;
        _socialCache = socialCache;
        _settings = settings;
        // Sets the log declared in MessageConsumer, which the base class never assigns itself, so
        // bytesToString depends on this line.
        _log = log.getSubLog(this);
    }

    public void initialize() {

        _log.debug("Registering consumer to load initial social items.");

        // Subscribe to social feed
        synchronized (_routingKeys) {
            // With an id of 42 the keys become 42.New.Social and 42.Favorite.Social.
            _routingKeys.add(_settings.getEduId() + ".New.Social");
            _routingKeys.add(_settings.getEduId() + ".Favorite.Social");
        }

        _incomingConnection.bind(this, false);
    }

    @Override
    public boolean post(IMessage message) {

        _log.debug("Received message with tag %s.", Long.toString(message.getTag()));

        SocialItem item = _parser.getSocialItemFromDelivery(message);
        String actionType = message.getRoutingKey();
        // Takes the text between the first two dots, so 42.Favorite.Social gives Favorite and
        // 42.New.Social gives New, which falls to the else branch.
        actionType = StringUtils.substringBetween(actionType, ".", ".");

        if(item == null) {
            _log.error("Unable to parse social item, rejecting.");
            // Returning false marks the delivery as rejected, per the contract of post.
            return false;
        }

        if(actionType.equals("Favorite")) {
            _log.debug("Initial load Favorite item received!");
            item.setIsFavorite(true);
            _socialCache.onNewItem(item, true);
        }
        else {
            _log.debug("Received initial load item.");
            _socialCache.onNewItem(item, true);
        }

        return true;
    }

    @Override
    public boolean checkHealth() {

        boolean isHealthy = !_routingKeys.isEmpty();
        _log.info("LoadSocialConsumer: " + isHealthy);

        return isHealthy;
    }
}
