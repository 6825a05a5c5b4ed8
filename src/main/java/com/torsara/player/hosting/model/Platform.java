package com.torsara.player.hosting.model;

/**
 * The platform the player runs on; chooses the app package kind.
 */
public enum Platform {
    Android,
    Desktop
}
