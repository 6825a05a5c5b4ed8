/*
 * Carries one app state change over the bus. The app is identified either by its schedule id
 * (optionally with extra info text) or by the HostedGame itself. Fields not set by the chosen
 * constructor stay null, and the id and state can be replaced later through setters.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;

/**
 * AppStateChangedEvent is fired in case when app change state.
 */
public class AppStateChangedEvent {
    private String _id;
    private AppState _state;
    private String _info;
    private HostedGame _game;


    /**
     * This constructor leaves id and info null, so toString shows the id as null and the info as
     * "none".
     */
    public AppStateChangedEvent(HostedGame game, AppState state) {
        _game = game;
        _state = state;
    }

    public AppStateChangedEvent(String id, AppState state) {
        this(id, state, null);
    }

    public AppStateChangedEvent(String id, AppState state, String info) {
        _id = id;
        _state = state;
        _info = info;
    }

    public String getId()  {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public AppState getState()  {
        return _state;
    }

    public void setState(AppState state) {
        _state = state;
    }

    public String getInfo() {
        return _info;
    }

    public HostedGame getGame() { return _game; }

    @Override
    public String toString() {
        return String.format("App id: %s, App state: %s, Additional info: %s", _id, _state.toString(), _info != null ? _info : "none");
    }
}
