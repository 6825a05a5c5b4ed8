package com.torsara.sdk.model.resource;

/**
 * State of a download.
 */
public enum DownloadStatus {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
