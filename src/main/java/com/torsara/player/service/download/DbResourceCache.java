/*
 * Tracks downloaded resources as rows in a local SQL table and prunes the download folder. put,
 * get, remove and clear each open a connection, run one or two statements, close it in finally,
 * and log failures instead of throwing. get also stamps the row's last-usage time.
 * removeOldResources compares those stamps against a cutoff to decide which files to delete from
 * the folder set by initialize.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

@Singleton
public class DbResourceCache implements IResourceCache {

    private static final String TABLE_NAME = "downloadcache";
    private static final String ID_WHERE_CLAUSE = "_id = ?";

    private final ILog _log;
    private final ISqlConnectionFactory _connectionFactory;
    /**
     * Set only by initialize. removeOldResources needs it, so initialize must be called first.
     */
    private String _resourcePath;

    @Inject
    public DbResourceCache(ISqlConnectionFactory connectionFactory, ILog log) {
        _connectionFactory = connectionFactory;
        _log = log.getSubLog(this);

        // Creates the table at construction, so the other methods can assume it exists.
        _connectionFactory.ensureTableExists(TABLE_NAME, Resource.class);
    }

    @Override
    public void initialize(String resourcePath) {
        _resourcePath = resourcePath;
    }

    @Override
    public void put(Resource resource) {
        ISqlConnection connection = null;

        try {
            connection = _connectionFactory.create();
            connection.insert(TABLE_NAME, resource);
        } catch (Exception e) {
            _log.exception(e, String.format("put(%s)", resource.getId()));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * A hit refreshes the row's lastUsage column, which keeps the resource past the next prune. A
     * miss or any exception returns null.
     */
    @Override
    public Resource get(String id) {
        ISqlConnection connection = null;

        try {
            connection = _connectionFactory.create();
            // The id is bound as a parameter for the ? placeholder instead of being formatted into
            // the clause.
            Resource resource = connection.selectSingle(TABLE_NAME, ID_WHERE_CLAUSE, new String[]{id});
            if (resource != null) {
                resource.setLastUsage();
                connection.update(TABLE_NAME, ID_WHERE_CLAUSE, new String[]{id}, resource, "lastUsage");
            }
            return resource;
        } catch (Exception e) {
            _log.exception(e, String.format("getFromCacheById(%s)", id));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        return null;
    }

    private static String getWhereClauseById(String id) {
        return String.format("_id = '%s'", escapeSqlLiteral(id));
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void remove(String id) {
        ISqlConnection connection = null;

        try {
            connection = _connectionFactory.create();
            connection.delete(TABLE_NAME, getWhereClauseById(id));
        } catch (Exception e) {
            _log.exception(e, String.format("remove(%s)", id));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Unlike remove, this passes no where clause.
     */
    @Override
    public void clear() {
        ISqlConnection connection = null;

        try {
            connection = _connectionFactory.create();
            connection.delete(TABLE_NAME);
        } catch (Exception e) {
            _log.exception(e, "clear");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * A row counts as current only if its last usage is strictly after oldTime. Each file in the
     * resource folder whose path is not a current row's path is deleted, along with its row if
     * that row was old. Example: given a.mp4 used after the cutoff, b.mp4 last used before it, and
     * c.tmp with no row, b.mp4 and c.tmp are deleted and only b's row goes. Rows whose file is
     * absent stay.
     */
    @Override
    public void removeOldResources(ReadableInstant oldTime) {
        ISqlConnection connection = null;

        try {
            connection = _connectionFactory.create();
            List<Resource> resources = connection.select(TABLE_NAME);
            Map<String, Resource> currentResources = new HashMap<>();
            Map<String, Resource> oldResources = new HashMap<>();
            for (Resource resource: resources) {
                // A lastUsage string that DateTime cannot parse throws and ends the whole pass in
                // the catch.
                if (DateTime.parse(resource.getLastUsage()).isAfter(oldTime)) {
                    currentResources.put(resource.getFullFilePath(), resource);
                } else {
                    oldResources.put(resource.getFullFilePath(), resource);
                }
            }

            File dir = new File(_resourcePath);
            String[] files = dir.list();
            for (String file: files) {
                // Matching works only if getFullFilePath builds paths the same way as this join of
                // folder and file name.
                String fullPath = new File(_resourcePath, file).getPath();
                if (!currentResources.containsKey(fullPath)) {
                    _log.debug("Deleting resource '%s'", fullPath);
                    File resourceFile = new File(fullPath);
                    resourceFile.delete();
                    Resource resource = oldResources.get(fullPath);
                    if (resource != null) {
                        connection.delete(TABLE_NAME, String.format("_id = '%s'", escapeSqlLiteral(resource.getId())));
                    }
                }
            }
        } catch (Exception e) {
            _log.exception(e, "removeOldResources");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
