package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * Told when a requested resource is ready or has failed.
 */
public interface IResourceReadyListener {
    void onResourceReady(String id, Object state);

    void onResourceFailed(String id, DownloadFailReason reason, Object state);
}
