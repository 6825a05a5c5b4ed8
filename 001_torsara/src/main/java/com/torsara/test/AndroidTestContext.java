package com.torsara.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.torsara.player.html.AndroidWebCore;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.video.AndroidVideoRenderer;

public class AndroidTestContext extends TestContext {

    private final ActivityManager _activityManager;

    /**
     * Order matters: _downloader is built from _httpClient, and _downloadService from _downloader,
     * so these assignments must stay in this sequence.
     */
    public AndroidTestContext(Activity activity, Context appContext, ActivityManager activityManager) {
        _activityManager = activityManager;
        _videoPlayer = new AndroidVideoRenderer(_log);
        _httpClient = new AndroidHttpClient(_log);
        _webCore = new AndroidWebCore(activity, appContext, _log);
        _downloader = new HttpDownloader(_httpClient, _log);
        _downloadService = new DownloadService(_downloader, _resourceCache, _metricProvider, _log);
    }

    public String printMemoryUsage() {
        Debug.MemoryInfo debugMemInfo = new android.os.Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemInfo);
        // PSS values are in kB and divided as integers, so the result is whole MB, e.g. 1536 kB
        // gives 1.0.
        double totalDalvikMemory = debugMemInfo.getTotalPss() / 1024;
        double dalvikMemory = debugMemInfo.dalvikPss / 1024;

        // Stays -1 when no ActivityManager was supplied.
        double availableMemoryMb = -1;
        if (_activityManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            _activityManager.getMemoryInfo(memInfo);

            // availMem is in bytes; 1048576 is 1024 * 1024, truncated to whole MB.
            availableMemoryMb = memInfo.availMem / 1048576L;
        }

        return String.format("TotalPss: %s MB, DalvikPss %s MB, TotalAvailableMemory %s MB ",
                totalDalvikMemory, dalvikMemory, availableMemoryMb);
    }
}
