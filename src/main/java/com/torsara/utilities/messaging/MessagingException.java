package com.torsara.utilities.messaging;

/**
 * A failure of the messaging connection, channel or queue.
 */
public class MessagingException extends Exception {

    public MessagingException(final String message) {
        super(message);
    }

    public MessagingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
