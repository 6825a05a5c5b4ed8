package com.torsara.utilities.messaging;

/**
 * A named queue on the broker.
 */
public interface IMessageQueue {
    String getName();

    /** Declares the queue on the broker if it does not exist yet. */
    void declare(IChannel channel) throws MessagingException;

    void bind(IChannel channel, String exchange, String routingKey) throws MessagingException;

    void unbind(IChannel channel, String exchange, String routingKey) throws MessagingException;
}
