/*
 * Turns amqp-client's push consumer into pull: broker callbacks on the client's thread add
 * deliveries to a local queue, and getNext takes them on the caller's thread. A shared sentinel
 * marks the end of consumption and is turned into a MessagingException. The subscription owns its
 * channel, closing it when construction fails or on dispose.
 */
package com.torsara.utilities.messaging;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumes a queue into a local blocking queue that getNext() takes from.
 */
class RabbitQueueSubscription implements IQueueSubscription {
    /** Put on the local queue when the broker cancels the consumer or closes its channel. */
    private static final IMessage CANCELLED = new Delivery(0, null, new byte[0]);

    /**
     * The one wrapped channel is used to declare the queue and returned by getChannel for binding.
     */
    private final RabbitChannel _channel;
    /**
     * Unbounded, so add in a callback never blocks the client's delivery thread.
     */
    private final BlockingQueue<IMessage> _deliveries = new LinkedBlockingQueue<>();

    RabbitQueueSubscription(final Channel channel, final IMessageQueue queue, final boolean autoAck) throws MessagingException {
        _channel = new RabbitChannel(channel);
        try {
            // Declared before consuming so the queue exists when basicConsume names it.
            queue.declare(_channel);
            // With autoAck false the broker holds each message as unacknowledged until it is
            // acknowledged by its tag on this same channel.
            channel.basicConsume(queue.getName(), autoAck, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(final String consumerTag, final Envelope envelope, final AMQP.BasicProperties properties, final byte[] body) {
                    // Keeps the tag needed for acknowledgement, the routing key and the body array
                    // as received.
                    _deliveries.add(new Delivery(envelope.getDeliveryTag(), envelope.getRoutingKey(), body));
                }

                @Override
                public void handleCancel(final String consumerTag) {
                    _deliveries.add(CANCELLED);
                }

                @Override
                public void handleShutdownSignal(final String consumerTag, final ShutdownSignalException signal) {
                    // A lost connection recovers by itself; a channel closed by a broker error
                    // does not, so the consumer ends.
                    if (!signal.isHardError() && !signal.isInitiatedByApplication()) {
                        _deliveries.add(CANCELLED);
                    }
                }
            });
        } catch (MessagingException e) {
            // Declare already gives a MessagingException, so it is rethrown unchanged after
            // closing the channel.
            _channel.dispose();
            throw e;
        } catch (IOException | RuntimeException e) {
            _channel.dispose();
            throw new MessagingException("Could not consume from queue " + queue.getName(), e);
        }
    }

    @Override
    public IMessage getNext() throws InterruptedException, MessagingException {
        // Blocks with no timeout; an interrupt ends it with InterruptedException.
        final IMessage message = _deliveries.take();
        // Identity check against the sentinel. The sentinel is consumed by this call, so a later
        // getNext blocks again unless more arrives.
        if (message == CANCELLED) {
            throw new MessagingException("The broker cancelled the consumer or closed its channel.");
        }
        return message;
    }

    @Override
    public IChannel getChannel() {
        return _channel;
    }

    @Override
    public void dispose() {
        _channel.dispose();
    }

    private static class Delivery implements IMessage {
        private final long _tag;
        private final String _routingKey;
        private final byte[] _body;

        Delivery(final long tag, final String routingKey, final byte[] body) {
            _tag = tag;
            _routingKey = routingKey;
            _body = body;
        }

        @Override
        public byte[] getBody() {
            return _body;
        }

        @Override
        public long getBodySize() {
            // The sentinel's body is empty, so its size is 0.
            return _body.length;
        }

        @Override
        public long getTag() {
            return _tag;
        }

        @Override
        public String getRoutingKey() {
            return _routingKey;
        }
    }
}
