/*
 * Creates one ServiceProvider per hosted app, combining services injected once into this singleton
 * with the per-app values passed to create. The download, video, social, notification and ad
 * services, the bus and the log are shared by every provider it creates, while the asset provider,
 * launcher, event provider and localization inputs come from each call.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServiceProviderFactory {

    protected final IDownloadService _downloadService;
    protected final IVideoPlayer _videoPlayer;
    protected final ISocialProvider _socialProvider;
    protected final INotificationPublisher _notificationService;
    protected final IAdProvider _adProvider;
    protected final Bus _bus;
    protected final ILog _log;

    @Inject
    public ServiceProviderFactory(IDownloadService downloadService, IVideoPlayer videoPlayer, ISocialProvider socialProvider, INotificationPublisher notificationService,
            IAdProvider adProvider, Bus bus, ILog log) {
        _downloadService = downloadService;
        _videoPlayer = videoPlayer;
        _socialProvider = socialProvider;
        _notificationService = notificationService;
        _adProvider = adProvider;
        _bus = bus;
        // Each created provider derives its own per-app sub-log from this factory's sub-log.
        _log = log.getSubLog(this);
    }

    /**
     * Every call builds a new AssetProvider from the given assets and a new ServiceProvider;
     * nothing is cached, so two calls with the same appId give separate providers. The argument
     * order differs from the ServiceProvider constructor, which takes the shared services first
     * and the bus after the event provider.
     */
    public IServiceProvider create(String appName, String appId, String rootPath, String language, List<Asset> assets, AppLauncher appLauncher, IEventProvider eventProvider, ObjectMapper mapper) {
        return new ServiceProvider(_downloadService, _videoPlayer, _socialProvider, new AssetProvider(assets), _adProvider, _log, _notificationService, appLauncher,
                eventProvider, _bus, appName, appId, rootPath, language, mapper);
    }
}
