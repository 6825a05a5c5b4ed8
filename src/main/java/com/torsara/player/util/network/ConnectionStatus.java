/*
 * Outcome of a connection check with a reason; constants are shared, so setReason overwrites the
 * reason everyone sees.
 */
package com.torsara.player.util.network;

public enum ConnectionStatus {
    OK,
    NO_INTERNET,
    BAD_SSL,
    UNKNOWN;

    private String _reason;

    public ConnectionStatus setReason(String reason) {
        _reason = reason;
        return this;
    }

    public String getReason() {
        return _reason;
    }
}
