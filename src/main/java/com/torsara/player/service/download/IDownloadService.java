package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

import java.util.List;

/**
 * Downloads resources for the player and keeps them in a cache.
 */
public interface IDownloadService {
    /** Sets the download folder under the root and starts taking requests. */
    void initialize(String rootPath);

    void start(String url, IResourceReadyListener listener, Object state);

    void start(Request request);

    void start(Request request, IResourceReadyListener listener, Object state);

    /** Blocks until the resource is downloaded. */
    Resource get(String url, int timeout) throws DownloadException;

    Resource get(Request request, int timeout) throws DownloadException;

    Resource getFromCache(String id);

    void remove(String id);

    void clearCache();

    void clearMetrics();

    boolean isDownloaded(String id);

    int getSuccessfulDownloads();

    List<DownloadObject> getFailedDownloads();

    List<DownloadObject> getDownloads();

    int getCachedResources();
}
