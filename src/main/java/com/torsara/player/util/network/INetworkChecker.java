/*
 * Starts and stops network checking and reports a ConnectionStatus.
 */
package com.torsara.player.util.network;

public interface INetworkChecker {
    void startNetworkCheck();
    void stopNetworkCheck();

    ConnectionStatus getStatus();
}
