package com.torsara.sdk.interfaces;

/**
 * Receives the app events sent to a hosted app.
 */
public interface IEventListener {
    void onEvent(String routingKey, String data);
}
