package com.torsara.player.html;

import java.util.Arrays;

/**
 * STAND-IN for the desktop web engine's off-screen view. Its pixels are a blank page, opaque
 * white as a browser's blank page is, in a BGRA buffer of width*height*4 bytes; it draws no HTML
 * and runs no script, and a page is loaded as soon as it is set. Safe to call from any thread.
 */
public class WebView {
    private byte[] _buffer;

    public WebView(WebCore core, WebSession session, int width, int height) {
        _buffer = blankPage(width, height);
    }

    public void loadURL(String url) {
    }

    public void loadHTML(String html) {
    }

    /** Always false: the stand-in has nothing to load. */
    public boolean isLoading() {
        return false;
    }

    public void executeJavascript(String javascript) {
    }

    /** The view's pixels, BGRA, width*height*4 bytes. */
    public synchronized byte[] getBuffer() {
        return _buffer;
    }

    public synchronized void resize(int width, int height) {
        _buffer = blankPage(width, height);
    }

    private static byte[] blankPage(int width, int height) {
        byte[] buffer = new byte[width * height * 4];
        Arrays.fill(buffer, (byte) 0xFF);
        return buffer;
    }

    public void reload() {
    }

    public synchronized void destroy() {
        _buffer = new byte[0];
    }
}
