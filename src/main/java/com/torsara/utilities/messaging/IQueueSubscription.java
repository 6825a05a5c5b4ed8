package com.torsara.utilities.messaging;

/**
 * A running consumer of one queue.
 */
public interface IQueueSubscription {

    /**
     * Blocks until the next message arrives. An interrupt ends the wait; a consumer that the
     * broker cancelled or whose channel it closed gives a MessagingException.
     */
    IMessage getNext() throws InterruptedException, MessagingException;

    /** The channel the subscription consumes on, also used to bind and unbind its queue. */
    IChannel getChannel();

    void dispose();
}
