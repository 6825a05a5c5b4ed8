package com.torsara.player;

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

import dagger.ObjectGraph;

/**
 * The desktop player's start: builds the Dagger graph, sets the application up, and runs GameHost
 * in a window sized by DisplaySettings, with InputHandler's window keys. A ShutdownEvent ends the
 * player; this start then launches it again in a new JVM, as a device restarts its player.
 */
public class DesktopLauncher {

    private final String[] _args;
    private final ILog _log;
    private volatile boolean _restart;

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
        graph.get(ITorsaraApplication.class).setup();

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

        final PlayerWindow window = new PlayerWindow(graph.get(GameHost.class), config);
        Gdx.input.setInputProcessor(new InputHandler(displaySettings));
        window.waitForExit();
        launcher.restartIfAsked();
        System.exit(0);
    }

    @Subscribe
    public void onShutdown(ShutdownEvent event) {
        _restart = true;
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
     */
    private static class PlayerWindow extends LwjglApplication {
        PlayerWindow(GameHost host, LwjglApplicationConfiguration config) {
            super(host, config);
        }

        void waitForExit() throws InterruptedException {
            mainLoopThread.join();
        }
    }
}
