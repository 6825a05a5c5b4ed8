package com.torsara.player;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.input.InputHandler;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.util.settings.Settings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import dagger.ObjectGraph;

/**
 * The desktop player's start: builds the Dagger graph, sets the application up, and runs GameHost
 * in a window sized by DisplaySettings, with InputHandler's window keys. A ShutdownEvent ends the
 * player; this start then launches it again in a new JVM, as a device restarts its player.
 */
public class DesktopLauncher {

    private final String[] _args;
    private final ILog _log;
    /** How long a render thread may take to end the window once a shutdown was asked. */
    private static final long EXIT_GRACE_MS = 10000;

    private volatile boolean _restart;
    private volatile long _shutdownTime;

    private DesktopLauncher(String[] args, ILog log) {
        _args = args;
        _log = log.getSubLog(this);
    }

    public static void main(String[] args) throws InterruptedException {
        // The application's paths and the database live under libGDX's external storage path,
        // which they read before the window exists.
        Gdx.files = new LwjglFiles();

        final TorsaraApplication application = new TorsaraApplication();
        final ObjectGraph graph = ObjectGraph.create(new DesktopPlayerModule(application));
        graph.inject(application);
        final DesktopLauncher launcher = new DesktopLauncher(args, graph.get(ILog.class));
        graph.get(Bus.class).register(launcher);

        final Settings settings = graph.get(Settings.class);
        final DisplaySettings displaySettings = new DisplaySettings(settings,
                TorsaraApplication.isLandscape(settings), graph.get(ILog.class));
        final LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "Torsara Player";
        config.width = displaySettings.getWidth();
        config.height = displaySettings.getHeight();
        config.fullscreen = displaySettings.getFullScreen();
        // The player's own threads would keep the JVM alive: main ends it once the window closed.
        config.forceExit = false;

        // The window comes first, as on Android: GameHost posts the switches of apps through
        // Gdx.app, which the window sets; its create() runs once setup() has run.
        final PlayerWindow window = new PlayerWindow(graph.get(GameHost.class), config);
        Gdx.input.setInputProcessor(new InputHandler(displaySettings));
        graph.get(ITorsaraApplication.class).setup();
        window.startHost();
        window.waitForExit(launcher);
        launcher.restartIfAsked();
        System.exit(0);
    }

    @Subscribe
    public void onShutdown(ShutdownEvent event) {
        _restart = true;
        _shutdownTime = System.currentTimeMillis();
    }

    private void restartIfAsked() {
        if (!_restart)
            return;
        final List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(DesktopLauncher.class.getName());
        command.addAll(Arrays.asList(_args));
        _log.info("Restarting the player.");
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            _log.exception(e, "restart");
        }
    }

    /**
     * The window; its render loop runs on its own thread until Gdx.app.exit() or the window closes.
     * GameHost's create() waits for startHost().
     */
    private static class PlayerWindow extends LwjglApplication {
        private final CountDownLatch _started;

        PlayerWindow(GameHost host, LwjglApplicationConfiguration config) {
            this(host, new CountDownLatch(1), config);
        }

        private PlayerWindow(final GameHost host, final CountDownLatch started, LwjglApplicationConfiguration config) {
            super(new ApplicationListener() {
                @Override public void create() {
                    try {
                        started.await();
                    } catch (InterruptedException ignored) { }
                    host.create();
                }
                @Override public void resize(int width, int height) { host.resize(width, height); }
                @Override public void render() { host.render(); }
                @Override public void pause() { host.pause(); }
                @Override public void resume() { host.resume(); }
                @Override public void dispose() { host.dispose(); }
            }, config);
            _started = started;
        }

        void startHost() {
            _started.countDown();
        }

        /**
         * A frozen render thread (GameHost's watchdog then asks for the restart) never ends the
         * window, so after a shutdown it gets EXIT_GRACE_MS.
         */
        void waitForExit(DesktopLauncher launcher) throws InterruptedException {
            while (mainLoopThread.isAlive() && (launcher._shutdownTime == 0
                    || System.currentTimeMillis() - launcher._shutdownTime < EXIT_GRACE_MS)) {
                mainLoopThread.join(1000);
            }
        }
    }
}
