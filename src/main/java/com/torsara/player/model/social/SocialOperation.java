package com.torsara.player.model.social;

/**
 * What saving or removing a social item did to a feed.
 */
public enum SocialOperation {
    None,
    Insert,
    Update,
    Delete
}
