package com.torsara.utilities.messaging;

/**
 * The settings of the connection to the message broker and the exchange used on it.
 */
public interface IExchangeConfig {
    String getName();

    String getHost();

    String getUserName();

    String getPassword();

    int getPort();

    /** Requested heartbeat in seconds. */
    int getHeartbeat();

    /** Connection timeout in milliseconds. */
    int getTimeout();

    boolean useSsl();
}
