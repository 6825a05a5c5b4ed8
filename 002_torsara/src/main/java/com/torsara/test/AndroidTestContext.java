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

    public AndroidTestContext(final Activity activity, final Context appContext, final ActivityManager activityManager) {
        super();

        _activityManager = activityManager;

        _videoPlayer = new AndroidVideoRenderer(_log);

        _httpClient = new AndroidHttpClient(_log);
        _webCore = new AndroidWebCore(activity, _log);

        // Needs _httpClient assigned above, and must come before the download service that takes
        // it.
        _downloader = new HttpDownloader(_httpClient, _log);
        _downloadService = new DownloadService(_downloader, _resourceCache, _metricProvider, _log);
    }

    public String printMemoryUsage() {
        Debug.MemoryInfo pidMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(pidMemoryInfo);

        // PSS values come in kilobytes and are divided as integers before widening to double, so
        // 2047 KB prints as 1.0 MB.
        double totalPss = pidMemoryInfo.getTotalPss() / 1024;
        double dalvikPss = pidMemoryInfo.dalvikPss / 1024;

        // Stays -1 when no ActivityManager was passed in.
        double totalAvailMemoryMb = -1;

        if (_activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            _activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes, and integer division drops the remainder.
            totalAvailMemoryMb = memoryInfo.availMem / (1024 * 1024);
        }

        return String.format("TotalPss: %s MB, DalvikPss %s MB, TotalAvailableMemory %s MB ", totalPss, dalvikPss, totalAvailMemoryMb);
    }
}
