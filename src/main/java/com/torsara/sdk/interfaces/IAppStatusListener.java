package com.torsara.sdk.interfaces;

import com.torsara.sdk.hosting.AppState;

/**
 * Lets a hosted app report its state and ask to be shown.
 */
public interface IAppStatusListener {
    void onStateChanged(AppState state);

    /** Asks to be shown now; true when granted. */
    boolean requestShow();

    /** Asks to be shown for an item of the given feed; true when granted. */
    boolean requestShow(String feedId);
}
