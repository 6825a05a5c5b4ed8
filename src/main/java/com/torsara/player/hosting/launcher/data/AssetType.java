package com.torsara.player.hosting.launcher.data;

/**
 * Kind of value an app asset holds.
 */
public enum AssetType {
    String,
    Image,
    Color
}
