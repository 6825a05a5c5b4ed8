/*
 * Bundles the services handed to one hosted app: most are passed in and returned unchanged by the
 * getters, while the status listener, asset resolver, localizer, skin info and font generator are
 * built in the constructor for that app alone. The resolver built from rootPath is shared by the
 * localizer, skin info and font generator, so all three look up files against the same root. Every
 * field is final and set once, so each getter returns the same instance for the provider's
 * lifetime.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppStatusListener;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.player.util.localization.Localizer;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.IAssetProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISkinInfo;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

public class ServiceProvider implements IServiceProvider {

    protected final IDownloadService _downloadService;
    protected final IVideoPlayer _videoPlayer;
    protected final ISocialProvider _socialProvider;
    protected final IAssetProvider _assetProvider;
    protected final IAdProvider _adProvider;
    protected final INotificationPublisher _notificationPublisher;
    protected final Bus _bus;
    protected final ILog _log;
    protected final AppLauncher _launcher;
    protected final IEventProvider _eventProvider;
    protected final String _id;
    protected final IAppStatusListener _appStatusListener;
    protected final FileHandleResolver _assetResolver;
    protected final ILocalizer _localizer;
    protected final ISkinInfo _skinInfo;
    protected final IFontGenerator _fontGenerator;

    /**
     * appName and appId together name the sub-log, for example name "Clock" and id "42" give
     * "Clock42"; language is passed only to the localizer and mapper to the localizer and skin
     * info.
     */
    public ServiceProvider(IDownloadService downloadService, IVideoPlayer videoPlayer, ISocialProvider socialProvider, IAssetProvider assetProvider, IAdProvider adProvider, ILog log,
            INotificationPublisher notificationPublisher, AppLauncher launcher, IEventProvider eventProvider, Bus bus, String appName, String appId, String rootPath,
            String language, ObjectMapper mapper) {
        _notificationPublisher = notificationPublisher;
        _id = appId;
        _launcher = launcher;
        _eventProvider = eventProvider;
        _downloadService = downloadService;
        _videoPlayer = videoPlayer;
        _socialProvider = socialProvider;
        _assetProvider = assetProvider;
        _adProvider = adProvider;
        _bus = bus;
        // The localizer and font generator below receive the log passed in, while the skin info
        // receives this app's sub-log.
        _log = log.getSubLog(appName + appId);
        // Built from the shared bus and launcher together with this app's id.
        _appStatusListener = new AppStatusListener(_bus, _launcher, appId);
        // _assetResolver must be assigned before the three objects below that take it as an
        // argument, or they would receive null.
        _assetResolver = new AssetHandleResolver(rootPath);
        _localizer = new Localizer(_assetResolver, mapper, log, language);
        _skinInfo = new SkinInfo(_assetResolver, _log, mapper);
        _fontGenerator = new FontGenerator(_assetResolver, log);
    }

    @Override
    public IDownloadService getDownloadService() {
        return _downloadService;
    }

    @Override
    public IVideoPlayer getVideoPlayer() {
        return _videoPlayer;
    }

    @Override
    public ISocialProvider getSocialProvider() {
        return _socialProvider;
    }

    @Override
    public IAssetProvider getAssetProvider() {
        return _assetProvider;
    }

    @Override
    public ILog getLog() {
        // Returns the per-app sub-log, not the log given to the constructor.
        return _log;
    }

    @Override
    public FileHandleResolver getAssetHandleResolver() {
        return _assetResolver;
    }

    @Override
    public ISkinInfo getSkinInfo() {
        return _skinInfo;
    }

    @Override
    public IAppStatusListener getAppStatusListener() {
        return _appStatusListener;
    }

    @Override
    public INotificationPublisher getNotificationPublisher() {
        return _notificationPublisher;
    }

    @Override
    public IAdProvider getAdProvider() {
        return _adProvider;
    }

    @Override
    public ILocalizer getLocalizer() {
        return _localizer;
    }

    @Override
    public IFontGenerator getFontGenerator() {
        return _fontGenerator;
    }

    @Override
    public IEventProvider getEventProvider() {
        return _eventProvider;
    }

}
