package com.torsara.apps.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.torsara.player.util.timer.task.ImpressionTimer;

import java.util.concurrent.Executors;

/**
 * Desktop start of a TestBase run: the argument names the TestBase class (default
 * com.torsara.apps.example.ExampleSetup). It builds the services and the launcher, runs the game
 * host in a window, and once the host is created loads the schedule and takes the test keys. The
 * player's impression timer runs as in the player, so the launcher moves on between the apps of
 * the schedule.
 */
public class DesktopTestStart {
    public static void main(String[] args) throws Exception {
        String className = args.length > 0 ? args[0] : "com.torsara.apps.example.ExampleSetup";
        final TestBase test = (TestBase) Class.forName(className).newInstance();
        test.createServices();
        test.setup();

        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = className.substring(className.lastIndexOf('.') + 1);
        config.width = 1280;
        config.height = 720;
        new LwjglApplication(test.getHost(), config);
        // Runnables run on the render thread after the host's create().
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                test.loadSchedule();
                test.registerTestInputProcessor();
                ImpressionTimer impressions = new ImpressionTimer(test._config, test._bus, test._log);
                Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(impressions.getTask(),
                        impressions.getDelay(), impressions.getInterval(), impressions.getIntervalUnit());
            }
        });
    }
}
