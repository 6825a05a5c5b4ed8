/*
 * Holds the runtime side of one scheduled app: its last reported AppState, which starts as
 * Unknown, and the HostedGame object it runs, which is null until setApp is called.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;

/**
 * This class contains information about instance of the app.
 */
public class AppInstance {
    private AppState _state = AppState.Unknown;
    private HostedGame _app;

    public AppState getState()  {
        return _state;
    }

    public void setState(AppState state) {
        _state = state;
    }

    public HostedGame getApp()  {
        return _app;
    }

    public void setApp(HostedGame app) {
        _app = app;
    }
}
