package com.torsara.player.html;

/**
 * STAND-IN for the desktop web engine's session (cookies and cache shared by its views). It holds
 * nothing.
 */
public class WebSession {

    public WebSession(WebCore core) {
    }
}
