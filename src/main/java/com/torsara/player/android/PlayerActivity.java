package com.torsara.player.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.torsara.player.AndroidPlayerModule;
import com.torsara.player.TorsaraApplication;
import com.torsara.player.hosting.GameHost;

import dagger.ObjectGraph;

/**
 * The Android player's start: builds the Dagger graph with the Android bindings, runs GameHost in
 * libGDX's Android view and sets the application up. A ShutdownEvent ends the Activity
 * (Gdx.app.exit()); the device starts the player again.
 */
public class PlayerActivity extends AndroidApplication {
    private ObjectGraph _graph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TorsaraApplication application = new TorsaraApplication();
        _graph = ObjectGraph.create(new AndroidPlayerModule(application, this));
        _graph.inject(application);
        // Gdx.files and Gdx.app exist from here on; GameHost waits for setup() before it renders.
        initialize(_graph.get(GameHost.class), new AndroidApplicationConfiguration());
        application.setup();
    }

    public ObjectGraph getGraph() {
        return _graph;
    }
}
