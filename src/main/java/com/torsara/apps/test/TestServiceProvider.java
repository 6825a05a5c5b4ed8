/*
 * Extends ServiceProvider only to change how asset handles are resolved; the constructor forwards
 * all fifteen arguments unchanged to the parent, and TestServiceProviderFactory.create builds
 * these objects.
 */
package com.torsara.apps.test;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.ServiceProvider;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IAssetProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

public class TestServiceProvider extends ServiceProvider {

/**
 * One resolver is created with each provider, and every call to getAssetHandleResolver returns
 * this same instance.
 */
private final FileHandleResolver _resolver = new InternalFileHandleResolver();
    
    public TestServiceProvider(
            IDownloadService downloadService, 
            IVideoPlayer videoPlayer, 
            ISocialProvider socialProvider, 
            IAssetProvider assetProvider, 
            IAdProvider adProvider,
            ILog log, 
            INotificationPublisher notificationService, 
            AppLauncher appLauncher, 
            IEventProvider eventProvider, 
            Bus bus,
            String appName,
            String appId,
            String rootPath,
            String language,
            ObjectMapper mapper) {

        // Arguments reach super in the order it declares them; swapping two of the same type, such
        // as the String names, would still compile but exchange their values.
        super(downloadService, videoPlayer, socialProvider, assetProvider, adProvider, log, 
                notificationService, appLauncher, eventProvider, bus, appName, appId, rootPath, language, mapper);
    }
    
    /*
     * Resolves assets through internal file handles. 
     */
    @Override
    public FileHandleResolver getAssetHandleResolver() {
        return _resolver;
    }
}
