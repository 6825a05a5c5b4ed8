/*
 * Runnable that prunes cached resources and apps not used since four hours before this instance
 * was created.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.IAppLoader;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public class ResourceChecker implements Runnable {

    private final ILog _log;
    private final IResourceCache _resourceCache;
    private final IAppLoader _appLoader;
    /**
     * Fixed at construction, so every run uses the same cutoff rather than one that moves with the
     * clock.
     */
    private final DateTime _playerStart;

    @Inject
    public ResourceChecker(IResourceCache resourceCache, IAppLoader appLoader, ILog log) {
        _log = log.getSubLog(this);
        _resourceCache = resourceCache;
        _appLoader = appLoader;
        _playerStart = DateTime.now();
    }

    @Override
    public void run() {
        try {
            _log.debug("Running resource check");
            // Example: for a checker built at hour 10, the cutoff is hour 6 on every run. An
            // exception from the cache skips the app cleanup for that run.
            _resourceCache.removeOldResources(_playerStart.minusHours(4));
            _appLoader.removeOldApps(_playerStart.minusHours(4));
        } catch (Exception e) {
            _log.exception(e, "ResourceChecker");
        }
    }
}
