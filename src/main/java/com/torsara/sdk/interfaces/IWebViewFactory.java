package com.torsara.sdk.interfaces;

/**
 * Creates web views.
 */
public interface IWebViewFactory {
    IWebView createView(int width, int height);
}
