package com.torsara.player;

import android.app.Activity;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.AndroidSqlConnectionFactory;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.hosting.AndroidDynamicClassLoader;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.SplashScreen;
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
        includes = { PlayerServicesModule.class, SharedDevicesModule.class },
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

    @Provides @Singleton
    IDynamicClassLoader provideDynamicClassLoader(ILog log) {
        return new AndroidDynamicClassLoader(_activity, log);
    }
}
