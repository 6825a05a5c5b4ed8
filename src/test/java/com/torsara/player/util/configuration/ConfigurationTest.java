/*
 * Checks that Configuration reads environment-specific values on top of its defaults. The base
 * endpoint and broker host differ between Development and Production. Other keys come back typed
 * as int, long or boolean, and the version string given to the constructor is read back as a
 * number.
 */
package com.torsara.player.util.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsara.apps.test.TestSettingsProvider;
import com.torsara.player.database.TestLog;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;

import org.junit.Test;

public class ConfigurationTest {

    static Settings settings(Environment environment) {
        return new Settings(true, environment, new TestSettingsProvider(), new TestLog());
    }

    @Test
    public void environmentValuesComeOnTopOfTheDefaults() {
        Configuration dev = new Configuration("7", settings(Environment.Development));
        Configuration prod = new Configuration("7", settings(Environment.Production));

        // The same key yields a different value for each environment, while keys such as
        // HeartbeatTimer are read with no regard to it.
        assertEquals("https://dev-api.example/v1/", dev.getString("base_endpoint"));
        assertEquals("dev-broker.example", dev.getString("rabbit_server"));
        assertEquals("https://api.example/v1/", prod.getString("base_endpoint"));
        assertEquals("broker.example", prod.getString("rabbit_server"));
        assertEquals(5671, prod.getInt("rabbit_port"));
        assertTrue(prod.getBoolean("rabbit_ssl"));
        // The "7" passed to the constructor is read back as the int 7 under "version".
        assertEquals(7, prod.getInt("version"));
        assertEquals(30L, dev.getLong("HeartbeatTimer"));
    }
}
