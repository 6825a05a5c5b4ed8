/*
 * Mutable holder for one event message, filled by Jackson from JSON in EventConsumer and read by
 * EventService to route the data to an app's listener.
 */
package com.torsara.player.events;

public class Event
{
    private String _appId;

    private String _routingKey;

    private String _data;

    public String getAppId()
    {
        return _appId;
    }

    public void setAppId(final String appId)
    {
        _appId = appId;
    }

    public String getRoutingKey()
    {
        return _routingKey;
    }

    public void setRoutingKey(final String routingKey)
    {
        _routingKey = routingKey;
    }

    public String getData()
    {
        return _data;
    }

    public void setData(final String data)
    {
        _data = data;
    }
}
