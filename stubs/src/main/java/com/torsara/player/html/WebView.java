package com.torsara.player.html;

/**
 * STAND-IN for the desktop web engine's off-screen view. Its pixels are a blank (transparent)
 * BGRA buffer of width*height*4 bytes; it draws no HTML and runs no script, and a page is loaded
 * as soon as it is set. Safe to call from any thread.
 */
public class WebView {
    private byte[] _buffer;

    public WebView(WebCore core, WebSession session, int width, int height) {
        _buffer = new byte[width * height * 4];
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
        _buffer = new byte[width * height * 4];
    }

    public void reload() {
    }

    public synchronized void destroy() {
        _buffer = new byte[0];
    }
}
