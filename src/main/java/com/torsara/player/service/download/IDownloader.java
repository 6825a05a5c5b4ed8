package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;

/**
 * Fetches a download object's url into its file and tells the listener how it went.
 */
public interface IDownloader {
    void download(DownloadObject obj, IDownloadCompletionListener listener, Object userState);

    /** As above, giving up after the timeout in seconds (0 for none). */
    void download(DownloadObject obj, IDownloadCompletionListener listener, Object userState, int timeout);
}
