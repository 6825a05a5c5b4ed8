/*
 * Runs ScheduleLoader against a LoopbackServer started once for the class, collecting the events
 * the loader posts into a queue. Each load builds a fresh bus, configuration, REST client and
 * timer executor, calls load, then takes the oldest queued event, waiting up to ten seconds. The
 * tests check how the schedule from stubs/backend binds and that a changed language gives
 * UpdatePreferencesEvent. They also check that changed edu settings are stored and give
 * ShutdownEvent, and that a 403 answer clears the stored edu identity.
 */
package com.torsara.player.hosting;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.hosting.launcher.UpdatePreferencesEvent;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.utilities.rest.RestClient;
import com.torsara.testutil.LoopbackServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.torsara.player.hosting.HostingTestSupport.LOG;
import static org.junit.Assert.*;

/**
 * ScheduleLoader against the loopback backend: the backend stand-in's schedule as the parser binds
 * it, a changed preference, changed edu settings and an access-denied answer.
 */
public class ScheduleLoaderTest {
    private static final String SCHEDULE = "/v1/appframework/appinstances/byvenue";
    private static LoopbackServer _server;
    /**
     * A blocking queue because events may be posted from the loader's threads rather than the test
     * thread; JUnit makes a new instance per test, so each test starts with an empty queue.
     */
    private final LinkedBlockingQueue<Object> _events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        _server = new LoopbackServer();
        _server.routeHttps();
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    @Subscribe public void on(ScheduleLoadedEvent event) { _events.add(event); }
    @Subscribe public void on(UpdatePreferencesEvent event) { _events.add(event); }
    @Subscribe public void on(ShutdownEvent event) { _events.add(event); }

    private Object load(Settings settings, String language) throws Exception {
        Bus bus = new Bus(ThreadEnforcer.ANY);
        // A new bus per load means only this test instance receives that load's events.
        bus.register(this);
        Configuration config = new Configuration("3", settings);
        SocialSettings social = new SocialSettings();
        social.setProfanityFilterLevel(ProfanityFilterLevel.None);
        social.setTwitterApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setInstagramApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setYelpApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setFacebookApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        new ScheduleLoader(Platform.Desktop, new RestClient(HostingTestSupport.mapper(), LOG), new TimerExecutor(null, null, config, bus, LOG),
                new EndpointProvider(config, settings), settings, config, bus, LOG).load(true, language, social);
        // poll returns null if nothing arrives in time, and the casts or instanceof checks in the
        // tests then fail.
        return _events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void theStandInScheduleIsBoundAndPostedUnlessPreferencesOrEduSettingsChanged() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String standIn = new String(java.nio.file.Files.readAllBytes(new File("stubs/backend" + SCHEDULE).toPath()), StandardCharsets.UTF_8);
        _server.put(SCHEDULE, standIn);
        Settings settings = HostingTestSupport.settings(Environment.Production);
        // A token is needed for the request; the access-denied test shows it being sent as the
        // token query parameter.
        settings.setEduToken("tok");

        List<AppDefinition> apps = ((ScheduleLoadedEvent) load(settings, "en")).getSchedule().getApps();
        assertEquals(2, apps.size());
        AppDefinition first = apps.get(0);
        assertEquals("sample-app-1", first.getId());
        assertEquals("com.torsara.apps.example.SampleApp", first.getClassName());
        assertEquals("https://api.example/apps/SampleApp.jar", first.getJarAppLocationUrl());
        assertEquals(1, first.getAppVersion());
        assertEquals("theme-1", first.getThemeId());
        assertTrue(first.isDefault());
        assertTrue(first.isTriggeredByDefault());
        assertEquals(50, first.getPctImpressions());
        assertEquals(10, first.getMinSecondsPerRound());
        assertEquals(30, first.getAvgSecondsPerRound());
        assertTrue(first.canWorkOffline());
        assertFalse(apps.get(1).canWorkOffline());

        // Same settings with a different language are expected to yield UpdatePreferencesEvent
        // instead of a schedule.
        assertTrue(load(settings, "de") instanceof UpdatePreferencesEvent);

        // Replacing the empty eduSettings array with one entry makes the served edu settings
        // differ from the stored ones.
        _server.put(SCHEDULE, standIn.replace("\"eduSettings\": []", "\"eduSettings\": [{\"name\": \"PoweredByMessage\", \"value\": \"Hi\"}]"));
        // The first load after the change is expected to store PoweredByMessage and post
        // ShutdownEvent.
        assertTrue(load(settings, "en") instanceof ShutdownEvent);
        assertEquals("Hi", settings.getString("PoweredByMessage", null));
        // Once stored, the same answer no longer counts as a change, so a schedule is posted
        // again, with "Hi" as the first app's first asset value.
        List<AppDefinition> unchanged = ((ScheduleLoadedEvent) load(settings, "en")).getSchedule().getApps();
        assertEquals("Hi", unchanged.get(0).getAssets().get(0).getValue());
    }

    @Test
    public void accessDeniedClearsTheEduSettingsAndShutsDown() throws Exception {
        // Only the path carrying token=denied is registered, answered with status 403 and an empty
        // body.
        _server.put(SCHEDULE + "?token=denied", 403, new byte[0]);
        Settings settings = HostingTestSupport.settings(Environment.Production);
        settings.setEduId("edu");
        settings.setEduToken("denied");
        settings.setEduName("venue");
        assertTrue(load(settings, "en") instanceof ShutdownEvent);
        assertNull(settings.getEduId());
        assertNull(settings.getEduToken());
        assertNull(settings.getEduName());
    }
}
