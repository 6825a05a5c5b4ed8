package com.torsara.test;

import com.torsara.apps.test.Log;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.html.IWebCore;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.IDownloader;
import com.torsara.player.service.download.IHttpClient;
import com.torsara.player.service.download.IResourceCache;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricProvider;

import org.joda.time.ReadableInstant;

import java.util.Hashtable;

/**
 * The platform services a TestRun hands to the game. A subclass sets the video player, HTTP
 * client, web core, downloader and download service; the log, resource cache and metrics are made
 * here.
 */
public abstract class TestContext {
    protected ILog _log;
    protected IVideoPlayer _videoPlayer;
    protected IHttpClient _httpClient;
    protected IWebCore _webCore;
    protected IDownloader _downloader;
    protected DownloadService _downloadService;
    protected IResourceCache _resourceCache;
    protected IMetricProvider _metricProvider;

    public TestContext() {
        _log = new Log();
        _resourceCache = new MemoryResourceCache();
        _metricProvider = new MetricProvider();
    }

    /**
     * Starts the services on the render thread: downloads go under rootPath, the web core and the
     * video renderer get their GL resources.
     */
    public void start(String rootPath) {
        if (_downloadService != null) {
            _downloadService.initialize(rootPath);
        }
        if (_webCore != null) {
            _webCore.initialize();
        }
        if (_videoPlayer instanceof IVideoRenderer) {
            ((IVideoRenderer) _videoPlayer).initialize();
        }
    }

    public void dispose() {
        if (_videoPlayer instanceof IVideoRenderer) {
            ((IVideoRenderer) _videoPlayer).dispose();
        }
        if (_webCore != null) {
            _webCore.dispose();
        }
    }

    public ILog getLog() {
        return _log;
    }

    /** The memory the Java heap uses, in the form the Android context uses. */
    public String printMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long available = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1048576L;
        return String.format("HeapUsed: %s MB, TotalAvailableMemory %s MB ", used, available);
    }

    /** Keeps downloaded resources for the run only. */
    private static class MemoryResourceCache implements IResourceCache {
        private final Hashtable<String, Resource> _resources = new Hashtable<String, Resource>();

        @Override
        public void initialize(String resourcePath) {
        }

        @Override
        public void put(Resource resource) {
            _resources.put(resource.getId(), resource);
        }

        @Override
        public Resource get(String id) {
            return _resources.get(id);
        }

        @Override
        public void remove(String id) {
            _resources.remove(id);
        }

        @Override
        public void clear() {
            _resources.clear();
        }

        @Override
        public void removeOldResources(ReadableInstant oldTime) {
        }
    }
}
