package com.torsara.utilities.messaging;

/**
 * A message delivered from a queue.
 */
public interface IMessage {
    byte[] getBody();

    long getBodySize();

    /** The delivery tag of the message on its channel. */
    long getTag();

    String getRoutingKey();
}
