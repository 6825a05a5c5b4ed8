/*
 * Creates the service provider for each app in tests. The constructor hands the shared services to
 * ServiceProviderFactory, and create combines those inherited fields with the app's name, id,
 * path, language, asset manifest, launcher, event provider and mapper into a TestServiceProvider.
 */
package com.torsara.apps.test;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.AssetProvider;
import com.torsara.player.hosting.ServiceProviderFactory;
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

public class TestServiceProviderFactory extends ServiceProviderFactory {

	public TestServiceProviderFactory(
			IDownloadService downloadService, 
			IVideoPlayer videoPlayer,
			ISocialProvider socialProvider, 
			INotificationPublisher notificationService, 
			IAdProvider adProvider,
			Bus bus,
            ILog log) {
		
		super(downloadService, videoPlayer, socialProvider, notificationService, adProvider, bus, log);
	}
	
	@Override
	public IServiceProvider create(
	        String appName, 
	        String appId, 
	        String rootPath, 
	        String language, 
	        List<Asset> assetManifest,
	        AppLauncher appLauncher, 
	        IEventProvider eventProvider,
	        ObjectMapper mapper) {
		
		// Each call gets a new AssetProvider built from its own manifest, while the download,
		// video, social, ad, notification, bus and log services are the same instances for every
		// provider made here.
		return new TestServiceProvider(
				_downloadService, 
				_videoPlayer,
				_socialProvider, 
				new AssetProvider(assetManifest),
				_adProvider,
				_log, 
				_notificationService, 
				appLauncher, 
				eventProvider, 
				_bus,
				appName,
				appId,
				rootPath,
				language,
				mapper);
	}

}
