package com.torsara.player.hosting.launcher.data;

/**
 * Steps of loading an app package, in order.
 */
public enum AppLoadState {
    INITIAL,
    PACKAGE_DOWNLOADED,
    PACKAGE_UNPACKED,
    COMPLETE
}
