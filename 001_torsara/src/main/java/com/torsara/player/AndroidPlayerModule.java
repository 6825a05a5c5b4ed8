package com.torsara.player;

import android.app.Activity;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.advertisement.ITvController;
import com.torsara.player.advertisement.TvController;
import com.torsara.player.database.AndroidSqlConnectionFactory;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.hosting.AndroidDynamicClassLoader;
import com.torsara.player.hosting.AppLoader;
import com.torsara.player.hosting.DesktopNetworkProvider;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.INetworkProvider;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.ScheduleLoader;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.html.AndroidWebCore;
import com.torsara.player.html.IWebCore;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.messaging.connection.RabbitExchangeConfig;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.service.CacheService;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DbResourceCache;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.service.download.IDownloader;
import com.torsara.player.service.download.IHttpClient;
import com.torsara.player.service.download.IResourceCache;
import com.torsara.player.setup.DesktopWifiSetup;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.social.IDbSocialCache;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.DesktopSystemUtility;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.localization.Localizer;
import com.torsara.player.util.network.DesktopNetworkChecker;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.settings.DbSettingsProvider;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.ISettingsProvider;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.video.AndroidVideoRenderer;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.interfaces.IWebViewFactory;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.RabbitChannelFactory;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The Android player's Dagger graph: the shared application, bus, mapper and log, and the Android
 * implementation of every interface that the player's classes ask for. Where a desktop binding is
 * plain Java (network, system utility, and the Wi-Fi and TV stand-ins) the Android player uses it
 * too; the player services are bound as on the desktop.
 */
@Module(injects = { TorsaraApplication.class, ITorsaraApplication.class, GameHost.class, Settings.class, SplashScreen.class,
        ILog.class, Bus.class },
        library = true)
public class AndroidPlayerModule implements IPlayerModule {

    /** The player's version: sent with schedule requests and compared by the version check. */
    private static final String VERSION = "1";

    private final ITorsaraApplication _application;
    private final Activity _activity;

    public AndroidPlayerModule(ITorsaraApplication application, Activity activity) {
        _application = application;
        _activity = activity;
    }

    // IPlayerModule.
    // -------------------------------------------------------------------------
    @Override @Provides @Singleton
    public ITorsaraApplication provideApplication() {
        return _application;
    }

    @Override @Provides @Singleton
    public Bus provideBus() {
        return new Bus(ThreadEnforcer.ANY);
    }

    @Override @Provides @Singleton
    public ObjectMapper provideObjectMapper() {
        return new ObjectMapper();
    }

    @Override @Provides @Singleton
    public ILog provideLogger() {
        return new PlayerLog();
    }

    // Values.
    // -------------------------------------------------------------------------
    @Provides
    Platform providePlatform() {
        return Platform.Android;
    }

    /** The version, the only plain String of the graph (Configuration). */
    @Provides
    String provideVersion() {
        return VERSION;
    }

    /** isDesktop, the only plain Boolean of the graph (Settings). */
    @Provides
    Boolean provideIsDesktop() {
        return Boolean.FALSE;
    }

    /** The environment until the device setup stores the one the backend gives. */
    @Provides
    Environment provideDefaultEnvironment() {
        return Environment.Production;
    }

    // Android bindings.
    // -------------------------------------------------------------------------
    @Provides @Singleton
    ISqlConnectionFactory provideSqlConnectionFactory(ILog log) {
        return new AndroidSqlConnectionFactory(_activity.getDatabasePath("player.db"), log);
    }

    @Provides
    ISettingsProvider provideSettingsProvider(DbSettingsProvider provider) {
        return provider;
    }

    @Provides @Singleton
    AndroidVideoRenderer provideAndroidVideoRenderer(ILog log) {
        return new AndroidVideoRenderer(log);
    }

    @Provides
    IVideoRenderer provideVideoRenderer(AndroidVideoRenderer renderer) {
        return renderer;
    }

    @Provides
    IVideoPlayer provideVideoPlayer(AndroidVideoRenderer renderer) {
        return renderer;
    }

    @Provides @Singleton
    IWebCore provideWebCore(ILog log) {
        return new AndroidWebCore(_activity, log);
    }

    @Provides
    IWebViewFactory provideWebViewFactory(IWebCore core) {
        return core;
    }

    @Provides
    IHttpClient provideHttpClient(AndroidHttpClient client) {
        return client;
    }

    @Provides @Singleton
    IDownloader provideDownloader(IHttpClient client, ILog log) {
        return new HttpDownloader(client, log);
    }

    @Provides
    com.torsara.player.service.download.IDownloadService providePlayerDownloadService(DownloadService service) {
        return service;
    }

    @Provides
    com.torsara.sdk.interfaces.IDownloadService provideSdkDownloadService(DownloadService service) {
        return service;
    }

    @Provides
    IResourceCache provideResourceCache(DbResourceCache cache) {
        return cache;
    }

    @Provides
    INetworkProvider provideNetworkProvider(DesktopNetworkProvider provider) {
        return provider;
    }

    @Provides
    INetworkChecker provideNetworkChecker(DesktopNetworkChecker checker) {
        return checker;
    }

    /** Memory and reboot as on the desktop: the reboot restarts the player (a stand-in). */
    @Provides
    ISystemUtility provideSystemUtility(DesktopSystemUtility utility) {
        return utility;
    }

    /** The Wi-Fi access point setup of the Edu devices: the desktop's stand-in. */
    @Provides @Singleton
    IWifiSetup provideWifiSetup() {
        return new DesktopWifiSetup();
    }

    /** The TV control: the desktop's stand-in. */
    @Provides
    ITvController provideTvController(TvController controller) {
        return controller;
    }

    @Provides @Singleton
    IDynamicClassLoader provideDynamicClassLoader(ILog log) {
        return new AndroidDynamicClassLoader(_activity, log);
    }

    // Player services behind their interfaces.
    // -------------------------------------------------------------------------
    @Provides
    IMetricProvider provideMetricProvider(MetricProvider provider) {
        return provider;
    }

    @Provides @Singleton
    IRestClient provideRestClient(ObjectMapper mapper, ILog log) {
        return new RestClient(mapper, log);
    }

    @Provides @Singleton
    IChannelFactory provideChannelFactory(Configuration config) {
        return new RabbitChannelFactory(new RabbitExchangeConfig(config));
    }

    @Provides
    IMessageSender provideMessageSender(MessageSender sender) {
        return sender;
    }

    @Provides
    IIncomingConnection provideIncomingConnection(IncomingConnection connection) {
        return connection;
    }

    @Provides
    IAppLoader provideAppLoader(AppLoader loader) {
        return loader;
    }

    /**
     * One loader for the application and CommandConsumer, so the one that the application loaded
     * with the preferences is the one that "reloadschedule" reloads.
     */
    @Provides @Singleton
    IScheduleLoader provideScheduleLoader(ScheduleLoader loader) {
        return loader;
    }

    @Provides
    IDbSocialCache provideDbSocialCache(CacheService cache) {
        return cache;
    }

    @Provides
    ISocialProvider provideSocialProvider(SocialService service) {
        return service;
    }

    @Provides
    INotificationPublisher provideNotificationPublisher(NotificationPublisher publisher) {
        return publisher;
    }

    @Provides
    IAdProvider provideAdProvider(AdProvider provider) {
        return provider;
    }

    /** The player's own strings, in the schedule's language. */
    @Provides @Singleton
    ILocalizer provideLocalizer(Settings settings, ObjectMapper mapper, ILog log) {
        return new Localizer(new InternalFileHandleResolver(), mapper, log, TorsaraApplication.getLanguage(settings));
    }
}
