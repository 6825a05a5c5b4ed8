/*
 * Declares, binds and unbinds one named queue through the amqp-client channel inside a
 * RabbitChannel, turning I/O and runtime failures into MessagingException with the queue name and
 * exchange details.
 */
package com.torsara.utilities.messaging;

import java.io.IOException;

/**
 * A durable, non-exclusive queue, so it and its bindings outlive a dropped connection.
 */
public class MessageQueue implements IMessageQueue {
    private final String _name;
    private final boolean _autoDelete;

    /**
     * @param autoDelete whether the broker deletes the queue when its last consumer leaves.
     */
    public MessageQueue(final String name, final boolean autoDelete) {
        _name = name;
        _autoDelete = autoDelete;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void declare(final IChannel channel) throws MessagingException {
        try {
            // Durable, not exclusive, auto-delete as given, no arguments. RabbitChannel.of casts,
            // so any other IChannel fails with ClassCastException, reported here as a
            // MessagingException.
            RabbitChannel.of(channel).queueDeclare(_name, true, false, _autoDelete, null);
        } catch (IOException | RuntimeException e) {
            throw new MessagingException("Could not declare queue " + _name, e);
        }
    }

    @Override
    public void bind(final IChannel channel, final String exchange, final String routingKey) throws MessagingException {
        try {
            // The routing key can be a pattern when the exchange is a topic exchange, as
            // RabbitChannelFactory declares it.
            RabbitChannel.of(channel).queueBind(_name, exchange, routingKey);
        } catch (IOException | RuntimeException e) {
            throw new MessagingException(String.format("Could not bind %s to %s with %s", _name, exchange, routingKey), e);
        }
    }

    @Override
    public void unbind(final IChannel channel, final String exchange, final String routingKey) throws MessagingException {
        try {
            // Removes only the binding with this exact exchange and routing key.
            RabbitChannel.of(channel).queueUnbind(_name, exchange, routingKey);
        } catch (IOException | RuntimeException e) {
            throw new MessagingException(String.format("Could not unbind %s from %s with %s", _name, exchange, routingKey), e);
        }
    }
}
