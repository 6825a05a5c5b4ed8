/*
 * Tracks which social feeds are open and which listeners each has, and fans item events out to
 * those listeners. The listener map is the shared state: a feed key exists exactly while that feed
 * is connected. Setting up a feed loads its stored items on a background thread, subscribes the
 * consumer and asks the server for the feed. Insert, update and delete events arrive through Otto
 * and are forwarded to that feed's listeners. Removing a feed unsubscribes it and clears its
 * in-memory cache.
 */
package com.torsara.player.social;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.messaging.consumer.SocialConsumer;
import com.torsara.player.model.event.feed.NotifyListenersEvent;
import com.torsara.player.model.event.shell.RequestSocialItemsEvent;
import com.torsara.player.model.message.target.FeedRequestMessage;
import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.service.IService;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.shell.command.ShellExecution;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.model.social.SocialItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Singleton
public class SocialService implements ISocialProvider, IService {
    private final Settings _settings;
    private final Configuration _config;
    private final IMessageSender _messageSender;

    private final SocialConsumer _socialConsumer;
    private final SocialCache _socialCache;
    private final IDbSocialCache _dbSocialCache;
    private final ILog _log;

    /**
     * The key set doubles as the list of connected feeds. Each value starts as an empty list, so a
     * feed connected through connectToSocialFeed can exist with no listeners.
     */
    private final Map<String, Collection<ISocialItemListener>> _socialItemListeners = new HashMap<>();
    /**
     * Returns the live key-set view, so later connects and removals show through it.
     */
    private Collection<String> socialFeedIds() { return _socialItemListeners.keySet(); }

    @Inject
    public SocialService(
            final Settings settings,
            final Configuration config,
            final IMessageSender messageSender,
            final SocialConsumer socialConsumer,
            final SocialCache socialCache,
            final IDbSocialCache dbSocialCache,
            final ILog log) {
        _settings = settings;
        _config = config;
        _messageSender = messageSender;

        _socialConsumer = socialConsumer;
        _socialCache = socialCache;
        _dbSocialCache = dbSocialCache;
        _log = log.getSubLog(this);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean connectToSocialFeed(final String feedId) {
        boolean result = false;
        if (!_socialItemListeners.containsKey(feedId)) {
            initializeSocialFeed(feedId);
            _log.info("Connected to social feed " + feedId + ".");
            result = true;
        } else {
            _log.warn("We are already connected to social feed " + feedId + ".");
        }
        return result;
    }

    private void initializeSocialFeed(final String feedId) {
        // The key is stored before the load starts, so listeners added while it runs go into this
        // list.
        _socialItemListeners.put(feedId, new ArrayList<ISocialItemListener>());
        requestFromCache(feedId);
    }

    private void requestFromCache(final String feedId) {
        _log.info("Requesting social items from cache for feed '%s'.", feedId);
        // Runs on a new thread so the store read does not block the caller. Order matters: stored
        // items go into SocialCache first, then the consumer subscribes, and only then is the
        // server asked for the feed, given the IDs already held.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<SocialItem> items = _dbSocialCache.getItemsForFeed(feedId);
                List<String> itemIds = new ArrayList<>();
                for (SocialItem item : items) {
                    _socialCache.onCachedItem(item);
                    itemIds.add(item.getId());
                }
                _socialConsumer.subscribeToSocialFeed(feedId);
                requestFromServer(feedId, itemIds);
            }
        });
        thread.start();
    }

    private void requestFromServer(final String feedId, final Collection<String> cachedItemIds) {
        // The list holds one element because FeedRequestMessage takes a collection of feed IDs.
        final Collection<String> feedIds = new ArrayList<>(1);
        feedIds.add(feedId);
        _log.debug("[Feed: %s] Requesting social items from the server.", feedId);
        _messageSender.send(new FeedRequestMessage(_settings.getEduId(), feedIds, cachedItemIds, _config));
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean disconnectFromSocialFeed(final String feedId) {
        boolean result = false;
        if(_socialItemListeners.containsKey(feedId)) {
            final Collection<ISocialItemListener> listeners = _socialItemListeners.get(feedId);
            if (listeners.isEmpty()) {
                cleanupSocialFeed(feedId);
                result = true;
            }
        }
        return result;
    }

    private void cleanupSocialFeed(final String feedId) {
        // The key is dropped first, so events still arriving for this feed find no listeners and
        // are ignored.
        _socialItemListeners.remove(feedId);
        _socialConsumer.unsubscribeFromSocialFeed(feedId);
        _socialCache.deleteSocialItems(feedId);
    }

    @Override
    public void addListener(final String feedId, final ISocialItemListener listener) {
        // A known feed replays the items SocialCache already holds straight to the new listener,
        // even one that is already registered. A new feed starts its load instead.
        if (!_socialItemListeners.containsKey(feedId)) {
            initializeSocialFeed(feedId);
        } else {
            sendCachedItemsToListener(feedId, listener);
        }

        final Collection<ISocialItemListener> listeners = _socialItemListeners.get(feedId);
        // The contains check, which uses equals, keeps a listener from being added twice.
        if(!listeners.contains(listener)) {
            _log.info("Adding listener for feed '%s'.", feedId);
            listeners.add(listener);
        }
    }

    private void sendCachedItemsToListener(final String feedId, final ISocialItemListener listener) {
        // Replay calls the listener synchronously on the caller's thread.
        for (final SocialItem cachedItem : _socialCache.getSocialItems(feedId)) {
            listener.onNewItem(feedId, cachedItem);
        }
    }

    @Override
    public void removeListener(final String feedId, final ISocialItemListener listener) {
        if (_socialItemListeners.containsKey(feedId)) {
            final Collection<ISocialItemListener> listeners = _socialItemListeners.get(feedId);
            if (listeners.contains(listener)) {
                listeners.remove(listener);

                if (listeners.isEmpty()) {
                    cleanupSocialFeed(feedId);
                }
            } else {
                _log.warn("Can't remove listener. Given listener isn't associated with feed ID " + feedId + ".");
            }
        } else {
            _log.warn("Can't remove listener. We don't have any listeners for feed ID " + feedId + ".");
        }
    }

    @Subscribe
    public void onNotifyListeners(final NotifyListenersEvent event) {
        final SocialOperation operation = event.getSocialOperation();
        final SocialItem item = event.getSocialItem();
        // The feed is taken from the item's matched feed ID, which the parser sets from the
        // message envelope. Items for feeds not in the map are dropped.
        final String feedId = item.getMatchedFeedId();
        final String itemId = item.getId();

        final Collection<ISocialItemListener> listeners = _socialItemListeners.get(feedId);
        if (listeners == null) {
            return;
        }

        if (operation == SocialOperation.Insert) {
            for (final ISocialItemListener listener : listeners) {
                // Only insert wraps each listener in try/catch, so one failing listener doesn't
                // stop the rest. In update and delete, an exception ends the loop and leaves this
                // handler.
                try {
                    listener.onNewItem(feedId, item);
                } catch (Exception e) {
                    _log.error("Exception in listener.onNewItem for feed '%s'. %s %s", feedId, e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
            }
        } else if (operation == SocialOperation.Update) {
            for (final ISocialItemListener listener : listeners) {
                listener.onUpdateItem(feedId, item);
            }
        } else if (operation == SocialOperation.Delete) {
            for (final ISocialItemListener listener : listeners) {
                _log.verbose("Passing delete request for feedID [%s], itemId [%s] to listener.", feedId, itemId);
                // Delete passes only the item ID, not the item.
                listener.onDeleteItem(feedId, itemId);
            }
        } else {
            _log.error("Invalid social operation: " + operation + ".");
        }
    }

    @Subscribe
    public void onRequestSocialItems(final RequestSocialItemsEvent event) {
        // Asks for every connected feed at once with a null cached-ID list, unlike the single-feed
        // request made when a feed is set up.
        _messageSender.send(new FeedRequestMessage(_settings.getEduId(), socialFeedIds(), null, _config));
        _log.info("Requested social items for " + socialFeedIds().size() + " social feed IDs.");
    }

    public Collection<String> getFeedsList() {
        return ShellExecution.getList(socialFeedIds());
    }

    @Override
    public boolean checkHealth() {
        boolean result = false;
        if(socialFeedIds().isEmpty()) {
            _log.warn("Social feed is not healthy, there are 0 social feeds.");
        } else {
            result = true;
            _log.debug("Social is healthy.");
        }
        return result;
    }
}
