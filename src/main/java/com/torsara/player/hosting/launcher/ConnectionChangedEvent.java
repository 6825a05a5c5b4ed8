package com.torsara.player.hosting.launcher;

import com.torsara.player.util.network.ConnectionStatus;

/**
 * This event is generated in case when internet connection is changed.
 **/
public class ConnectionChangedEvent {
    private final ConnectionStatus _connectionStatus;

    public ConnectionChangedEvent(ConnectionStatus connectionStatus) {
        _connectionStatus = connectionStatus;
    }

    public ConnectionStatus getConnection() {
        return _connectionStatus;
    }

    public boolean isOnline() {
        // Only OK counts as online. Every other status, including null, reads as offline.
        return _connectionStatus == ConnectionStatus.OK;
    }

}
