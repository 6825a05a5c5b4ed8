package com.torsara.utilities.messaging;

import java.util.Map;

/**
 * A channel on the broker connection.
 */
public interface IChannel {

    /**
     * Publishes a message to an exchange. The headers may be null.
     */
    void publish(String exchange, String routingKey, byte[] body, Map<String, Object> headers) throws MessagingException;

    /** Closes the channel. */
    void dispose();
}
