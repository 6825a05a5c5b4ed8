package com.torsara.test;

/**
 * One app event of the test data: what the player hands to IEventListener.onEvent.
 */
public class EventData {
    private final String _routingKey;
    private final String _data;

    public EventData(String routingKey, String data) {
        _routingKey = routingKey;
        _data = data;
    }

    public String getRoutingKey() {
        return _routingKey;
    }

    public String getData() {
        return _data;
    }
}
