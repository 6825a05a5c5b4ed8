package com.torsara.player.setup;

/**
 * Stand-in for the Wi-Fi access point setup of the Edu devices: a desktop has its own network,
 * so the setup counts as finished and connected and never needs a reset.
 */
public class DesktopWifiSetup implements IWifiSetup {

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void start(IWifiSetupListener listener) {
    }

    @Override
    public void resetWifi(boolean reset) {
    }

    @Override
    public boolean isWifiResetRequired() {
        return false;
    }
}
