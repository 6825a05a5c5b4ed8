/*
 * Receives event messages and hands them to EventService. initialize starts a thread that adds a
 * server routing key built from the edu id and binds the incoming connection. It then signals
 * EventService, which releases provider connects waiting on that signal. post decodes each message
 * body as JSON into an Event and forwards it, returning false when it cannot.
 */
package com.torsara.player.events;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.consumer.MessageConsumer;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.messaging.IMessage;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EventConsumer extends MessageConsumer
{
    private final EventService _eventService;
    private final ObjectMapper _objectMapper;
    private final Settings _settings;

    @Inject
    public EventConsumer(final EventService eventService,
                         final ObjectMapper objectMapper,
                         final Settings settings,
                         final ILog log)
    {
        super("EventConsumer");
        _eventService = eventService;
        _objectMapper = objectMapper;
        _settings = settings;
        _log = log.getSubLog(this);
    }

    public void initialize()
    {
        _log.debug("Registering consumer to listen for event messages.");

        // Bind on a separate thread, then let the event service know the consumer is bound.
        Thread registerConsumerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The service is signalled only after binding, so connect requests waiting on its
                // latch never go out before this consumer can receive events.
                registerConsumer();
                _eventService.onConsumerBound();
            }
        });

        registerConsumerThread.start();
    }

    private void registerConsumer()
    {
        // Synchronized because registration runs on its own thread, not the caller's.
        synchronized (_routingKeys)
        {
            _routingKeys.add(String.format("Events.%s.Server", _settings.getEduId()));
        }

        _incomingConnection.bind(this, true);
    }

    @Override
    public boolean post(IMessage msg)
    {
        String json = bytesToString(msg.getBody());
        _log.verbose("Received event message.");

        try
        {
            Event event = _objectMapper.readValue(json, Event.class);
            // Jackson returns null for a body that is the JSON literal null. That case and any
            // parse or dispatch failure end in false.
            if (event != null)
            {
                _eventService.onNewEvent(event);
                return true;
            }

            _log.error("Event message was null, cannot process.");
        }
        catch (Exception e)
        {
            _log.exception(e, "post");
        }

        return false;
    }

    @Override
    public boolean checkHealth()
    {
        return true;
    }
}
