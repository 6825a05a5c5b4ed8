/*
 * Callbacks through which Wi-Fi setup progress is reported, covering AP, phone-detection and
 * connection outcomes.
 */
package com.torsara.player.setup;

public interface IWifiSetupListener {
    void onWifiSetup();

    void onAPEnabled(String wifiName);
    void onAPFailed();

    void onPhoneDetected();
    void onPhoneFailure();

    void onConnecting();
    void onConnected();
    void onNoConnection(String wifiName);
}
