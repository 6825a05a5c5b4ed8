package com.torsara.sdk.hosting;

/**
 * Life cycle state of a hosted app, as reported to and tracked by the launcher.
 */
public enum AppState {
    Unknown,
    Loaded,
    Ready,
    RoundFinished,
    Finished,
    Error
}
