/*
 * Stores key/value settings in one SQL table through short-lived connections. The constructor
 * makes sure the table exists. Each accessor opens a connection from the factory, runs one query
 * and closes the connection in a finally block. Failures are logged, never thrown, so callers see
 * an empty list, a null value or a write that did not happen.
 */
package com.torsara.player.util.settings;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.ISqlConnectionFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the player's settings as SettingData rows in the "settings" table.
 */
@Singleton
public class DbSettingsProvider implements ISettingsProvider {

    private static final String TABLE_NAME = "settings";
    /**
     * The column name is double-quoted so that key is read as an identifier, not an SQL keyword.
     * The key itself is bound as the single parameter.
     */
    private static final String KEY_WHERE_CLAUSE = "\"key\" = ?";

    private final ISqlConnectionFactory _connectionFactory;
    private final ILog _log;

    @Inject
    public DbSettingsProvider(ISqlConnectionFactory connectionFactory, ILog log) {
        _connectionFactory = connectionFactory;
        _log = log.getSubLog(this);

        // Runs in the constructor, so the table exists before any get or set on this instance.
        _connectionFactory.ensureTableExists(TABLE_NAME, SettingData.class);
    }

    @Override
    public List<SettingData> get() {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            return connection.select(TABLE_NAME);
        } catch (Exception e) {
            _log.exception(e, "get");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        // Reached only after an exception. The empty list lets callers iterate without a null
        // check.
        return new ArrayList<>();
    }

    @Override
    public String get(String key) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            SettingData setting = connection.selectSingle(TABLE_NAME, KEY_WHERE_CLAUSE, key);
            // A missing row gives null, and so does a failed query below, so callers cannot tell
            // the two apart.
            return setting != null ? setting.value : null;
        } catch (Exception e) {
            _log.exception(e, String.format("get(%s)", key));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }

    @Override
    public void set(String key, String value) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            connection.merge(TABLE_NAME, SettingData.create(key, value));
        } catch (Exception e) {
            // Only the key is logged, never the value.
            _log.exception(e, String.format("set(%s)", key));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
