package com.torsara.player.html;

/**
 * STAND-IN for the desktop web engine's core (a native off-screen HTML renderer that no registry
 * serves). It renders nothing; it only lets the desktop web views run.
 */
public class WebCore {

    /** Pumps the engine once a frame; the stand-in has nothing to pump. */
    public void update() {
    }

    public void shutdown() {
    }
}
