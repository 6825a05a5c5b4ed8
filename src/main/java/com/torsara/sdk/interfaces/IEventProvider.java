package com.torsara.sdk.interfaces;

/**
 * Connects a hosted app to its app events.
 */
public interface IEventProvider {
    void connect(IEventListener listener);
}
