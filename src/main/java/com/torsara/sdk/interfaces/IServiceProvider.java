/*
 * Declares accessors for the app's shared services, such as downloads, video, social, assets,
 * logging, ads, localization, fonts and events, so callers reach all of them through one provider
 * object.
 */
package com.torsara.sdk.interfaces;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.common.logging.ILog;

/**
 * Functionality for exposing various Torsara
 * services such as logging, networking, etc.
 */
public interface IServiceProvider {
	public IDownloadService getDownloadService();

	public IVideoPlayer getVideoPlayer();

	public ISocialProvider getSocialProvider();

	public IAssetProvider getAssetProvider();

	public ILog getLog();

	/**
	 * Returns a libGDX resolver that maps asset names to file handles; ContentRenderer
	 * constructors take one for obtaining assets.
	 */
	public FileHandleResolver getAssetHandleResolver();

	public ISkinInfo getSkinInfo();

	public IAppStatusListener getAppStatusListener();

	public INotificationPublisher getNotificationPublisher();

	public IAdProvider getAdProvider();

	public ILocalizer getLocalizer();

	/**
	 * ContentRenderer constructors take this generator to build their default font.
	 */
	public IFontGenerator getFontGenerator();

	public IEventProvider getEventProvider();
}
