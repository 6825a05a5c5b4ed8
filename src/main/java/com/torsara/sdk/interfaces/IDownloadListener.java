package com.torsara.sdk.interfaces;

/**
 * Told when a download requested by a hosted app is ready or has failed.
 */
public interface IDownloadListener {
    void onReady(String url, String filePath, Object state);

    void onFailed(String id, DownloadFailReason reason, Object state);
}
