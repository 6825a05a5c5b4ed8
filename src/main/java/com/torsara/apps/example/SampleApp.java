/*
 * Hosted app, version 1, whose create shows a SampleScreen built with the color red.
 */
package com.torsara.apps.example;

import com.badlogic.gdx.graphics.Color;
import com.torsara.sdk.hosting.HostedGame;

public class SampleApp extends HostedGame {
    @Override
    public void create() {
        setScreen(new SampleScreen(Color.RED));
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
