/*
 * Runs ResourceChecker once over a DbResourceCache on SQLite in a temporary folder. The folder
 * holds three files: a resource last used five hours ago, one used now, and a stray file with no
 * cache row. The IAppLoader stub does nothing except record the cutoff passed to removeOldApps, so
 * the test can check both the file sweep and the cutoff handed to the app loader.
 */
package com.torsara.player.service.download;

import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.database.TestLog;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ResourceCheckerTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Set only by the stub's removeOldApps; it stays null if the checker never calls it.
     */
    private ReadableInstant _appsCutoff;

    @Test
    public void sweepsResourcesUnusedSinceTheCutoff() throws Exception {
        TestLog log = new TestLog();
        JdbcSqlConnectionFactory db = new JdbcSqlConnectionFactory(new File(_folder.getRoot(), "player.db").getPath(), log);
        File resources = _folder.newFolder("Resource");
        DbResourceCache cache = new DbResourceCache(db, log);
        cache.initialize(resources.getPath());
        File oldFile = resource(cache, resources, "old", DateTime.now().minusHours(5));
        File freshFile = resource(cache, resources, "fresh", DateTime.now());
        // The stray file sits in the resource folder but has no row in the cache.
        File stray = new File(resources, "stray.png");
        assertTrue(stray.createNewFile());

        // run is called directly, so the sweep finishes on the test thread before the asserts.
        new ResourceChecker(cache, new IAppLoader() {
            @Override public void initialize(String itemId) { }
            @Override public AppDefinition getDefaultApp() { return null; }
            @Override public void resetSchedule(List<AppDefinition> apps) { }
            @Override public void loadApp(AppDefinition app) { }
            @Override public void removeOldApps(ReadableInstant cutoff) { _appsCutoff = cutoff; }
        }, log).run();

        assertFalse(oldFile.exists());
        assertFalse(stray.exists());
        assertNull(cache.get("old"));
        assertTrue(freshFile.exists());
        assertNotNull(cache.get("fresh"));
        assertNotNull(_appsCutoff);
        // getStandardHours truncates, so a value of 4 puts the cutoff between four and five hours
        // before now; the five-hour-old resource falls before it and the fresh one after.
        assertEquals(4, new org.joda.time.Duration(_appsCutoff, DateTime.now()).getStandardHours());
        db.close();
    }

    /**
     * Creates an empty id.png file, registers it as a Resource for a local URL and sets its last
     * usage before storing it.
     */
    private static File resource(DbResourceCache cache, File folder, String id, DateTime lastUsage) throws Exception {
        File file = new File(folder, id + ".png");
        assertTrue(file.createNewFile());
        Resource resource = Resource.create(new DownloadObject(id, "http://localhost/" + id, file.getPath()));
        // lastUsage is overwritten after create and before put, so the cache stores the test's
        // time as an ISO string.
        resource.lastUsage = lastUsage.toString();
        cache.put(resource);
        return file;
    }
}
