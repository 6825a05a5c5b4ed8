/*
 * Keeps social items as JSON rows in a local SQL table and reads them back per feed. Otto events
 * drive the writes: a cache event serializes an item and replaces its row, and a remove event
 * deletes it, each on a new background thread. Feed reads and the delete-then-insert pairs share
 * _execLock, so a locked read never runs between an item's delete and its re-insert. Every
 * operation opens its own connection, closes it in finally, and logs errors instead of throwing
 * them.
 */
package com.torsara.player.service;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.database.JsonDataItem;
import com.torsara.player.database.JsonSocialItem;
import com.torsara.player.model.event.cache.CacheSocialItemEvent;
import com.torsara.player.model.event.cache.RemoveCachedSocialItemEvent;
import com.torsara.player.social.IDbSocialCache;
import com.torsara.player.social.SocialItemParser;
import com.torsara.sdk.model.social.SocialItem;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CacheService implements IDbSocialCache {

    private static final String ITEMS_TABLE_NAME = "social_items";
    private static final String VENUE_CONTENTS_TABLE_NAME = "venue_contents";

    private final ISqlConnectionFactory _connectionFactory;
    private final SocialItemParser _parser;
    private final ObjectMapper _mapper;
    private final ILog _log;
    /**
     * Guards the select in getItemsForFeed and the delete-then-insert in onCacheSocialItem, with
     * one lock per instance.
     */
    private final Object _execLock;

    @Inject
    public CacheService(ISqlConnectionFactory connectionFactory, SocialItemParser parser, ObjectMapper mapper,
                        ILog log) {
        _connectionFactory = connectionFactory;
        _parser = parser;
        _mapper = mapper;
        _log = log.getSubLog(this);
        _execLock = new Object();

        // Runs at construction, so both tables exist before any handler or read touches them.
        ensureTablesExist();
    }

    private void ensureTablesExist() {
        _connectionFactory.ensureTableExists(ITEMS_TABLE_NAME, JsonSocialItem.class);
        _connectionFactory.ensureTableExists(VENUE_CONTENTS_TABLE_NAME, JsonDataItem.class);
    }

    /**
     * Returns whatever items decoded. Rows with a null body, or a body the parser rejects, are
     * logged and skipped. Any exception ends the loop early but still returns the items gathered
     * so far, which may be an empty list.
     */
    @Override
    public List<SocialItem> getItemsForFeed(String feedId) {
        String logPrefix = String.format("[Feed: %s]", feedId);

        final List<SocialItem> items = new ArrayList<>();
        ISqlConnection connection = null;

        try {
            connection = _connectionFactory.create();

            final List<JsonSocialItem> jsonItems;
            synchronized (_execLock) {
                jsonItems = connection.select(ITEMS_TABLE_NAME, getWhereClauseByFeed(feedId));
            }

            _log.debug("%s Feed has %s items.", logPrefix, Integer.toString(jsonItems.size()));


            for (JsonSocialItem jsonItem : jsonItems) {
                String body = jsonItem.body;
                if (body == null) {
                    _log.error("%s Body from db was null.", logPrefix);
                    continue;
                }

                SocialItem item = _parser.socialItemFromCachedJson(body);
                if (item == null) {
                    _log.error("%s Social item '%s' could not be decoded.", logPrefix, jsonItem._id);
                    continue;
                }

                items.add(item);
            }
        } catch (Exception e) {
            _log.exception(e, "loadCachedSocialItems");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        return items;
    }

    /**
     * Example: the feed id o'k yields feedId = 'o''k'.
     */
    private static String getWhereClauseByFeed(String feedId) {
        return String.format("feedId = '%s'", escapeSqlLiteral(feedId));
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns at once. Serializing and writing happen on a new thread per event, so several events
     * for the same item may finish in any order.
     */
    @Subscribe
    public void onCacheSocialItem(CacheSocialItemEvent event) {
        final SocialItem item = event.socialItem;

        assert item != null;

        Thread cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                _log.debug("Caching social item '%s'.", item.getId());

                ISqlConnection connection = null;
                String json = null;

                try {
                    // The matched feed id becomes the row's feed column, which getItemsForFeed
                    // later filters on.
                    final String feedId = item.getMatchedFeedId();

                    connection = _connectionFactory.create();

                    // A serialization failure is logged here and leaves json null. That skips the
                    // write, but the connection is still closed.
                    try {
                        json = _mapper.writeValueAsString(item);
                    } catch (JsonProcessingException e) {
                        _log.exception(e, "onCacheSocialItem");
                    }

                    if (json != null) {
                        final String itemId = item.getId();

                        // Deleting by id before inserting keeps one row per item id. Holding the
                        // lock across both steps keeps a concurrent feed read from running between
                        // them.
                        synchronized (_execLock) {
                            connection.delete(ITEMS_TABLE_NAME, getWhereClauseById(itemId));
                            connection.insert(ITEMS_TABLE_NAME, JsonSocialItem.create(itemId, feedId, json));
                        }
                    }

                } catch (Exception e) {
                    _log.exception(e, "onCacheSocialItem");
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });

        cacheThread.start();
    }

    private static String getWhereClauseById(String id) {
        return String.format("_id = '%s'", escapeSqlLiteral(id));
    }

    /**
     * Reads the item id on the posting thread to build the log tag, then deletes the row by id on
     * a new thread. A deleted-row count above zero is logged at info level.
     */
    @Subscribe
    public void onDeleteCachedSocialItem(RemoveCachedSocialItemEvent event) {
        final SocialItem socialItem = event.socialItem;
        final String methodName = String.format("onDeleteCachedSocialitem(%s)", socialItem.getId());

        Thread cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ISqlConnection connection = null;
                try {
                    connection = _connectionFactory.create();
                    int deleted = connection.delete(ITEMS_TABLE_NAME, String.format("_id = '%1$s'", escapeSqlLiteral(socialItem.getId())));

                    if (deleted > 0) {
                        _log.info("[Method: %s] Item deleted.", methodName);
                    }
                } catch (Exception e) {
                    _log.exception(e, methodName);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });

        cacheThread.start();
    }
}
