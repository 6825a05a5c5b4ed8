/*
 * Registers itself and the splash and call-to-action handlers on the event bus, then picks device
 * setup, an outdated-version setup or a direct start; both setup paths come back through
 * onSetupComplete. startPlayer runs at most once: it turns the stored preferences into
 * orientation, language and social settings, initialises the stores under the root folder, builds
 * and registers the AppLauncher, starts the connections and consumers, and records them in
 * _services for health checks. It then starts the timers, the network check and the shell, and
 * loads the schedule last. From there bus events drive the player: a preferences update stores the
 * new values and posts a shutdown, and only the first shutdown stops what was started and exits.
 */
package com.torsara.player;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.player.events.EventConsumer;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.CallToActionService;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.launcher.UpdatePreferencesEvent;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.hosting.version.VersionChecker;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.messaging.consumer.AdvertisementConsumer;
import com.torsara.player.messaging.consumer.BanAdvertisementConsumer;
import com.torsara.player.messaging.consumer.CommandConsumer;
import com.torsara.player.messaging.consumer.InitialSocialConsumer;
import com.torsara.player.messaging.consumer.SocialConsumer;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.model.event.system.HealthCheckEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.service.CacheService;
import com.torsara.player.service.IService;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.ResourceChecker;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.shell.PlayerShell;
import com.torsara.player.util.shell.command.ShellCommand;
import com.torsara.player.util.timer.TempTimer;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.utilities.metric.IMetricProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.Lazy;

import org.joda.time.Duration;

/**
 * The player application, shared by the desktop and Android starts. The start creates it, hands
 * it to its IPlayerModule, injects it from the graph and calls setup(). A player without an edu
 * token runs the device setup first and starts the services on onSetupComplete; a player with one
 * checks its version, starts the services and loads the schedule.
 * <p>
 * The services are Lazy because several read the edu settings when they are built (the incoming
 * queue is named after the edu id, Configuration reads the environment), and setup stores those.
 */
public class TorsaraApplication implements ITorsaraApplication, ISetupCompleteListener {

    /** Folder under libGDX's external storage path that holds downloads and app packages. */
    public static final String ROOT_FOLDER = "Torsara";

    // The schedule's preferences, stored by onUpdatePreferences and read at start.
    static final String LANGUAGE_KEY = "language";
    /**
     * Each approval key holds a SocialFeedApprovalLevel name and the profanity key a
     * ProfanityFilterLevel name; getSocialSettings parses them back with valueOf, so stored text
     * that is not a constant name throws IllegalArgumentException at start.
     */
    static final String PROFANITY_KEY = "ProfanityFilterLevel";
    static final String TWITTER_APPROVAL_KEY = "TwitterApprovalLevel";
    static final String INSTAGRAM_APPROVAL_KEY = "InstagramApprovalLevel";
    static final String YELP_APPROVAL_KEY = "YelpApprovalLevel";
    static final String FACEBOOK_APPROVAL_KEY = "FacebookApprovalLevel";
    /**
     * Returned by getLanguage when no language has been stored.
     */
    private static final String DEFAULT_LANGUAGE = "English";
    /**
     * The only stored orientation read as portrait; any other value, or none at all, means
     * landscape.
     */
    private static final String PORTRAIT = "portrait";

    /** ResourceChecker sweeps what the previous runs left, once the schedule had time to load. */
    private static final Duration RESOURCE_CHECK_DELAY = Duration.standardHours(1);

    /**
     * Filled by the graph's inject call before setup() runs, and used by setup() before the edu
     * token is checked.
     */
    @Inject Platform _platform;
    @Inject GameHost _gameHost;
    @Inject SplashScreen _splashScreen;
    @Inject CallToActionService _callToActionService;
    @Inject Settings _settings;
    @Inject Bus _bus;
    @Inject ILog _rootLog;

    /**
     * Each Lazy builds its instance on the first get() and returns that same instance afterwards;
     * without an edu token the first get() happens in startPlayer, after the device setup has
     * finished.
     */
    @Inject Lazy<Configuration> _config;
    @Inject Lazy<VersionChecker> _versionChecker;
    @Inject Lazy<IScheduleLoader> _scheduleLoader;
    @Inject Lazy<IAppLoader> _appLoader;
    @Inject Lazy<IDownloadService> _downloadService;
    @Inject Lazy<ServiceProviderFactory> _serviceProviderFactory;
    @Inject Lazy<EventService> _eventService;
    @Inject Lazy<SocialService> _socialService;
    @Inject Lazy<SocialCache> _socialCache;
    @Inject Lazy<CacheService> _cacheService;
    @Inject Lazy<MessageSender> _messageSender;
    @Inject Lazy<IncomingConnection> _incomingConnection;
    @Inject Lazy<EventConsumer> _eventConsumer;
    @Inject Lazy<AdvertisementConsumer> _advertisementConsumer;
    @Inject Lazy<BanAdvertisementConsumer> _banAdvertisementConsumer;
    @Inject Lazy<CommandConsumer> _commandConsumer;
    @Inject Lazy<InitialSocialConsumer> _initialSocialConsumer;
    @Inject Lazy<SocialConsumer> _socialConsumer;
    @Inject Lazy<TimerExecutor> _timerExecutor;
    @Inject Lazy<ResourceChecker> _resourceChecker;
    @Inject Lazy<INetworkChecker> _networkChecker;
    @Inject Lazy<PlayerShell> _playerShell;
    @Inject Lazy<ILocalizer> _localizer;
    @Inject Lazy<IMetricProvider> _metricProvider;
    @Inject Lazy<ObjectMapper> _mapper;

    /**
     * Read by onHealthCheck and filled once by startPlayer; both hold the list's own lock while
     * they touch it.
     */
    private final List<IService> _services = new ArrayList<IService>();
    private ILog _log;
    private ShellCommand _shell;
    /**
     * Lets startPlayer run only once, however many paths reach it; onShutdown reads it so that it
     * stops services only when they were started.
     */
    private boolean _started;
    /**
     * Set under the instance lock so that only the first ShutdownEvent does the shutdown work; any
     * later one returns at once.
     */
    private boolean _shuttingDown;

    @Override
    public void setup() {
        // Created first because every branch below logs through _log.
        _log = _rootLog.getSubLog(this);
        // Registering before any branch lets this object receive ShutdownEvent,
        // UpdatePreferencesEvent and HealthCheckEvent while the device setup is still running.
        _bus.register(this);
        _bus.register(_splashScreen);
        _bus.register(_callToActionService);

        // No edu token: runSetup gets this object as its listener, and startPlayer waits for
        // onSetupComplete.
        if (_settings.getEduToken() == null) {
            _log.info("No edu token: running the device setup.");
            _gameHost.runSetup(SetupState.INIT, this);
            return;
        }

        // The splash screen tells that a new version exists; setup then confirms the token and
        // the player goes on through onSetupComplete.
        if (!_versionChecker.get().isLatestPlayerVersion()) {
            _log.warn("A newer player version has been released.");
            _gameHost.runSetup(SetupState.OUTDATED, this);
            return;
        }

        // startPlayer returns before _gameHost.run(), so the services and the schedule load are
        // already started when the host begins to run.
        startPlayer();
        _gameHost.run();
    }

    @Override
    public void onSetupComplete() {
        _log.info("Setup complete.");
        // Reached from either setup branch of setup(); the _started guard turns a repeated call
        // into a no-op.
        startPlayer();
    }

    /**
     * Starts every service once and loads the schedule.
     */
    private synchronized void startPlayer() {
        // A second call, from setup or onSetupComplete, returns here without touching any service.
        if (_started)
            return;
        _started = true;

        // Example: an external storage path of /sdcard/ gives /sdcard/Torsara, the root that both
        // the download service and the app loader receive.
        final String root = new File(Gdx.files.getExternalStoragePath(), ROOT_FOLDER).getPath();
        final boolean isLandscape = isLandscape(_settings);
        final String language = getLanguage(_settings);
        // Parsed before any service is initialised, so a stored level that is not a constant name
        // throws here, before anything has started.
        final SocialSettings socialSettings = getSocialSettings();
        _log.info("Starting the player in '%s' (landscape: %s, language: %s).", root,
                Boolean.toString(isLandscape), language);

        // The stores get their root and social settings before the launcher is built from them and
        // before any connection starts.
        _downloadService.get().initialize(root);
        _appLoader.get().initialize(root);
        _socialCache.get().initialize(socialSettings);

        final AppLauncher launcher = new AppLauncher(_platform, _gameHost, _appLoader.get(),
                _serviceProviderFactory.get(), _callToActionService, _eventService.get(),
                _socialService.get(), _messageSender.get(), _localizer.get(), _settings,
                _config.get(), _metricProvider.get(), _mapper.get(), _bus, _rootLog);
        // The launcher, the sender, the social service and the cache service are all on the bus
        // before the connections and consumers below start.
        launcher.initialize(isLandscape, language);
        _bus.register(launcher);
        _bus.register(_messageSender.get());
        _bus.register(_socialService.get());
        _bus.register(_cacheService.get());

        _messageSender.get().start();
        _incomingConnection.get().start();
        _eventConsumer.get().initialize();
        _advertisementConsumer.get().initialize();
        _banAdvertisementConsumer.get().initialize();
        _commandConsumer.get().initialize();
        _initialSocialConsumer.get().initialize();

        // Eleven entries, each checked by onHealthCheck; they are the same instances as the ones
        // started above, because each Lazy returns the instance from its first get().
        synchronized (_services) {
            _services.add(_timerExecutor.get());
            _services.add(_messageSender.get());
            _services.add(_incomingConnection.get());
            _services.add(_socialCache.get());
            _services.add(_socialService.get());
            _services.add(_socialConsumer.get());
            _services.add(_eventConsumer.get());
            _services.add(_advertisementConsumer.get());
            _services.add(_banAdvertisementConsumer.get());
            _services.add(_commandConsumer.get());
            _services.add(_initialSocialConsumer.get());
        }

        _timerExecutor.get().startTimers();
        // Only the Android start adds the heartbeat timer; startTimers runs on every platform.
        if (_platform == Platform.Android)
            _timerExecutor.get().startAndroidHeartbeatTimer();
        // Runs the resource check once RESOURCE_CHECK_DELAY (one hour) has passed; because the
        // get() sits inside run(), the checker is built only when the timer fires.
        _timerExecutor.get().scheduleNewTimer(new TempTimer("Resource check") {
            @Override
            public void run() {
                _resourceChecker.get().run();
            }
        }, RESOURCE_CHECK_DELAY);
        _networkChecker.get().startNetworkCheck();
        startShell();

        // The schedule load comes last, after every service and the shell have been started.
        _scheduleLoader.get().load(isLandscape, language, socialSettings);
    }

    private void startShell() {
        // The port is read from Configuration under shell_port; an IOException on start is logged
        // and the player goes on without a shell, and _shell stays set so onShutdown can call stop
        // on it.
        _shell = new ShellCommand(_config.get().getInt("shell_port"), _playerShell.get(), _rootLog);
        try {
            _shell.start();
        } catch (IOException e) {
            _log.exception(e, "startShell");
        }
    }

    /**
     * The player exits; the device (or the desktop start) starts it again.
     */
    @Subscribe
    public void onShutdown(ShutdownEvent event) {
        // Checking and setting inside the lock keeps two ShutdownEvents from both getting past
        // this point.
        synchronized (this) {
            if (_shuttingDown)
                return;
            _shuttingDown = true;
        }
        _log.info("Shutting down the player.");
        // The timers stay: the process ends, and a timer that stopped could not take the
        // reschedule of a schedule load that is still running.
        if (_started) {
            // Only reached after startPlayer has run, so these getters return the started
            // instances instead of building new ones.
            _networkChecker.get().stopNetworkCheck();
            _shell.stop();
            _messageSender.get().disconnect();
            _incomingConnection.get().dispose();
        }
        // Gdx.app is null when no libGDX backend has been started; in that case the exit is
        // skipped.
        if (Gdx.app != null)
            Gdx.app.exit();
    }

    /**
     * Stores the schedule's preferences, then restarts the player so that they take effect.
     */
    @Subscribe
    public void onUpdatePreferences(UpdatePreferencesEvent event) {
        _log.info("The schedule changed the preferences; restarting the player.");
        // Stores either 'landscape' or PORTRAIT, and isLandscape reads both back.
        _settings.setOrientation(event.getIsLandscape() ? "landscape" : PORTRAIT);
        _settings.setString(LANGUAGE_KEY, event.getLanguage());
        // Each level is stored under its enum name, the form getSocialSettings parses with valueOf
        // on the next start.
        _settings.setString(PROFANITY_KEY, event.getProfanityFilterLevel().name());
        _settings.setString(TWITTER_APPROVAL_KEY, event.getTwitterApprovalLevel().name());
        _settings.setString(INSTAGRAM_APPROVAL_KEY, event.getInstagramApprovalLevel().name());
        _settings.setString(YELP_APPROVAL_KEY, event.getYelpApprovalLevel().name());
        _settings.setString(FACEBOOK_APPROVAL_KEY, event.getFacebookApprovalLevel().name());
        // The shutdown exits the player; on the next start, startPlayer reads the values stored
        // above.
        _bus.post(new ShutdownEvent());
    }

    @Subscribe
    public void onHealthCheck(HealthCheckEvent event) {
        // A failing or throwing service does not stop the others from being checked: false logs a
        // warning, and a RuntimeException is logged with the service's class name.
        synchronized (_services) {
            for (IService service : _services) {
                try {
                    if (!service.checkHealth())
                        _log.warn("%s is not healthy.", service.getClass().getSimpleName());
                } catch (RuntimeException e) {
                    _log.exception(e, "checkHealth " + service.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Landscape unless the stored orientation says portrait.
     */
    public static boolean isLandscape(Settings settings) {
        // Example: a stored 'portrait' gives false; 'landscape', null or any other text gives
        // true.
        return !PORTRAIT.equals(settings.getOrientation());
    }

    static String getLanguage(Settings settings) {
        return settings.getString(LANGUAGE_KEY, DEFAULT_LANGUAGE);
    }

    private SocialSettings getSocialSettings() {
        final SocialSettings socialSettings = new SocialSettings();
        // With nothing stored, the profanity filter level defaults to None.
        socialSettings.setProfanityFilterLevel(ProfanityFilterLevel.valueOf(
                _settings.getString(PROFANITY_KEY, ProfanityFilterLevel.None.name())));
        socialSettings.setTwitterApprovalLevel(getApprovalLevel(TWITTER_APPROVAL_KEY));
        socialSettings.setInstagramApprovalLevel(getApprovalLevel(INSTAGRAM_APPROVAL_KEY));
        socialSettings.setYelpApprovalLevel(getApprovalLevel(YELP_APPROVAL_KEY));
        socialSettings.setFacebookApprovalLevel(getApprovalLevel(FACEBOOK_APPROVAL_KEY));
        return socialSettings;
    }

    private SocialFeedApprovalLevel getApprovalLevel(String key) {
        // A feed whose key was never stored defaults to AutoApprove.
        return SocialFeedApprovalLevel.valueOf(
                _settings.getString(key, SocialFeedApprovalLevel.AutoApprove.name()));
    }
}
