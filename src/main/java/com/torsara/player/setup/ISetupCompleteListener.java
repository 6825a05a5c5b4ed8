package com.torsara.player.setup;

/**
 * Told when the device setup (activation) has finished.
 */
public interface ISetupCompleteListener {
    void onSetupComplete();
}
