/*
 * Adapts an amqp-client Channel to IChannel; other classes in the package unwrap it through of()
 * for queue operations and consuming.
 */
package com.torsara.utilities.messaging;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * An IChannel over an amqp-client Channel.
 */
class RabbitChannel implements IChannel {
    private final Channel _channel;

    RabbitChannel(final Channel channel) {
        _channel = channel;
    }

    static Channel of(final IChannel channel) {
        // Throws ClassCastException for any IChannel that is not a RabbitChannel.
        return ((RabbitChannel) channel)._channel;
    }

    @Override
    public void publish(final String exchange, final String routingKey, final byte[] body, final Map<String, Object> headers) throws MessagingException {
        // Null headers send the message with no properties; otherwise only the headers are set.
        final AMQP.BasicProperties properties = headers == null ? null : new AMQP.BasicProperties.Builder().headers(headers).build();
        try {
            _channel.basicPublish(exchange, routingKey, properties, body);
        } catch (IOException | RuntimeException e) {
            throw new MessagingException(String.format("Could not publish to %s with %s", exchange, routingKey), e);
        }
    }

    @Override
    public void dispose() {
        try {
            // A channel already closed, such as by the broker, is skipped, and close failures are
            // swallowed so dispose never throws.
            if (_channel.isOpen()) {
                _channel.close();
            }
        } catch (IOException | TimeoutException | RuntimeException ignored) {
            // The channel is gone either way.
        }
    }
}
