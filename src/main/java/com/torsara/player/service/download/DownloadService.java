package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IDownloadListener;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.util.DataConverter;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Service that manages downloading resources using a downloader and managing a cache for downloaded resources.
 */
@Singleton
public class DownloadService implements com.torsara.sdk.interfaces.IDownloadService, IDownloadService {

    /**
     * At most two downloads run at once; further tasks wait in the fixed pool's queue.
     */
    private static final int MAX_CONCURRENT = 2;

    private final IDownloader _downloader;
    private final IResourceCache _cache;

    private final IMetricProvider _metricProvider;
    protected int successfulDownloads;
    private final ILog _log;

    /**
     * start puts requests on _pending; a single dispatcher thread takes them, deduplicates them by
     * id through _downloading, and hands them to _executor.
     */
    private final BlockingQueue<DownloadArgs> _pending;
    private final Map<String, CompletionListener> _downloading;
    private final ExecutorService _executor;

    private final Map<String, Resource> _resources;

    private final List<DownloadObject> _failed;

    private String _extRoot;
    protected int cachedResources;

    /**
     * Constructor.
     *
     * @param downloader     Downloader.
     * @param cache          Cache service.
     * @param metricProvider Metric service.
     * @param log            Log service.
     */
    @Inject
    public DownloadService(final IDownloader downloader,
                           final IResourceCache cache,
                           final IMetricProvider metricProvider,
                           final ILog log) {
        _downloader = downloader;
        _cache = cache;
        _metricProvider = metricProvider;

        _log = log.getSubLog(this);

        _pending = new LinkedBlockingQueue<>();
        _downloading = new HashMap<>();
        _executor = Executors.newFixedThreadPool(MAX_CONCURRENT);

        _resources = new HashMap<>();
        _failed = new ArrayList<>();

        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    /**
     * @see IDownloadService#initialize(String)
     */
    @Override
    public void initialize(final String rootPath) {
        // For example, root "/data" gives "/data/Download/Resource"; if that folder cannot be
        // created, "/data/Download" is used instead.
        String downloadPath = FilenameUtils.concat(rootPath, "Download");
        String resourcePath = FilenameUtils.concat(downloadPath, "Resource");

        _extRoot = resourcePath;
        File folder = new File(resourcePath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                _extRoot = downloadPath;
            }
        }

        // The cache is initialized with the final root before the dispatcher starts taking
        // requests.
        _cache.initialize(_extRoot);  // Initialize cache.

        // Start download thread.
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadThread();
            }
        });
        downloadThread.start();
    }

    /**
     * @see com.torsara.sdk.interfaces.IDownloadService#start(String, IDownloadListener, Object)
     */
    @Override
    public void start(final String url, final IDownloadListener listener, final Object state) {
        // A null url or listener is rejected before anything is queued.
        if (url == null) {
            throw new RuntimeException("Url is null.");
        }

        if (listener == null) {
            throw new RuntimeException("Listener is null.");
        }

        // Listen to the resource.
        start(url, new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object listenerState) {
                Resource resource = getFromCache(id);
                assert resource != null;
                listener.onReady(resource.getUrl(), resource.getFilePath(), listenerState);
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object listenerState) {
                listener.onFailed(id, reason, listenerState);
            }
        }, state);
    }

    /**
     * @see com.torsara.sdk.interfaces.IDownloadService#getFilePath(String)
     */
    @Override
    public String getFilePath(String url) {
        String filePath;

        Resource resource = getFromCache(url);
        if (resource != null) {
            filePath = resource.getFilePath();
        } else {
            filePath = null;
        }

        return filePath;
    }

    /**
     * @see IDownloadService#start(String, IResourceReadyListener, Object)
     */
    @Override
    public void start(final String url, final IResourceReadyListener listener, final Object state) {
        start(new Request(url), listener, state);
    }

    /**
     * @see IDownloadService#start(Request)
     */
    @Override
    public void start(final Request request) {
        start(request, null, null);
    }

    /**
     * @see IDownloadService#start(Request, IResourceReadyListener, Object)
     */
    @Override
    public void start(final Request request, final IResourceReadyListener listener, final Object state) {
        // A caller-supplied file path makes a cached copy usable only if it sits at that exact
        // path.
        boolean explicitFilePath = request.getFilePath() != null;
        startDownloading(new DownloadObject(request.getId(),
                request.getUrl(),
                getFilePath(request)),
                listener, state, 0, explicitFilePath);
    }

    /**
     * @see IDownloadService#get(String, int)
     */
    @SuppressWarnings("NestedAssignment")
    @Override
    public Resource get(String url, int timeout) throws DownloadException {
        return get(new Request(url), timeout);
    }

    /**
     * @see IDownloadService#get(Request, int)
     */
    @SuppressWarnings("NestedAssignment")
    @Override
    public Resource get(final Request rq, int timeout) throws DownloadException {
        final String resourceId = rq.getId();
        final DownloadObject downloadObject = new DownloadObject(resourceId, rq.getUrl(), getFilePath(rq));
        // The call blocks until the resource is ready or has failed. The timeout goes only to the
        // downloader; the latch wait itself has no limit.
        final CountDownLatch latch = new CountDownLatch(1);
        final IResourceReadyListener listener = new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object state) {
                latch.countDown();
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
                // A request that joined another download gets the reason here, not on its object.
                downloadObject.setDownloadFailedReason(reason);
                latch.countDown();
            }
        };
        boolean explicitFilePath = rq.getFilePath() != null;
        startDownloading(downloadObject, listener, null, timeout, explicitFilePath);
        Resource resource;
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new DownloadException(DownloadFailReason.INTERRUPTED);
        }
        // A failure reason set on the DownloadObject becomes a DownloadException. Otherwise the
        // resource is read back from memory.
        DownloadFailReason failReason = downloadObject.getDownloadFailedReason();
        if (failReason != null) {
            throw new DownloadException(failReason);
        } else {
            synchronized (_resources) {
                resource = _resources.get(resourceId);
            }
        }
        return resource;
    }

    private String getFilePath(final Request rq) {
        String filePath;
        filePath = rq.getFilePath();
        if (filePath == null) {
            String url = rq.getUrl();
            String fileName = rq.getId();
            // When the id equals the url, the file gets a generated name instead of the url text.
            if (fileName.equals(url)) {
                fileName = DataConverter.generateId();  // Generate resource id
            }

            int dot = url.lastIndexOf('.');
            String fileExtension = dot < 0 ? "" : url.substring(dot);
            if (fileExtension.isEmpty() || fileExtension.length() > 5) {  // Filter out extensions that are too long.
                _log.warn("Url (%s) doesn't have a file extension. Setting file extension to '.jpg'.", url);
                fileExtension = ".jpg";  // Default file extension if one can't be detected.
            }

            filePath = FilenameUtils.concat(_extRoot, fileName + fileExtension);
        }
        return filePath;
    }

    /**
     * Indicate that a resource with a url needs to be downloaded.
     *
     * @param downloadObject Download object.
     * @param listener       Listener (Can be null if it's not necessary to tell when the download is picked up).
     * @param explicitFilePath if true, then download will only be used as cached item if its is last downloaded to the same destination as the download requests
     */
    private void startDownloading(DownloadObject downloadObject,
                                  IResourceReadyListener listener,
                                  Object state,
                                  int timeout,
                                  boolean explicitFilePath) {
        // Check if the resource is cached.
        String resourceId = downloadObject.getId();

        Resource resource = getResource(resourceId);
        if (resource != null) {  // If the resource is cached.
            // A caller-given path that differs from the cached file's path drops the cached entry
            // and queues a new download to that path. The listener is told only when that new
            // download finishes.
            if (explicitFilePath && !StringUtils.equals(resource.getFullFilePath(), downloadObject.getFilePath())) {
                _log.warn("Resource '%s' is in a different path than requested. Resource path: %s, new download path: %s.", resourceId, resource.getFullFilePath(), downloadObject.getFilePath());
                remove(resourceId);
                resource = null;
            } else if (listener != null) {
                // On a cache hit, the listener is called synchronously on the caller's thread and
                // nothing is queued.
                listener.onResourceReady(resourceId, state);
            }
        }

        if (resource == null) {  // If the resource is not cached.
            // Put it in the queue.
            try {
                // The queue is unbounded, so put never waits for capacity; it throws only if this
                // thread is interrupted.
                _pending.put(new DownloadArgs(downloadObject, listener, state, timeout));
            } catch (InterruptedException e) {
                if (listener != null) {
                    listener.onResourceFailed(resourceId, DownloadFailReason.INTERRUPTED, state);
                }
            }
        }
    }

    /**
     * Get a resource object based on the resource id, and return it. If the resourceId is not in memory, search the storage.
     *
     * @param resourceId Resource id.
     */
    private Resource getResource(String resourceId) {
        Resource result;

        // The memory lookup and the repopulation from the cache happen under one lock, so two
        // callers cannot both repopulate the same id.
        synchronized (_resources) {
            Resource cached = _resources.get(resourceId);
            if (cached == null) {  // If the resource is not in memory, get it from the cache (repopulate memory).
                cached = _cache.get(resourceId);
                if (cached != null) {
                    File file = new File(cached.getFullFilePath());  // Check that the file exists.
                    // A cache entry whose file no longer exists is dropped from the cache and
                    // reported as missing, so the resource is downloaded again.
                    if (!file.exists()) {
                        _cache.remove(resourceId);  // Remove resource from the cache if it doesn't exist.
                        cached = null;
                    } else {
                        _resources.put(resourceId, cached);
                    }
                }
            } else {  // Otherwise update the resource object usage (so cache knows it's not obsolete).
                // Only in-memory hits refresh the last-usage time.
                cached.setLastUsage();
            }
            result = cached;
        }
        return result;
    }

    /**
     * Thread that picks up new download tasks and executes them.
     */
    @SuppressWarnings("InfiniteLoopStatement")
    private void downloadThread() {
        while (true) {
            try {
                // Get the first download item from the queue.
                DownloadArgs args = _pending.take();
                final DownloadObject downloadObject = args.getDownloadObject();
                IResourceReadyListener listener = args.getListener();
                final Object state = args.getState();
                final int timeout = args.getTimeout();
                String resourceId = downloadObject.getId();

                CompletionListener newListener = null;
                // Checking the cache and the in-flight map under _downloading means each resource
                // id has at most one download running; later requests for the same id join the
                // existing CompletionListener instead of starting another download.
                synchronized (_downloading) {
                    // Check if the resource is already being downloaded or has been downloaded.
                    Resource resource = getResource(resourceId);
                    if (resource != null) {
                        if (listener != null) {  // Inform the outside world the resource is ready.
                            // The listener runs on the dispatcher thread while _downloading is
                            // held.
                            listener.onResourceReady(resourceId, state);
                        }
                    } else {
                        CompletionListener currentListener = _downloading.get(resourceId);
                        if (currentListener != null) {  // Check if the resource is being downloaded.
                            currentListener.addChild(args);  // If so, add a listener to the existing download.
                        } else {  // Otherwise download the resource.
                            newListener = new CompletionListener(args);
                            _downloading.put(resourceId, newListener);
                        }
                    }
                }

                if (newListener != null) {
                    final CompletionListener completionListener = newListener;
                    // The download runs on the pool, outside the lock, so the dispatcher keeps
                    // taking queued items. Each request that joined is notified with its own state.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _downloader.download(downloadObject, completionListener, state, timeout);
                        }
                    });
                }
            } catch (InterruptedException e) {
                _log.error("Download thread was interrupted. Exiting.");
                break;
            } catch (Exception e) {
                _log.exception(e, "downloadThread");
            }
        }
    }

    /**
     * @see IDownloadService#getFromCache(String)
     */
    @Override
    public Resource getFromCache(String id) {
        return getResource(id);
    }

    /**
     * @see IDownloadService#remove(String)
     */
    @Override
    public void remove(String id) {
        synchronized (_resources) {
            if (_resources.remove(id) != null) {
                cachedResources--;
            }
            _cache.remove(id);
        }
    }

    /**
     * @see IDownloadService#clearCache()
     */
    @Override
    public void clearCache() {
        // Lock order is always _downloading, then _resources, matching the dispatcher and
        // onDownloadComplete, so these nested locks cannot deadlock each other.
        synchronized (_downloading) {  // Have to lock downloading so no resource gets added while the cache is being cleared.
            synchronized (_resources) {
                _resources.clear();
                _cache.clear();
            }
            cachedResources = 0;
        }
    }

    /**
     * @see IDownloadService#clearMetrics()
     */
    @Override
    public void clearMetrics() {
        synchronized (_downloading) {
            successfulDownloads = 0;
            synchronized (_failed) {
                _failed.clear();
            }
        }
    }

    /**
     * @see IDownloadService#isDownloaded(String)
     */
    @Override
    public boolean isDownloaded(String resourceId) {
        return getResource(resourceId) != null;
    }

    /**
     * Completion listener for the downloader.
     */
    private class CompletionListener implements IDownloadCompletionListener {
        /**
         * One instance exists per in-flight resource id. Children are added only while
         * _downloading is held and the entry is still mapped, so the list is complete once the
         * entry is removed.
         */
        private final DownloadObject _downloadObject;
        private final List<DownloadArgs> _children;

        public CompletionListener(final DownloadArgs child) {
            _downloadObject = child.getDownloadObject();
            _children = new ArrayList<>();
            addChild(child);
        }

        /**
         * Get the download object that the completion listener has been registered for.
         *
         * @return Download object.
         */
        public DownloadObject getDownloadObject() {
            return _downloadObject;
        }

        /**
         * Add a listener for a child to the download listener.
         *
         * @param child Child request, with its listener and state.
         */
        public void addChild(DownloadArgs child) {
            // Null listeners are skipped, so a start without a listener adds no child.
            if (child.getListener() != null) {
                _children.add(child);
            }
        }

        /**
         * For each child, a call is made to the child indicating the resource for it has been completed.
         * A new Resource will be added to cache based on the object that was downloaded.
         *
         * @param downloadObject Object that has been downloaded.
         */
        @Override
        public void onDownloadComplete(final DownloadObject downloadObject, final Object state) {
            String resourceId = downloadObject.getId();
            synchronized (_downloading) {
                // The resource is stored and the in-flight entry removed in one _downloading
                // section, so the dispatcher always sees one or the other for this id.
                putResource(downloadObject);

                successfulDownloads++;
                _metricProvider.increment(MetricCategory.Download, "SuccessfulDownloads");
                long bytes = new File(downloadObject.getFilePath()).length();
                _metricProvider.increment(MetricCategory.Download, "BytesDownloaded", bytes);
                _downloading.remove(resourceId);  // Remove the completion listener for this resource.
            }
            // Children are notified after the lock is released, on whatever thread the downloader
            // reports completion from.
            for (DownloadArgs child : _children) {
                child.getListener().onResourceReady(resourceId, child.getState());
            }
        }

        /**
         * For each child, a call is made to the child indicating that an attempt to download the resource has failed.
         *
         * @param downloadObject Object that failed to be downloaded.
         */
        @Override
        public void onDownloadFailed(final DownloadObject downloadObject, final Object state) {
            String resourceId = downloadObject.getId();
            synchronized (_downloading) {
                _downloading.remove(resourceId);
            }
            DownloadFailReason reason = downloadObject.getDownloadFailedReason();
            // INVALID_FILE still clears the in-flight entry and notifies children, but it is not
            // added to the failed list or metrics.
            if (reason != DownloadFailReason.INVALID_FILE) { // Invalid files are not recorded as failed downloads.
                synchronized (_failed) {
                    _failed.add(downloadObject);
                    _metricProvider.post(MetricCategory.Download, "FailedDownload", String.format("Download from '%s' failed with reason '%s'.", downloadObject.getUrl(), downloadObject.getDownloadFailedReason()));
                }
            }
            for (DownloadArgs child : _children) {
                child.getListener().onResourceFailed(resourceId, reason, child.getState());
            }
        }
    }

    /**
     * Add a downloaded resource to memory and to the cache, replacing any existing one with the same id.
     *
     * @param downloadObject Download object.
     */
    public void putResource(final DownloadObject downloadObject) {
        String resourceId = downloadObject.getId();
        synchronized (_resources) {
            // Removing the old entry first and then adding the new one keeps cachedResources equal
            // to the number of stored ids. Re-downloading an existing id leaves the count
            // unchanged.
            if (_resources.get(resourceId) != null) { // already exists, remove it.
                _resources.remove(resourceId);
                _cache.remove(resourceId);
                cachedResources--;
            }
            Resource resource = Resource.create(downloadObject);
            _resources.put(resourceId, resource);
            _cache.put(resource);
            cachedResources++;
        }
    }

    @Override
    public int getSuccessfulDownloads() {
        return successfulDownloads;
    }

    @Override
    public List<DownloadObject> getFailedDownloads() {
        synchronized (_failed) {
            return Collections.unmodifiableList(new ArrayList<>(_failed));
        }
    }

    @Override
    public List<DownloadObject> getDownloads() {
        List<DownloadObject> downloads = new ArrayList<>();
        synchronized (_pending) {
            for (DownloadArgs downloadArgs : _pending) {
                downloads.add(downloadArgs.getDownloadObject());
            }
        }
        synchronized (_downloading) {
            for (CompletionListener completionListener : _downloading.values()) {
                downloads.add(completionListener.getDownloadObject());
            }
        }
        return downloads;
    }

    @Override
    public int getCachedResources() {
        return this.cachedResources;
    }


    private class ValueMetricProvider implements IValueMetricProvider {

        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<>();
            // Reports the current cachedResources count as TotalResources.
            metrics.add(new ValueMetric(MetricCategory.Download, "TotalResources", cachedResources));
            return metrics;
        }
    }

    /**
     * Arguments needed for a download, or call to a listener.
     */
    private class DownloadArgs {
        private final DownloadObject _downloadObject;
        private final IResourceReadyListener _listener;
        private final Object _state;
        private final int _timeout;

        public DownloadArgs(DownloadObject downloadObject, IResourceReadyListener listener, Object state, int timeout) {
            _downloadObject = downloadObject;
            _listener = listener;
            _state = state;
            _timeout = timeout;
        }

        public DownloadObject getDownloadObject() {
            return _downloadObject;
        }

        public IResourceReadyListener getListener() {
            return _listener;
        }

        public Object getState() {
            return _state;
        }

        public int getTimeout() {
            return _timeout;
        }
    }
}
