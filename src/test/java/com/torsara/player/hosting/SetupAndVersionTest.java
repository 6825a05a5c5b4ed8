/*
 * Tests SetupService and VersionChecker against a LoopbackServer, using a Splash double that
 * records the setup phrase and state instead of drawing. The first test runs two devices, told
 * apart by MAC address, on their own timers and waits until the assigned one completes. The next
 * replaces the service's private timer so each poll runs on demand, and checks which state a good
 * answer restores after failures and AccessDenied. The last two cover completion after a wifi
 * reset and the version comparison against the deployment answer.
 */
package com.torsara.player.hosting;

import com.torsara.player.hosting.version.VersionChecker;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.testutil.LoopbackServer;
import com.torsara.testutil.TestGdx;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.torsara.player.hosting.HostingTestSupport.LOG;
import static org.junit.Assert.*;

/**
 * Device setup against the loopback backend (an unassigned device shows its phrase, an assigned one
 * saves its settings and completes), and the version check against the deployment answer.
 */
public class SetupAndVersionTest {
    private static LoopbackServer _server;

    @BeforeClass
    public static void startServer() throws Exception {
        _server = new LoopbackServer();
        _server.routeHttps();
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    /** The splash screen without drawing: records the phrase and the state. */
    private static class Splash extends SplashScreen {
        /**
         * Volatile because the service's timer thread writes these fields and the test thread
         * reads them.
         */
        volatile String phrase;
        volatile SetupState state = SetupState.BLANK;

        @Override public SetupState getState() { return state; }
        @Override public synchronized void transitionState(SetupState newState) { state = newState; }
        @Override public void startSetup(String code) { phrase = code; state = SetupState.PHRASE; }
        @Override public void finishSetup() { state = SetupState.LOADING; }
    }

    private static SetupService setup(Splash splash, Settings settings, String mac) {
        // The MAC address must be stored before the service is built because it selects the mac
        // query parameter of the info request.
        settings.setMacAddress(mac);
        return new SetupService(splash, settings, null, null, HostingTestSupport.mapper(), LOG);
    }

    @Test
    public void anUnassignedDeviceShowsItsPhraseAndAnAssignedOneSavesItsSettings() throws Exception {
        _server.put("/v1/edusetup/info?mac=unassigned", "{\"State\":\"Unassigned\",\"SetupPhrase\":\"blue sky\"}");
        _server.put("/v1/edusetup/info?mac=assigned", "{\"State\":\"Assigned\",\"EduId\":\"edu-9\",\"Token\":\"tok-9\",\"EduName\":\"Cafe\","
                + "\"TvCommandSet\":\"None\",\"Environment\":\"development\",\"VenueOlsonTimeZoneId\":\"Europe/Berlin\",\"ScreenOrientation\":\"portrait\"}");
        Splash waiting = new Splash();
        Settings waitingSettings = HostingTestSupport.settings(Environment.Production);
        SetupService unassigned = setup(waiting, waitingSettings, "unassigned");
        // The unassigned device must never complete, so its listener calls fail if it is ever
        // invoked.
        unassigned.setSetupCompleteListener(() -> fail("not assigned"));
        Splash done = new Splash();
        Settings settings = HostingTestSupport.settings(Environment.Production);
        SetupService assigned = setup(done, settings, "assigned");
        CountDownLatch complete = new CountDownLatch(1);
        assigned.setSetupCompleteListener(complete::countDown);

        unassigned.start();
        assigned.start();
        // Both services poll in the background; the latch waits up to twenty seconds for the
        // assigned device only.
        assertTrue(complete.await(20, TimeUnit.SECONDS));
        assertEquals("blue sky", waiting.phrase);
        assertNull(waitingSettings.getEduToken());
        assertEquals("edu-9", settings.getEduId());
        assertEquals("tok-9", settings.getEduToken());
        assertEquals("Cafe", settings.getEduName());
        // The answer's lowercase "development" is expected to bind to Environment.Development and
        // be saved.
        assertEquals(Environment.Development, settings.getEnvironment());
        assertEquals("Europe/Berlin", settings.getTimeZone());
        assertEquals("portrait", settings.getOrientation());
        assertEquals(SetupState.LOADING, done.state);
        // The request log is the failure message; the expected request has the platform parameter
        // after mac.
        assertTrue(_server.requests.toString(), _server.requests.contains("/v1/edusetup/info?mac=assigned&platform=" + settings.getPlatform()));
    }

    /** Starts the service on a timer that only keeps its task, so the test runs each tick. */
    private static TimerTask ticks(SetupService service) throws Exception {
        // The service's own timer is cancelled and replaced by a daemon Timer whose three-argument
        // schedule only keeps the task. That way start() polls nothing by itself, and each run()
        // of the returned task is one poll.
        Field field = SetupService.class.getDeclaredField("_timer");
        field.setAccessible(true);
        ((Timer) field.get(service)).cancel();
        final TimerTask[] task = new TimerTask[1];
        // Only schedule(TimerTask, long, long) is overridden, so start() must use that overload or
        // task[0] stays null.
        field.set(service, new Timer(true) {
            @Override public void schedule(TimerTask tick, long delay, long period) { task[0] = tick; }
        });
        service.start();
        return task[0];
    }

    @Test
    public void aGoodAnswerAfterFailuresOrAccessDeniedShowsTheStateShownBeforeThem() throws Exception {
        String key = "/v1/edusetup/info?mac=flaky";
        String phrase = "{\"State\":\"Unassigned\",\"SetupPhrase\":\"red sun\"}";
        String denied = "{\"State\":\"AccessDenied\"}";
        Splash splash = new Splash();
        TimerTask tick = ticks(setup(splash, HostingTestSupport.settings(Environment.Production), "flaky"));
        _server.put(key, phrase);
        // The sequence is good, then 500, then good: one failed poll between good answers is
        // expected to leave the phrase showing.
        tick.run();
        _server.put(key, 500, new byte[0]);
        tick.run();
        _server.put(key, phrase);
        tick.run();
        assertEquals("after one failed poll", SetupState.PHRASE, splash.state);

        _server.put(key, denied);
        tick.run();
        // AccessDenied is expected to show ERROR straight away.
        assertEquals(SetupState.ERROR, splash.state);
        _server.put(key, phrase);
        tick.run();
        assertEquals("after AccessDenied", SetupState.PHRASE, splash.state);

        _server.put(key, denied);
        tick.run();
        _server.put(key, 500, new byte[0]);
        tick.run();
        tick.run();
        tick.run();
        // After AccessDenied, three failed polls in a row are expected to show NETWORK_OUTAGE.
        assertEquals(SetupState.NETWORK_OUTAGE, splash.state);
        _server.put(key, phrase);
        tick.run();
        // A good answer after both is expected to bring back PHRASE, the state shown before
        // AccessDenied.
        assertEquals("after AccessDenied and an outage", SetupState.PHRASE, splash.state);
    }

    @Test
    public void afterAWifiResetSetupCompletesWithTheStoredSettings() throws Exception {
        // Wifi is connected again and no longer running; the reset is still required.
        IWifiSetup wifi = TestGdx.proxy(IWifiSetup.class, (p, m, a) -> m.getName().startsWith("is") ? (Object) !m.getName().equals("isRunning") : null);
        Settings settings = HostingTestSupport.settings(Environment.Production);
        settings.setEduToken("tok");
        settings.setMacAddress("reset");
        Splash splash = new Splash();
        SetupService service = new SetupService(splash, settings, null, wifi, HostingTestSupport.mapper(), LOG);
        final boolean[] complete = new boolean[1];
        service.setSetupCompleteListener(() -> complete[0] = true);
        // One tick is expected to complete setup with the stored token left unchanged.
        ticks(service).run();
        assertTrue(complete[0]);
        assertEquals(SetupState.LOADING, splash.state);
        assertEquals("tok", settings.getEduToken());
    }

    @Test
    public void theVersionCheckComparesTheServedVersionWithThePlayers() {
        _server.put("/v1/edu/app/deployment?appname=Player", "{\"appName\":\"Player\",\"appVersion\":5}");
        Settings settings = HostingTestSupport.settings(Environment.Production);
        settings.setEduToken("tok");
        // The Configuration version "5" matches the served appVersion 5, while "4" is reported as
        // not the latest.
        assertTrue(checker(settings, "5").isLatestPlayerVersion());
        assertFalse(checker(settings, "4").isLatestPlayerVersion());
    }

    private static VersionChecker checker(Settings settings, String version) {
        Configuration config = new Configuration(version, settings);
        // Each checker gets its own Configuration carrying the version under test, over the same
        // settings.
        return new VersionChecker(new EndpointProvider(config, settings), settings, config, HostingTestSupport.mapper(), LOG);
    }
}
