/*
 * Base for message consumers: it holds a name, a log that subclasses set, the injected bus and
 * incoming connection, and a list of routing keys. Subclasses add or remove keys while holding the
 * list's monitor, and getRoutingKeys and toString take the same lock to read it.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.service.IService;
import com.torsara.utilities.messaging.IMessage;
import com.squareup.otto.Bus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public abstract class MessageConsumer implements IService {

    @Inject protected Bus bus;

    @Inject protected IIncomingConnection _incomingConnection;

    private final String _name;
    protected ILog _log;
    protected final List<String> _routingKeys = new ArrayList<>();

    protected MessageConsumer(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * Handles a consumed message
     * @param message Message being consumed
     * @return True if the message was accepted, false if it was rejected
     */
    public abstract boolean post(IMessage message);

    public Collection<String> getRoutingKeys() {
        synchronized (_routingKeys) {
            // Returns a copy made under the lock, so callers can iterate it while subclasses keep
            // changing the original list.
            return new ArrayList<String>(_routingKeys);
        }
    }

    protected String bytesToString(byte[] deliveryBody) {

        // Stays null if decoding fails; that null is then written to the verbose log and returned
        // to the caller.
        String json = null;
        try {
            json = new String(deliveryBody, "UTF8");
        }
        catch (UnsupportedEncodingException e) {
            _log.error("Error while creating string from message delivery bytes.");
            _log.exception(e, "bytesToString");
        }

        _log.verbose("Received JSON message: " + json);

        return json;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Name: ").append(_name);
        builder.append(", Routing keys: ");

        synchronized (_routingKeys) {
            for (int i = 0; i < _routingKeys.size(); i++) {
                // Puts a comma before every key but the first, giving for example Name: Social,
                // Routing keys: a.New.Social, a.Delete.Social.
                if (i > 0) builder.append(", ");
                builder.append(_routingKeys.get(i));
            }
        }

        return builder.toString();
    }

}
