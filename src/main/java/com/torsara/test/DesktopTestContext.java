package com.torsara.test;

import com.torsara.player.html.DesktopWebCore;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.video.DesktopVideoPlayer;

/**
 * The desktop services for a TestRun: javacv video, the desktop web core and HTTP downloads.
 */
public class DesktopTestContext extends TestContext {
    public DesktopTestContext() {
        _videoPlayer = new DesktopVideoPlayer();
        _httpClient = new AndroidHttpClient(_log);
        _webCore = new DesktopWebCore();
        _downloader = new HttpDownloader(_httpClient, _log);
        _downloadService = new DownloadService(_downloader, _resourceCache, _metricProvider, _log);
    }
}
