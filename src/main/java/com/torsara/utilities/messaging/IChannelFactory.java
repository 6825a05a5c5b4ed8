package com.torsara.utilities.messaging;

/**
 * Opens channels and queue subscriptions on the broker.
 */
public interface IChannelFactory {
    IChannel createChannel() throws MessagingException;

    /**
     * Declares the queue and starts consuming from it on a new channel.
     */
    IQueueSubscription createSubscription(IMessageQueue queue, boolean autoAck) throws MessagingException;
}
