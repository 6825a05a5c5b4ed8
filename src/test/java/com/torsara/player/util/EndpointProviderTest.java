/*
 * Checks that EndpointProvider builds each API URL from the environment held in Settings.
 * Development URLs sit under the dev base address and Production URLs under the plain one, with
 * the same path after the base.
 */
package com.torsara.player.util;

import static org.junit.Assert.assertEquals;

import com.torsara.apps.test.TestSettingsProvider;
import com.torsara.player.database.TestLog;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;

import org.junit.Test;

public class EndpointProviderTest {

    /**
     * Builds Settings for the given environment and a Configuration at version "1" over it; the
     * provider needs both.
     */
    private static EndpointProvider provider(Environment environment) {
        Settings settings = new Settings(true, environment, new TestSettingsProvider(), new TestLog());
        return new EndpointProvider(new Configuration("1", settings), settings);
    }

    @Test
    public void urlsFollowTheEnvironment() {
        EndpointProvider dev = provider(Environment.Development);
        assertEquals("https://dev-api.example/v1/appframework/appinstances/byvenue", dev.getAppInstancesEndpoint());
        assertEquals("https://dev-api.example/v1/notifications/connect", dev.getConnectEndpoint());
        assertEquals("https://dev-api.example/v1/player/ads/send", dev.getSendAdsEndpoint());
        assertEquals("https://dev-api.example/v1/appframework/theme", dev.getThemeEndpoint());
        assertEquals("https://dev-api.example/v1/edu/app/deployment", dev.getVersionEndpoint());

        EndpointProvider prod = provider(Environment.Production);
        assertEquals("https://api.example/v1/notifications/connect", prod.getConnectEndpoint());
        assertEquals("https://api.example/v1/edu/app/deployment", prod.getVersionEndpoint());
    }
}
