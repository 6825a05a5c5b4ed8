/*
 * Drives the player's loading classes against a LoopbackServer that is started once for the class
 * and stopped after all tests. The helper methods build the schedule JSON. The first test waits
 * for both apps to become Ready, inspects their files, classes and themes, then serves a changed
 * schedule. The second test uses a rest client that always fails. It stores an app as already
 * unpacked and counts how often the theme is requested. The lookups at the end return null for
 * apps the schedule does not list yet.
 */
package com.torsara.player.hosting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppLoadData;
import com.torsara.player.hosting.launcher.data.AppLoadState;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DbResourceCache;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.testutil.LoopbackServer;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.torsara.player.hosting.HostingTestSupport.LOG;
import static org.junit.Assert.*;

/**
 * The player's loading job through its own classes: ScheduleLoader downloads a schedule of two apps
 * from the loopback backend, AppLauncher hands them to AppLoader, which downloads, unzips, saves
 * the theme and instantiates each jar's class; Ready makes the first app current. A changed
 * schedule then keeps the unchanged app and reloads the changed one.
 */
public class AppLoadingTest {
    /**
     * The schedule path. The request also carries the token and the version as query parameters.
     */
    private static final String SCHEDULE = "/v1/appframework/appinstances/byvenue";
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

    /**
     * Builds one app instance. Only AppB is marked default. The jar URL points at the loopback
     * server. The version is 1 and the average round time is 60 seconds, both checked later.
     */
    private static String app(String id, String jar, String themeId) {
        return "{\"id\":\"" + id + "\",\"appId\":\"" + id + "\",\"name\":\"" + id + "\",\"className\":\"loaded." + id + "\","
                + "\"isDefault\":" + id.equals("AppB") + ",\"appVersion\":1,\"jarAppLocationUrl\":\"" + _server.url("/apps/" + jar) + "\",\"themeId\":\"" + themeId + "\","
                + "\"triggers\":[{\"triggerType\":\"TimePercentage\",\"percentage\":50}],"
                + "\"appScheduling\":{\"minTimeInSeconds\":0,\"averageRoundTimeInSeconds\":60,\"CanWorkOffline\":true}}";
    }

    /**
     * Wraps the apps in a landscape English schedule with no profanity filter and auto-approval
     * for every social network.
     */
    private static String schedule(String... apps) {
        return "{\"isLandscape\":true,\"language\":\"en\",\"profanityFilterLevel\":\"None\",\"twitterApprovalLevel\":\"AutoApprove\","
                + "\"instagramApprovalLevel\":\"AutoApprove\",\"yelpApprovalLevel\":\"AutoApprove\",\"facebookApprovalLevel\":\"AutoApprove\","
                + "\"eduSettings\":[],\"appInstanceResponses\":[" + String.join(",", apps) + "]}";
    }

    @Test
    public void scheduleAppsAreDownloadedUnpackedThemedAndInstantiated() throws Exception {
        // Source of a theme() method compiled into each jar. It returns the "name" value from the
        // skin info of the app's service provider.
        String themeAccess = "public String theme() { return _serviceProvider.getSkinInfo().getValue(\"name\"); }";
        _server.put("/apps/a.jar", 200, HostingTestSupport.buildAppJar("loaded.AppA", themeAccess));
        _server.put("/apps/b.jar", 200, HostingTestSupport.buildAppJar("loaded.AppB", themeAccess));
        // The first schedule expects "theme one" for theme t1, and the changed schedule expects
        // "theme two" for t2.
        _server.put("/v1/appframework/theme", "{\"name\":\"theme one\"}");
        _server.put("/v1/appframework/theme?themeid=t2", "{\"name\":\"theme two\"}");
        // Served now. Both apps use theme t1.
        _server.put(SCHEDULE, schedule(app("AppA", "a.jar", "t1"), app("AppB", "b.jar", "t1")));

        File root = new File(HostingTestSupport.ROOT, "loading");
        ObjectMapper mapper = HostingTestSupport.mapper();
        Bus bus = new Bus(ThreadEnforcer.ANY);
        Settings settings = HostingTestSupport.settings(Environment.Development);
        settings.setEduToken("tok");
        // Version "7" is what appears as version=7 in the schedule request.
        Configuration config = new Configuration("7", settings);
        EndpointProvider endpoints = new EndpointProvider(config, settings);
        IRestClient rest = new RestClient(mapper, LOG);
        JdbcSqlConnectionFactory db = new JdbcSqlConnectionFactory(new File(root, "player.db").getPath(), LOG);
        root.mkdirs();
        DownloadService downloads = new DownloadService(new HttpDownloader(new AndroidHttpClient(LOG), LOG),
                new DbResourceCache(db, LOG), new MetricProvider(), LOG);
        downloads.initialize(root.getPath());
        AppLoader loader = new AppLoader(Platform.Desktop, db, downloads, rest, mapper, endpoints, settings, config, bus,
                new DesktopDynamicClassLoader(LOG), LOG);
        loader.initialize(root.getPath());
        GameHost host = HostingTestSupport.gameHost(bus, settings);
        ServiceProviderFactory providers = new ServiceProviderFactory(downloads, null, null, null, null, bus, LOG);
        // Answers null to every call, so no message is sent anywhere.
        IMessageSender sender = (IMessageSender) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IMessageSender.class }, (p, m, a) -> null);
        AppLauncher launcher = new AppLauncher(Platform.Desktop, host, loader, providers, new CallToActionService(new CallToActionBar(), null, settings),
                new EventService(rest, endpoints, settings, LOG), null, sender, null, settings, config, new MetricProvider(), mapper, bus, LOG);
        // The launcher is initialized for landscape and "en" before it is registered on the bus.
        launcher.initialize(true, "en");
        bus.register(launcher);

        ScheduleLoader scheduleLoader = new ScheduleLoader(Platform.Desktop, rest, new TimerExecutor(null, null, config, bus, LOG),
                endpoints, settings, config, bus, LOG);
        SocialSettings social = new SocialSettings();
        social.setProfanityFilterLevel(ProfanityFilterLevel.None);
        social.setTwitterApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setInstagramApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setYelpApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setFacebookApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        // Starts the first schedule download. Everything after it happens asynchronously, hence
        // the polling below.
        scheduleLoader.load(true, "en", social);

        // The schedule must list two apps and both instances must be Ready.
        assertTrue("both apps Ready", PlayerFixture.waitFor(() -> launcher.getSchedule().getApps().size() == 2
                && state(launcher, "AppA") == AppState.Ready && state(launcher, "AppB") == AppState.Ready));
        // Accepts either order of the token and version parameters, since the order is not fixed.
        assertTrue(_server.requests.toString(), _server.requests.contains(SCHEDULE + "?token=tok&version=7")
                || _server.requests.contains(SCHEDULE + "?version=7&token=tok"));
        for (String id : new String[] { "AppA", "AppB" }) {
            HostedGame game = game(launcher, id);
            assertEquals("loaded." + id, game.getClass().getName());
            // A different class loader shows the class came from the downloaded jar and not from
            // the test classpath.
            assertNotSame(getClass().getClassLoader(), game.getClass().getClassLoader());
            // Each app is unpacked under apps/<id>_<version>. Version 1 gives AppA_1 and AppB_1.
            File appRoot = new File(root, "apps/" + id + "_1");
            assertTrue(new File(appRoot, (id.equals("AppA") ? "a" : "b") + ".jar").isFile());
            assertTrue(new File(appRoot, "loaded/" + id + ".class").isFile());
            assertEquals("theme one", game.getClass().getMethod("theme").invoke(game));
        }
        // XOR: exactly one of the two apps was created.
        assertTrue("exactly one app became current and was created", game(launcher, "AppA").isCreated() ^ game(launcher, "AppB").isCreated());

        // AppB's theme changes: AppA keeps its instance, AppB is reloaded with the new theme.
        HostedGame oldA = game(launcher, "AppA");
        HostedGame oldB = game(launcher, "AppB");
        _server.put(SCHEDULE, schedule(app("AppA", "a.jar", "t1"), app("AppB", "b.jar", "t2")));
        scheduleLoader.load();
        assertTrue("AppB reloaded", PlayerFixture.waitFor(() -> game(launcher, "AppB") != null && game(launcher, "AppB") != oldB
                && state(launcher, "AppB") == AppState.Ready));
        // The unchanged AppA is the very same instance as before.
        assertSame(oldA, game(launcher, "AppA"));
        HostedGame newB = game(launcher, "AppB");
        assertEquals("theme two", newB.getClass().getMethod("theme").invoke(newB));
        // The schedule kept by AppLoader gives the default app back as it was scheduled.
        assertEquals("AppB", loader.getDefaultApp().getId());
        // 60 comes from averageRoundTimeInSeconds in the app JSON.
        assertEquals(60, loader.getDefaultApp().getAvgSecondsPerRound());
        // The reloaded theme is saved in the same AppB_1 folder, because the version is still 1.
        assertEquals("{\"name\":\"theme two\"}", new String(java.nio.file.Files.readAllBytes(
                new File(root, "apps/AppB_1/assets/theme/values.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedThemeDownloadIsNotRetriedAtOnce() throws Exception {
        // Separate folder, so this test's database and app folders do not meet the first test's.
        File root = new File(HostingTestSupport.ROOT, "theme-retry");
        root.mkdirs();
        final AtomicInteger themeRequests = new AtomicInteger();
        // Counts every get and always fails, so each theme request ends in a RestClientException.
        IRestClient rest = new IRestClient() {
            @Override public <T> T get(String url, Class<T> type, Map<String, String> queryParams) throws RestClientException {
                themeRequests.incrementAndGet();
                throw new RestClientException("theme server down", RestClientException.GENERAL_ERROR);
            }
        };
        Settings settings = HostingTestSupport.settings(Environment.Development);
        Configuration config = new Configuration("7", settings);
        JdbcSqlConnectionFactory db = new JdbcSqlConnectionFactory(new File(root, "player.db").getPath(), LOG);
        AppLoader loader = new AppLoader(Platform.Desktop, db, null, rest, HostingTestSupport.mapper(), new EndpointProvider(config, settings),
                settings, config, new Bus(ThreadEnforcer.ANY), null, LOG);
        loader.initialize(root.getPath());
        // Stored before loadApp with the state PACKAGE_UNPACKED, so the loader finds this app's
        // package already unpacked.
        AppLoadData unpacked = AppLoadData.create("T", 1, new File(root, "apps/T_1").getPath());
        unpacked.setState(AppLoadState.PACKAGE_UNPACKED);
        ISqlConnection connection = db.create();
        connection.insert("app_loader", unpacked);
        connection.close();
        AppDefinitionData data = new AppDefinitionData().setId("T").setAppId("T").setAppVersion(1).setJarAppLocationUrl(_server.url("/apps/t.jar"));
        // A theme id is set, so the load reaches the theme download.
        data.setThemeId("t1");

        loader.loadApp(new AppDefinition(data));
        // Waits one second. Exactly one theme request in that time means the failure was not
        // retried at once.
        Thread.sleep(1000);
        assertEquals(1, themeRequests.get());
    }

    private static AppDefinition find(AppLauncher launcher, String id) {
        return launcher.getSchedule().findAppById(id);
    }

    /**
     * Returns null while the schedule does not list the app yet, so the waitFor conditions can
     * poll safely.
     */
    private static AppState state(AppLauncher launcher, String id) {
        AppDefinition app = find(launcher, id);
        return app == null ? null : app.getInstance().getState();
    }

    /**
     * Null in the same case as state.
     */
    private static HostedGame game(AppLauncher launcher, String id) {
        AppDefinition app = find(launcher, id);
        return app == null ? null : app.getInstance().getApp();
    }
}
