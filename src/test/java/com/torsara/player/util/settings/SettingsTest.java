/*
 * Checks that Settings, backed by a database file in a temporary folder, keeps its values. Each
 * newSettings call opens a fresh instance on the same player.db, so values written through one
 * instance must be read by the next. The tests also show that stored values win over defaults and
 * that an unknown environment name reads as Production. They check as well that the stored token
 * is masked when settings are logged.
 */
package com.torsara.player.util.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.database.TestLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    private Settings newSettings() {
        return newSettings(new TestLog());
    }

    /**
     * The log passed in is the one Settings itself uses, while the factory and provider get their
     * own, so a test can watch only the settings' lines.
     */
    private Settings newSettings(TestLog log) {
        JdbcSqlConnectionFactory factory = new JdbcSqlConnectionFactory(
                new File(_folder.getRoot(), "player.db").getPath(), new TestLog());
        return new Settings(true, Environment.Staging, new DbSettingsProvider(factory, new TestLog()), log);
    }

    @Test
    public void storedSettingsOutliveTheInstanceAndOverrideDefaults() {
        Settings settings = newSettings();
        assertEquals(Environment.Staging, settings.getEnvironment());
        // These are the values before anything is stored: the environment passed to the
        // constructor and the default time zone.
        assertEquals("America/Los_Angeles", settings.getTimeZone());

        settings.setEnvironment(Environment.Development);
        settings.setTimeZone("Europe/Berlin");
        // Setting the token twice must keep only the last value, t2.
        settings.setEduToken("t1");
        settings.setEduToken("t2");
        settings.setInt("display_width", 1280);
        // Storing null for the edu id must read back as null, not as a default.
        settings.setEduId(null);

        Settings reloaded = newSettings();
        assertEquals(Environment.Development, reloaded.getEnvironment());
        assertEquals("Europe/Berlin", reloaded.getTimeZone());
        assertEquals("t2", reloaded.getEduToken());
        assertEquals(1280, reloaded.getInt("display_width", 0));
        assertNull(reloaded.getEduId());
    }

    @Test
    public void unknownEnvironmentGivesProduction() {
        // Stores a raw string under "environment" that names no Environment. The next instance
        // must read it as Production, the same result fromString gives for null.
        newSettings().setString("environment", "moon");

        assertEquals(Environment.Production, newSettings().getEnvironment());
        assertEquals(Environment.Production, Environment.fromString(null));
    }

    @Test
    public void theStoredTokenIsNotLogged() {
        newSettings().setEduToken("secret-token");
        final List<String> lines = new ArrayList<>();
        // This log formats and collects each info line. Building an instance over the stored token
        // is expected to log the token as "***" and never its value.
        newSettings(new TestLog() {
            @Override public void info(String format, String... params) { lines.add(String.format(format, (Object[]) params)); }
        });

        assertTrue(lines.toString(), lines.contains("edutoken: ***"));
        assertFalse(lines.toString(), lines.toString().contains("secret-token"));
    }
}
