/*
 * Bridges one hosted app's status callbacks to the launcher. It posts an AppStateChangedEvent
 * carrying its fixed id on the Otto bus for Ready, Error, Finished and RoundFinished, and forwards
 * show requests to AppLauncher tagged with that same id.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.squareup.otto.Bus;

/**
 * Listens for app state changes and publishes them over the bus
 */

public class AppStatusListener implements IAppStatusListener {
    private final Bus _bus;
    private final AppLauncher _launcher;
    private final String _id;

    public AppStatusListener(Bus bus, AppLauncher launcher, String id) {
        _bus = bus;
        _launcher = launcher;
        _id = id;
        // Registers with the bus inside the constructor, so the listener is subscribed as soon as
        // it is created.
        _bus.register(this);
    }

    @Override
    public void onStateChanged(AppState state) {

        switch(state) {
            case Ready:
            case Error:
            case Finished:
            case RoundFinished:
                _bus.post(new AppStateChangedEvent(_id, state));
                break;
            default:
                // Other states are not published
                break;
        }
    }

    @Override
    public boolean requestShow() {
        // Returns the launcher's answer for this app's id, so the hosted app never passes its own
        // id.
        return _launcher.requestShow(_id);
    }

    @Override
    public boolean requestShow(String feedId) {
        return _launcher.requestShow(_id, feedId);
    }
}
