package com.torsara.player;

import android.app.Activity;

import com.torsara.common.logging.ILog;
import com.torsara.player.advertisement.ITvController;
import com.torsara.player.advertisement.TvController;
import com.torsara.player.database.AndroidSqlConnectionFactory;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.hosting.AndroidDynamicClassLoader;
import com.torsara.player.hosting.DesktopNetworkProvider;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.INetworkProvider;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.IHttpClient;
import com.torsara.player.setup.DesktopWifiSetup;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.util.DesktopSystemUtility;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.network.DesktopNetworkChecker;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.video.AndroidVideoRenderer;
import com.torsara.sdk.interfaces.IVideoPlayer;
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
 * too; the player services are bound as on the desktop, by {@link PlayerServicesModule}.
 */
@Module(injects = { TorsaraApplication.class, GameHost.class, Settings.class, SplashScreen.class },
        includes = PlayerServicesModule.class,
        library = true)
public class AndroidPlayerModule implements IPlayerModule {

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

    /** isDesktop, the only plain Boolean of the graph (Settings). */
    @Provides
    Boolean provideIsDesktop() {
        return Boolean.FALSE;
    }

    // Android bindings.
    // -------------------------------------------------------------------------
    @Provides @Singleton
    ISqlConnectionFactory provideSqlConnectionFactory(ILog log) {
        return new AndroidSqlConnectionFactory(_activity.getDatabasePath("player.db"), log);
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

    @Provides
    IHttpClient provideHttpClient(AndroidHttpClient client) {
        return client;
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
}
