package com.torsara.test.example;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.torsara.apps.example.SampleApp;
import com.torsara.test.DesktopTestContext;

/**
 * Desktop start of the app test harness: runs SampleApp with ExampleRun's test data and actions.
 */
public class DesktopExampleRun {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "ExampleRun";
        config.width = 1280;
        config.height = 720;
        new LwjglApplication(new ExampleRun(SampleApp.class, new DesktopTestContext()), config);
    }
}
