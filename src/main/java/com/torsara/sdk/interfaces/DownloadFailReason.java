/*
 * Names the ways a download can fail, as passed to IDownloadListener.onFailed and kept on
 * DownloadObject.
 */
package com.torsara.sdk.interfaces;

/**
 * Why a download failed.
 */
public enum DownloadFailReason {
    CONNECTION_TIMED_OUT,
    OPERATION_TIME_OUT,
    INTERRUPTED,
    IO_ERROR,
    ROOT_DENIED,
    INVALID_FILE,
    INVALID_HOST,
    INVALID_DIRECTORY,
    UNKNOWN
}
