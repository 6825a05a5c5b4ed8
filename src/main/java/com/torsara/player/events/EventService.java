/*
 * Keeps one event provider per app id and routes each incoming Event to its app's provider, which
 * passes the routing key and data to the app's listener. A one-shot latch, released when the
 * consumer reports it is bound, gates the REST connect each provider makes. Connects issued
 * earlier wait on their own threads, and later ones proceed at once.
 */
package com.torsara.player.events;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.sdk.interfaces.IEventProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EventService
{
    private final IRestClient _restClient;

    private final EndpointProvider _endpointProvider;

    private final Settings _settings;

    private final ILog _log;

    /**
     * Keyed by app id, with at most one provider per id, created lazily by getEventProvider.
     */
    private final Map<String, EventProvider> _eventProviders;

    /**
     * Has a count of one, so a single onConsumerBound call opens it for good, and further calls
     * have no effect.
     */
    private final CountDownLatch _consumerLatch;

    @Inject
    public EventService(final IRestClient restClient,
                        final EndpointProvider endpointProvider,
                        final Settings settings,
                        final ILog log)
    {
        _restClient = restClient;
        _endpointProvider = endpointProvider;
        _settings = settings;
        _log = log.getSubLog(this);

        _eventProviders = new HashMap<>();
        _consumerLatch = new CountDownLatch(1);
    }

    public synchronized IEventProvider getEventProvider(String appId)
    {
        // Get-or-create under the service lock, so two callers asking for the same app id receive
        // the same provider.
        EventProvider eventProvider = _eventProviders.get(appId);

        if (eventProvider == null)
        {
            eventProvider = new EventProvider(appId);
            _eventProviders.put(appId, eventProvider);
        }

        return eventProvider;
    }

    public synchronized void removeEventProvider(String appId)
    {
        _eventProviders.remove(appId);
    }

    public synchronized void onNewEvent(Event event)
    {
        // Events for an app with no provider, or whose provider was removed, are dropped silently.
        EventProvider eventProvider = _eventProviders.get(event.getAppId());

        if(eventProvider != null)
        {
            eventProvider.onEvent(event.getRoutingKey(), event.getData());
        }
    }

    public void onConsumerBound()
    {
        _consumerLatch.countDown();
    }

    private class EventProvider implements IEventProvider
    {
        private final String _appId;

        /**
         * Volatile because connect sets it on the caller's thread while onEvent reads it from
         * another.
         */
        private volatile IEventListener _eventListener;

        private EventProvider(final String appId)
        {
            _appId = appId;
        }

        @Override
        public void connect(IEventListener eventListener)
        {
            // The listener is stored before waiting, so events can already reach it while the
            // connect request is still blocked on the latch.
            _eventListener = eventListener;

            Thread connectThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Don't connect until the event consumer is bound.
                    try
                    {
                        _consumerLatch.await();
                    }
                    catch (InterruptedException ignored) {}

                    connect();
                }
            });

            connectThread.start();
        }

        private void connect()
        {
            Map<String,String> params = new HashMap<>();
            params.put("token", _settings.getEduToken());
            params.put("appid", _appId);

            try
            {
                // The response body is not used, and failures are only logged, with no retry.
                _restClient.get(_endpointProvider.getConnectEndpoint(), String.class, params);
            }
            catch (RestClientException e)
            {
                _log.exception(e, "connect");
            }
        }

        public void onEvent(String routingKey, String data)
        {
            if (_eventListener != null)
            {
                _eventListener.onEvent(routingKey, data);
            }
        }
    }
}
