package com.torsara.player.hosting.model;

/**
 * How strictly social items with profanity are held back; the names are the server's.
 */
public enum ProfanityFilterLevel {
    None,
    Medium,
    Strict
}
