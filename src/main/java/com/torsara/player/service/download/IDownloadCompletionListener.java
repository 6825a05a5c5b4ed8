package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;

/**
 * Told by a downloader when a download has ended.
 */
public interface IDownloadCompletionListener {
    void onDownloadComplete(DownloadObject downloadObject, Object state);

    void onDownloadFailed(DownloadObject downloadObject, Object state);
}
