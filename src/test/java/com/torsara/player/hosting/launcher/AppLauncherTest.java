/*
 * Exercises AppLauncher on a bus with a GameHost that has no GL. Its loader double's loadApp sets
 * a TestGame on the app's instance and posts Loaded with the path "apps/<id>", and a proxy message
 * sender collects every AppStatisticsPayload sent. Tests post ScheduleLoadedEvent, ImpressionEvent
 * or ConnectionChangedEvent, or call the app status listener from a game's service provider. They
 * then read which TestGame was resumed last to see which app the launcher shows. Apps are built by
 * app() from time-percentage and interaction triggers, offline ability, minimum seconds and
 * extension limit.
 */
package com.torsara.player.hosting.launcher;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.common.logging.ILog;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.CallToActionService;
import com.torsara.player.hosting.HostingTestSupport;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppScheduling;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.launcher.data.AssetType;
import com.torsara.player.hosting.launcher.data.Trigger;
import com.torsara.player.hosting.launcher.data.TriggerType;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.model.event.system.ImpressionEvent;
import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.payload.AppStatisticsPayload;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.network.ConnectionStatus;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;

import org.joda.time.ReadableInstant;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * AppLauncher's switching as the player runs it: Loaded and Ready, impressions, requestShow,
 * errors, connection loss, the extension time of an app that can't be interrupted, a changed
 * schedule and the play statistics sent on each switch. A loader double "loads" apps by posting
 * Loaded.
 */
public class AppLauncherTest {
    private static final ILog LOG = HostingTestSupport.LOG;

    /** A hosted game that records what the host and launcher do with it. */
    public static class TestGame extends HostedGame {
        /**
         * Static, so the shown game can be read without a handle; it is never reset, so it keeps
         * the last game of an earlier test until the next resume.
         */
        static HostedGame lastResumed;
        /**
         * Tests set this false to make the game refuse interruption through canInterrupt.
         */
        boolean interruptible = true;
        boolean disposed;

        @Override public int getVersion() { return 1; }
        @Override public boolean canInterrupt() { return interruptible; }
        @Override public void resume() { lastResumed = this; }
        @Override public void dispose() { disposed = true; }
        /**
         * Exposes the protected _serviceProvider so tests can call its app status listener as the
         * game itself would.
         */
        IServiceProvider provider() { return _serviceProvider; }
    }

    private Bus _bus;
    private final List<String> _loaded = new ArrayList<>();
    private final List<AppStatisticsPayload> _statistics = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        _bus = new Bus(ThreadEnforcer.ANY);
        Settings settings = HostingTestSupport.settings(Environment.Development);
        Configuration config = new Configuration("1", settings);
        IAppLoader loader = new IAppLoader() {
            @Override public void initialize(String itemId) { }
            @Override public AppDefinition getDefaultApp() { return null; }
            @Override public void resetSchedule(List<AppDefinition> apps) { }
            @Override public void removeOldApps(ReadableInstant time) { }
            // Otto delivers on the posting thread, so by the time the outer post in load returns,
            // this Loaded event has been handled too.
            @Override public void loadApp(AppDefinition app) {
                _loaded.add(app.getId());
                app.getInstance().setApp(new TestGame());
                _bus.post(new AppStateChangedEvent(app.getId(), AppState.Loaded, "apps/" + app.getId()));
            }
        };
        // Only send calls are recorded, and each one's Message payload is cast to
        // AppStatisticsPayload; every proxy method returns null.
        IMessageSender sender = (IMessageSender) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMessageSender.class },
                (p, m, a) -> {
                    if (m.getName().equals("send")) _statistics.add((AppStatisticsPayload) ((Message) a[0]).getPayload());
                    return null;
                });
        AppLauncher launcher = new AppLauncher(Platform.Desktop, HostingTestSupport.gameHost(_bus, settings), loader,
                new ServiceProviderFactory(null, null, null, null, null, _bus, LOG),
                new CallToActionService(new CallToActionBar(), null, settings), new EventService(new RestClient(null, LOG), new EndpointProvider(config, settings), settings, LOG), null, sender, null,
                settings, config, new MetricProvider(), null, _bus, LOG);
        launcher.initialize(true, "en");
        // The launcher is registered only after initialize, so the bus starts delivering events to
        // it once it is set up.
        _bus.register(launcher);
    }

    static AppDefinition app(String id, int percentage, boolean interaction, boolean offline, int minSeconds, int maxExtension) {
        // The average round time is fixed at -1, and the minimum and extension seconds come from
        // each test.
        AppDefinitionData data = new AppDefinitionData().setId(id).setAppId(id).setName(id).setJarAppLocationUrl("http://host/" + id + ".jar")
                .setAppScheduling(new AppScheduling().setMinTimeInSeconds(minSeconds).setAverageRoundTimeInSeconds(-1)
                        .setMaxExtensionTimeInSeconds(maxExtension).setCanWorkOffline(offline));
        // A zero percentage adds no time trigger, so such an app shows only through interaction,
        // like C and D below.
        if (percentage > 0) data.getTriggers().add(new Trigger().setTriggerType(TriggerType.TimePercentage).setPercentage(percentage));
        if (interaction) data.getTriggers().add(new Trigger().setTriggerType(TriggerType.Interaction));
        return new AppDefinition(data);
    }

    private void load(AppDefinition... apps) {
        AppSchedule schedule = new AppSchedule();
        schedule.getApps().addAll(Arrays.asList(apps));
        _bus.post(new ScheduleLoadedEvent(schedule));
    }

    private static TestGame game(AppDefinition app) {
        // Returns the game the loader double set; the error test expects null once the launcher
        // has disposed the app.
        return (TestGame) app.getInstance().getApp();
    }

    @Test
    public void loadedThenReadyShowsFirstAppAndImpressionsFollowTheShares() {
        AppDefinition a = app("A", 70, false, true, 0, 0);
        AppDefinition b = app("B", 30, false, true, 0, 0);
        load(a, b);
        // Both apps are expected to reach Ready, but only A, shown first, is created and resumed.
        assertEquals(AppState.Ready, a.getInstance().getState());
        assertEquals(AppState.Ready, b.getInstance().getState());
        assertSame(game(a), TestGame.lastResumed);
        assertTrue(game(a).isCreated());
        assertFalse(game(b).isCreated());

        List<HostedGame> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            _bus.post(new ImpressionEvent());
            shown.add(TestGame.lastResumed);
        }
        // A (70%) has 1 of 1: B is furthest below; then 1 of 2 each: A; then A 2 of 3 is still closest.
        assertEquals(Arrays.<HostedGame>asList(game(b), game(a), game(a)), shown);
        // The switches are A to B and then B to A, and A to A is no switch, so two payloads are
        // sent, naming the outgoing apps A then B.
        assertEquals(2, _statistics.size());
        assertEquals("A", _statistics.get(0).getAppName());
        assertEquals("B", _statistics.get(1).getAppName());
    }

    @Test
    public void requestShowIsGrantedOnlyToTheAppChosenForTheInteraction() {
        AppDefinition a = app("A", 100, false, true, 0, 0);
        AppDefinition c = app("C", 0, true, true, 0, 0);
        AppDefinition d = app("D", 0, true, true, 0, 0);
        load(a, c, d);
        c.getFeeds().add(new SocialFeedDefinition("f1", SocialNetwork.Twitter));

        // Only C follows f1, so D's request for f1 is refused, and a request for f2, followed by
        // no app, is refused as well.
        assertFalse(game(d).provider().getAppStatusListener().requestShow("f1"));
        assertFalse("no app follows the feed", game(d).provider().getAppStatusListener().requestShow("f2"));
        assertTrue(game(c).provider().getAppStatusListener().requestShow("f1"));
        assertSame(game(c), TestGame.lastResumed);
        // A request without a feed is expected to let D show.
        assertTrue(game(d).provider().getAppStatusListener().requestShow());
        assertSame(game(d), TestGame.lastResumed);
    }

    @Test
    public void anAppInErrorIsReplacedAndDisposed() {
        AppDefinition a = app("A", 50, false, true, 0, 0);
        AppDefinition b = app("B", 50, false, true, 0, 0);
        load(a, b);
        TestGame failing = game(a);
        // Reporting Error through the game's own listener is expected to switch to B, dispose A's
        // game and reset A's instance to no app and Unknown.
        failing.provider().getAppStatusListener().onStateChanged(AppState.Error);
        assertSame(game(b), TestGame.lastResumed);
        assertTrue(failing.disposed);
        assertNull(a.getInstance().getApp());
        assertEquals(AppState.Unknown, a.getInstance().getState());
    }

    @Test
    public void goingOfflineLeavesAnAppThatNeedsTheNetwork() {
        AppDefinition online = app("Online", 50, false, false, 0, 0);
        AppDefinition offline = app("Offline", 50, false, true, 0, 0);
        load(online, offline);
        assertSame(game(online), TestGame.lastResumed);
        // Online cannot work offline, so losing the connection is expected to switch to Offline
        // straight away.
        _bus.post(new ConnectionChangedEvent(ConnectionStatus.NO_INTERNET));
        assertSame(game(offline), TestGame.lastResumed);
    }

    @Test
    public void goingOfflineWhileAnOfflineAppPlaysKeepsAppsThatNeedTheNetworkOut() {
        AppDefinition offline = app("Offline", 50, false, true, 0, 0);
        AppDefinition online = app("Online", 50, false, false, 0, 0);
        load(offline, online);
        _bus.post(new ConnectionChangedEvent(ConnectionStatus.NO_INTERNET));
        // With equal shares, the impression would normally move on, but Online needs the network,
        // so Offline is expected to stay.
        _bus.post(new ImpressionEvent());
        assertSame(game(offline), TestGame.lastResumed);
    }

    @Test
    public void aRequestPutOffIsDroppedWhenANewScheduleRestartsItsApp() {
        AppDefinition a = app("A", 50, false, true, 0, 0);
        AppDefinition b = app("B", 50, false, true, 0, 0);
        AppDefinition c = app("C", 0, true, true, 0, 0);
        load(a, b, c);
        game(a).interruptible = false;
        // A refuses interruption, so C's request is put off rather than granted.
        assertFalse(game(c).provider().getAppStatusListener().requestShow());

        AppDefinition c2 = app("C", 0, true, true, 0, 0);
        c2.getData().setJarAppLocationUrl("http://host/C-2.jar");
        // A and B are rebuilt with equal data, so their games are kept and game(a) still reaches
        // the playing game. C's new jar URL reloads it and drops its put-off request, so A
        // finishing is expected to lead to B instead of C.
        load(app("A", 50, false, true, 0, 0), app("B", 50, false, true, 0, 0), c2);
        game(a).provider().getAppStatusListener().onStateChanged(AppState.Finished);
        assertSame(game(b), TestGame.lastResumed);
    }

    @Test
    public void anAppThatCannotBeInterruptedIsKeptForItsExtensionTime() throws Exception {
        // Shares of 10 and 90 make the first impression pick B, since A already holds 1 of 1
        // shows.
        AppDefinition a = app("A", 10, false, true, 0, 0);
        AppDefinition b = app("B", 90, false, true, 0, 0);
        load(a, b);
        game(a).interruptible = false;
        _bus.post(new ImpressionEvent());
        assertSame("kept while the extension runs", game(a), TestGame.lastResumed);
        // The sleep of a little over one second is expected to outlast the extension time this
        // setup allows.
        Thread.sleep(1100);
        _bus.post(new ImpressionEvent());
        assertSame("switched once the extension time is over", game(b), TestGame.lastResumed);
    }

    @Test
    public void aChangedScheduleKeepsUnchangedAppsAndReloadsChangedOnes() {
        AppDefinition a = app("A", 50, false, true, 0, 0);
        AppDefinition b = app("B", 50, false, true, 0, 0);
        load(a, b, app("C", 0, false, true, 0, 0), app("D", 0, false, true, 0, 0));
        TestGame gameA = game(a);
        TestGame gameB = game(b);
        // The list is cleared so it records only reloads caused by the second schedule.
        _loaded.clear();

        AppDefinition a2 = app("A", 50, false, true, 0, 0);
        AppDefinition b2 = app("B", 50, false, true, 0, 0);
        b2.getData().setJarAppLocationUrl("http://host/B-2.jar");
        AppDefinition c2 = app("C", 0, false, true, 0, 0);
        c2.getData().setThemeId("new theme");
        AppDefinition d2 = app("D", 0, false, true, 0, 0);
        // B, C and D each differ in one field (jar URL, theme, or an added asset), while A is
        // unchanged, so only B, C and D are expected to load again.
        d2.getAssets().add(Asset.create("logo", AssetType.String, false, "x"));
        load(a2, b2, c2, d2);
        assertEquals(Arrays.asList("B", "C", "D"), _loaded);
        assertSame(gameA, game(a2));
        assertNotSame(gameB, game(b2));
        // A keeps the very same game object, while B's replaced game is disposed.
        assertTrue(gameB.disposed);
    }
}
