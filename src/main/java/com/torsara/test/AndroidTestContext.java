/*
 * Sets up the Android-specific services of a test context and reports the process's memory use as
 * one line of text. The constructor wires them in dependency order: the HTTP client feeds the
 * downloader, and the downloader feeds the download service along with the log, resource cache and
 * metric provider inherited from TestContext.
 */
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

	public AndroidTestContext(Activity activity, Context applicationContext, ActivityManager activityManager) {
		_activityManager = activityManager;
		// Each service receives the inherited _log, which the base constructor has already set
		// before this body runs.
		_videoPlayer = new AndroidVideoRenderer(_log);
		_httpClient = new AndroidHttpClient(_log);
		_webCore = new AndroidWebCore(activity, _log);
		_downloader = new HttpDownloader(_httpClient, _log);
		// Must come after the downloader is created, since it reads _downloader.
		_downloadService = new DownloadService(_downloader, _resourceCache, _metricProvider, _log);
	}

	@Override
	public String printMemoryUsage() {
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// getTotalPss reports kilobytes and the division is on integers before widening to double,
		// so 153700 KB gives 150.0, not 150.09.
		double totalPss = memoryInfo.getTotalPss() / 1024;
		double dalvikPss = memoryInfo.dalvikPss / 1024;
		// Stays -1 when no ActivityManager was passed in.
		double totalAvailableMemoryMb = -1;
		
		if (_activityManager != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			_activityManager.getMemoryInfo(mi);

			// availMem is in bytes and 1048576 is 1024 * 1024, so 2147483648 bytes gives 2048.
			totalAvailableMemoryMb = mi.availMem / 1048576L;
		}
		
		return String.format("TotalPss: %s MB, DalvikPss %s MB, TotalAvailableMemory %s MB ", totalPss, dalvikPss, totalAvailableMemoryMb);
	}
}
