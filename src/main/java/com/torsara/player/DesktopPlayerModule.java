package com.torsara.player;

import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.hosting.DesktopDynamicClassLoader;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.video.DesktopVideoPlayer;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.File;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The desktop player's Dagger graph: the shared application, bus, mapper and log, and the desktop
 * implementation of every interface that the player's classes ask for. The classes with an
 * {@code @Inject} constructor bind themselves; this module binds their interfaces to them. The
 * bindings that the players share come from {@link PlayerServicesModule}.
 */
@Module(injects = { TorsaraApplication.class, ITorsaraApplication.class, GameHost.class, Settings.class, ILog.class, Bus.class },
        includes = { PlayerServicesModule.class, SharedDevicesModule.class },
        library = true)
public class DesktopPlayerModule implements IPlayerModule {

    private final ITorsaraApplication _application;

    public DesktopPlayerModule(ITorsaraApplication application) {
        _application = application;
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
        return Platform.Desktop;
    }

    /** isDesktop, the only plain Boolean of the graph (Settings). */
    @Provides
    Boolean provideIsDesktop() {
        return Boolean.TRUE;
    }

    // Desktop bindings.
    // -------------------------------------------------------------------------
    @Provides @Singleton
    ISqlConnectionFactory provideSqlConnectionFactory(ILog log) {
        // The factory creates the folder when it opens the file.
        final File folder = new File(new LwjglFiles().getExternalStoragePath(), TorsaraApplication.ROOT_FOLDER);
        return new JdbcSqlConnectionFactory(new File(folder, "player.db").getPath(), log);
    }

    @Provides @Singleton
    DesktopVideoPlayer provideDesktopVideoPlayer() {
        return new DesktopVideoPlayer();
    }

    @Provides
    IVideoRenderer provideVideoRenderer(DesktopVideoPlayer player) {
        return player;
    }

    @Provides
    IVideoPlayer provideVideoPlayer(DesktopVideoPlayer player) {
        return player;
    }

    @Provides @Singleton
    IDynamicClassLoader provideDynamicClassLoader(DesktopDynamicClassLoader classLoader) {
        return classLoader;
    }
}
