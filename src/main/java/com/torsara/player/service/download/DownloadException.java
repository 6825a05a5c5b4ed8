/*
 * Checked exception that carries the DownloadFailReason, so a caller of a blocking get can branch
 * on why it failed.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * A download failed.
 */
public class DownloadException extends Exception {
    private final DownloadFailReason _reason;

    public DownloadException(DownloadFailReason reason) {
        // The message names the reason as well.
        super("Download failed: " + reason);
        _reason = reason;
    }

    public DownloadFailReason getReason() {
        return _reason;
    }
}
