/*
 * Builds the desktop player's Dagger graph from DesktopPlayerModule plus override modules and
 * checks which branch TorsaraApplication.setup takes. TestStorage keeps the database in a
 * temporary folder. TestServer replaces the schedule loader, the game host and the version
 * checker. Each setup test first calls startGraph, so the application is injected from that graph
 * before setup runs. The outcome is then read from fields: RecordingGameHost records whether run
 * or runSetup was called, and TestServer records the language the schedule was loaded with. The
 * branches checked are no token, token, and an outdated player.
 */
package com.torsara.player.app;

import com.torsara.common.logging.ILog;
import com.torsara.player.DesktopPlayerModule;
import com.torsara.player.TorsaraApplication;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.hosting.CallToActionService;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.SetupService;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.hosting.version.VersionChecker;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.hosting.view.NotificationBar;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.shell.PlayerShell;
import com.torsara.testutil.TestGdx;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import java.io.File;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The desktop player's graph and the application's setup branch. Only the GL host, the schedule
 * server and the version server are doubles; the database lives in a temporary folder.
 */
public class DesktopPlayerTest {

    /**
     * A fresh folder for each test. It holds both the storage folder and player.db, so no state
     * carries over between tests.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    private TorsaraApplication _application;
    private ObjectGraph _graph;

    @Before
    public void setUp() throws Exception {
        // Installed before the application is constructed, with a storage subfolder of this test's
        // temporary folder.
        TestGdx.installFiles(_folder.newFolder("storage"));
        _application = new TorsaraApplication();
    }

    @Test
    public void graphSharesOneInstancePerService() {
        // TestServer is left out here, so GameHost and the other services come from
        // DesktopPlayerModule itself. TestStorage's injects list is what lets get reach the metric
        // and download types.
        _graph = ObjectGraph.create(new DesktopPlayerModule(_application), new TestStorage(_folder.getRoot()));

        assertSame(_graph.get(GameHost.class), _graph.get(GameHost.class));
        // The same object under the concrete class and its interface shows that the interface
        // binding resolves to the single instance rather than building a second one.
        assertSame(_graph.get(MetricProvider.class), _graph.get(IMetricProvider.class));
        // One DownloadService must answer both download interfaces, the player's and the SDK's.
        final DownloadService downloadService = _graph.get(DownloadService.class);
        assertSame(downloadService, _graph.get(com.torsara.player.service.download.IDownloadService.class));
        assertSame(downloadService, _graph.get(com.torsara.sdk.interfaces.IDownloadService.class));
    }

    @Test
    public void playerWithoutTokenRunsSetupAndLoadsOnceSetupCompletes() {
        // true makes the version check pass, so the stored token alone decides the branch.
        final TestServer server = new TestServer(true);
        startGraph(server);

        // No token has been stored yet.
        _application.setup();

        final RecordingGameHost host = (RecordingGameHost) _graph.get(GameHost.class);
        // The host was asked to run setup in the INIT state, with the application itself as the
        // completion listener, and no schedule load has happened yet.
        assertEquals(SetupState.INIT, host._setupState);
        assertSame(_application, host._setupListener);
        assertNull(server._loadedLanguage);

        // The token is stored before onSetupComplete is called. The host's run flag stays false,
        // yet the schedule is then loaded with "English".
        _graph.get(Settings.class).setEduToken("token");
        _application.onSetupComplete();
        assertFalse(host._run);
        assertEquals("English", server._loadedLanguage);
    }

    @Test
    public void playerWithTokenRunsAndLoadsTheSchedule() {
        final TestServer server = new TestServer(true);
        startGraph(server);
        // The token is stored before setup, so setup takes the run branch: run is recorded,
        // runSetup is never called, and the schedule loads at once.
        _graph.get(Settings.class).setEduToken("token");

        _application.setup();

        final RecordingGameHost host = (RecordingGameHost) _graph.get(GameHost.class);
        assertTrue(host._run);
        assertNull(host._setupState);
        assertEquals("English", server._loadedLanguage);
    }

    @Test
    public void outdatedPlayerShowsItThroughSetup() {
        // false makes isLatestPlayerVersion report an outdated player. The token is also stored,
        // so the OUTDATED setup state wins over a valid token and no schedule is loaded.
        final TestServer server = new TestServer(false);
        startGraph(server);
        _graph.get(Settings.class).setEduToken("token");

        _application.setup();

        final RecordingGameHost host = (RecordingGameHost) _graph.get(GameHost.class);
        assertEquals(SetupState.OUTDATED, host._setupState);
        assertNull(server._loadedLanguage);
    }

    /**
     * Shared by the setup tests. The graph must exist and be injected into the application before
     * _application.setup is called.
     */
    private void startGraph(TestServer server) {
        _graph = ObjectGraph.create(new DesktopPlayerModule(_application), new TestStorage(_folder.getRoot()), server);
        _graph.inject(_application);
    }

    /** The player's database in the given folder; also the entry points that the tests get. */
    @Module(library = true, overrides = true, injects = {
            MetricProvider.class, IMetricProvider.class, DownloadService.class,
            com.torsara.player.service.download.IDownloadService.class,
            com.torsara.sdk.interfaces.IDownloadService.class, PlayerShell.class, AdProvider.class })
    public static class TestStorage {
        // The folder that holds player.db.
        private final File _root;

        public TestStorage(File root) {
            _root = root;
        }

        // Singleton, so every consumer in one graph shares the same factory over the same file.
        @Provides @Singleton
        ISqlConnectionFactory provideSqlConnectionFactory(ILog log) {
            return new JdbcSqlConnectionFactory(new File(_root, "player.db").getPath(), log);
        }
    }

    /**
     * Stands for the GL host, and for the backend's schedule and version answers.
     */
    @Module(library = true, overrides = true, complete = false)
    static class TestServer implements IScheduleLoader {
        /**
         * What the overridden version check answers.
         */
        private final boolean _isLatest;
        /**
         * Stays null until the three-argument load is called. The no-argument load leaves it
         * unchanged.
         */
        String _loadedLanguage;

        TestServer(boolean isLatest) {
            _isLatest = isLatest;
        }

        @Override
        public void load(boolean isLandscape, String language, SocialSettings socialSettings) {
            _loadedLanguage = language;
        }

        @Override
        public void load() {
        }

        /**
         * Returns this module itself, so the test's reference and the graph's schedule loader
         * share the _loadedLanguage field.
         */
        @Provides
        IScheduleLoader provideScheduleLoader() {
            return this;
        }

        /**
         * Singleton, so the host that _graph.get returns in a test is the same one the application
         * received.
         */
        @Provides @Singleton
        GameHost provideGameHost(CallToActionService callToActionService, CallToActionBar callToActionBar,
                NotificationBar notificationBar, SetupService setupService, SplashScreen splashScreen,
                IVideoRenderer videoRenderer, Bus bus, ILog log) {
            return new RecordingGameHost(callToActionService, callToActionBar, notificationBar,
                    setupService, splashScreen, videoRenderer, bus, log);
        }

        @Provides
        VersionChecker provideVersionChecker(EndpointProvider endpoints, Settings settings,
                Configuration config, ObjectMapper mapper, ILog log) {
            // Only isLatestPlayerVersion is overridden. Every other member behaves as the real
            // VersionChecker built from the injected arguments.
            return new VersionChecker(endpoints, settings, config, mapper, log) {
                @Override
                public boolean isLatestPlayerVersion() {
                    return _isLatest;
                }
            };
        }
    }

    /**
     * Overrides run and runSetup to record their calls instead of running anything. _setupState
     * and _setupListener stay null when runSetup is never called.
     */
    static class RecordingGameHost extends GameHost {
        boolean _run;
        SetupState _setupState;
        ISetupCompleteListener _setupListener;

        RecordingGameHost(CallToActionService callToActionService, CallToActionBar callToActionBar,
                NotificationBar notificationBar, SetupService setupService, SplashScreen splashScreen,
                IVideoRenderer videoRenderer, Bus bus, ILog log) {
            super(callToActionService, callToActionBar, notificationBar, setupService, splashScreen,
                    videoRenderer, bus, log);
        }

        @Override
        public void run() {
            _run = true;
        }

        @Override
        public void runSetup(SetupState state, ISetupCompleteListener callback) {
            _setupState = state;
            _setupListener = callback;
        }
    }
}
