/*
 * Contract for a Wi-Fi setup process: status queries, a listener-driven start and a reset flag.
 */
package com.torsara.player.setup;

public interface IWifiSetup {
    String RESET_WIFI = "wifi.Reset";

    boolean isRunning();

    boolean isFinished();

    boolean isConnected();

    void start(final IWifiSetupListener listener);

    void resetWifi(boolean reset);

    boolean isWifiResetRequired();
}
