package com.torsara.sdk.interfaces;

/**
 * Downloads files for a hosted app.
 */
public interface IDownloadService {
    void start(String url, IDownloadListener listener, Object state);

    /** Returns the local path of a downloaded url, or null. */
    String getFilePath(String url);
}
