package com.torsara.sdk.interfaces;

/**
 * Told when a web view's page has loaded or failed.
 */
public interface IWebViewListener {
    void onPageLoaded(String url);

    void onFailure(String failingUrl, int errorCode, String description);
}
