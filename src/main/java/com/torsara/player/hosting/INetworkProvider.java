/*
 * Declares one method that returns a MAC address as a string.
 */
package com.torsara.player.hosting;

public interface INetworkProvider {
    String getMacAddress();
}
