/*
 * Chooses which hosted game is on screen and keeps that choice in step with bus events: schedule
 * loads, app state changes, connection changes, impressions and show requests from apps. Every
 * path decides through getNextAppToPlay or the schedule, then calls switchToApp, which makes the
 * app current, tells GameHost and sends play statistics for the app being left. The handlers share
 * mutable state guarded by _lock: the schedule, the current app, a pending next app and an
 * extension timer. Apps that drop out of a schedule or fail are disposed, and their game is torn
 * down on the render thread. A nested metric provider reports the current, active and inactive
 * apps. Until initialize runs, the connectivity and business-hours flags are false.
 */
package com.torsara.player.hosting.launcher;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.CallToActionService;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.GameHostReadyEvent;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.model.event.system.AppSwitchedEvent;
import com.torsara.player.model.event.system.ErrorEvent;
import com.torsara.player.model.event.system.ImpressionEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.payload.AppStatisticsPayload;
import com.torsara.player.model.message.target.AppStatisticsMessage;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.util.Clock;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * One shared instance is injected, so all bus handlers and show requests act on the same playback
 * state.
 */
@Singleton
public class AppLauncher {
	/**
	 * Metric event name for launcher actions such as schedule loads, load failures, readiness,
	 * errors and disposals.
	 */
	private final static String LauncherActionEventName = "LauncherActivity";
	/**
	 * Metric event name used only by onAppSwitched to report each completed switch.
	 */
	private final static String AppChangedEventName = "AppSwitched";

	/**
	 * Why an app started or stopped; the names go into the statistics payload. Default is the only
	 * stop reason that does not add a partial impression, and Error switches without a transition
	 * and also allows switching to no app.
	 */
	private enum AppChangeReason {ScheduleLoaded, Interaction, Default, Error, ConnectionLost, Finished}

	/**
	 * Monitor for the schedule and current-app fields, shared by bus handlers, requestShow and
	 * metric polling. dispose takes it again while callers already hold it, which works because
	 * Java monitors are reentrant.
	 */
	private final Object _lock = new Object();
	private final Platform _platform;

	private final GameHost _gameHost;
	private final IAppLoader _loader;
	private final SocialService _social;
	private final ServiceProviderFactory _serviceProviderFactory;
	private final CallToActionService _callToActionService;
	private final EventService _eventService;
	private final IMessageSender _messageSender;
	private final ILocalizer _localizer;
	private final Settings _settings;
	private final Configuration _config;
	private final IMetricProvider _metricProvider;
	private final ObjectMapper _objectMapper;
	private final Bus _bus;
	private final ILog _log;

	/**
	 * Replaced wholesale on each schedule load; starts empty, so onGameHostReady can seed a
	 * default app.
	 */
	private AppSchedule _schedule;
	/**
	 * Both flags are passed to the schedule whenever it picks an app.
	 */
	private boolean _isConnected;
	private boolean _isDuringBusinessHours;
	private boolean _isLandscape;
	private String _language;
	/**
	 * App on screen, or null when nothing is shown; it is compared by reference throughout.
	 */
	private AppDefinition _currentApp;
	/**
	 * App remembered from a show request that could not interrupt the current app. Only the first
	 * such request is kept, and getNextAppToPlay prefers it over the schedule's choice.
	 */
	private AppDefinition _nextApp;
	/**
	 * Reason the current app started; used in statistics and in the switch log.
	 */
	private AppChangeReason _currentAppStartedReason;
	/**
	 * When a switch was first held back because the current app could not be interrupted; null
	 * while no extension is running.
	 */
	private DateTime _appSwitchExtended;
	/**
	 * Set when a non-Default stop counted a partial impression. The next impression on the new app
	 * then also counts as partial instead of full.
	 */
	private boolean _changedDuringImpression;
	/**
	 * Set by any ErrorEvent and never cleared in this class; it makes the metrics report Error and
	 * start a shutdown.
	 */
	private boolean _isError;
	
	/**
	 * Stores the collaborators, creates an empty schedule and registers the metric provider; the
	 * log becomes a sub-log for this class.
	 */
	public AppLauncher(
			Platform platform,
			GameHost host,
			IAppLoader appLoader,
			ServiceProviderFactory serviceProviderFactory,
			CallToActionService callToActionService,
			EventService eventService,
			SocialService socialService,
			IMessageSender messageSender,
			ILocalizer localizer,
			Settings settings,
			Configuration config,
			IMetricProvider metricProvider,
			ObjectMapper mapper,
			Bus bus,
			ILog log){

		_platform = platform;
		_gameHost = host;
		_loader = appLoader;
		_serviceProviderFactory = serviceProviderFactory;
		_callToActionService = callToActionService;
		_eventService = eventService;
		_social = socialService;
		_messageSender = messageSender;
		_localizer = localizer;
		_settings = settings;
		_config = config;
		_metricProvider = metricProvider;
		_objectMapper = mapper;
		_bus = bus;
		_log = log.getSubLog(this);

		_schedule = new AppSchedule();
		// Once registered, metric polling can read launcher state even before initialize has run.
		_metricProvider.addValueMetricProvider(new ValueMetricProvider());
	}

	/**
	 * Gets the current app schedule
     */
	public AppSchedule getSchedule(){
		return _schedule;
	}

	/**
	 * Marks the player online and inside business hours. Orientation and language are passed to
	 * each app in onAppLoaded, so an app loaded before this call gets a null language.
	 */
	public void initialize(boolean isLandscape, String language){
		_isConnected = true;
        _isDuringBusinessHours = true;
		_isLandscape = isLandscape;
		_language = language;
	}

	/**
	 * Handler for the game host ready event.
     */
	@Subscribe
	public void onGameHostReady(GameHostReadyEvent event){
		synchronized (_lock){
			_log.debug("onGameHostReady");
			// Only while no schedule has arrived: a default app from the loader is added and
			// starts loading. Its later Ready state makes it current through onAppReady.
			if (_schedule.getApps().size() == 0) {
				AppDefinition defaultApp = _loader.getDefaultApp();
				if (defaultApp != null) {
					_log.debug("Adding default app '%s' to the schedule.", defaultApp.getName());
					_schedule.getApps().add(defaultApp);
					_loader.loadApp(defaultApp);
				}
			}
		}
	}

	/**
	 * Handler for the schedule loaded event.
     */
	@Subscribe
	public void onScheduleLoaded(ScheduleLoadedEvent event){
		// Merges the new schedule into the running state: kept apps carry their instances over,
		// the rest are disposed, the current app is kept or replaced, and apps are then reset or
		// loaded.
		synchronized (_lock){
			_log.info("OnScheduleLoaded");
			_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, "Schedule Loaded");
			AppDefinition appToDispose;
			AppSchedule newSchedule = event.getSchedule();
			// Calls to action are rebuilt from the feeds of the apps kept here, and from apps
			// loaded later in onAppLoaded.
			_callToActionService.clearCallToActions();

			// An old app keeps its instance only if the same id is in the new schedule, no restart
			// is needed and it is not in Error. Otherwise it is disposed, unless it is current;
			// the current app is handled below, after switching away from it.
			for(AppDefinition app : _schedule.getApps()){
				AppDefinition newApp = newSchedule.findAppById(app.getId());

				// Copy existing apps to the new schedule
				if ((newApp != null) && (!needsRestart(app, newApp)) && (app.getInstance().getState() != AppState.Error)){
					_log.info("Moving existing app to the new schedule name=%s, id=%s", app.getName(), app.getId());
					// Hands over the running instance, so the new definition does not load again;
					// its state is reset in the loop below.
					newApp.setInstance(app.getInstance());
					addCallsToAction(newApp);
				}
				// Dispose obsolete apps from memory
				else if (app != _currentApp){
					dispose(app, "onScheduleLoaded");
				}
			}
			_schedule = newSchedule;
			// A request put off under the old schedule may name an app this load removed or restarted.
			_nextApp = null;

            // If the current app is not in the schedule, reload
			if (_currentApp != null){
				AppDefinition newApp = newSchedule.findAppById(_currentApp.getId());
				// The current app is assigned directly, without switchToApp, because the same game
				// keeps playing and GameHost needs no switch. Its statistics are still closed with
				// reason ScheduleLoaded, which also counts a partial impression.
				if ((newApp != null) && (!needsRestart(_currentApp, newApp))) {
					_log.info("Reset stats for currently playing app");
					// Force send the old statistics
					sendPlayStatistics(_currentApp, _currentAppStartedReason, AppChangeReason.ScheduleLoaded);
					_currentApp = newApp;
					_currentApp.startNewRound();
				}
				else{
					// The old app is switched away first and disposed after a two-second pause
					// under the lock. With no next app, the ScheduleLoaded reason lets switchToApp
					// show nothing.
					appToDispose = _currentApp;
					AppDefinition nextApp = _schedule.getNextAppToPlay(null, _isConnected, _isDuringBusinessHours);
					switchToApp(nextApp, AppChangeReason.ScheduleLoaded);
					waitAndDispose(appToDispose, "onScheduleLoaded");
				}
			}

            // The loader gets the full new list before any loads start below.
            _loader.resetSchedule(newSchedule.getApps());

            // Reset state and Load if necessary
			for( AppDefinition app : newSchedule.getApps()){
				AppState state = app.getInstance().getState();
				switch (state){

                    case Finished:
                    case RoundFinished:
						// Reset the app's state
						app.getInstance().setState(AppState.Ready);
						break;

					case Unknown:
						// Connect to social streams
						for(SocialFeedDefinition feed : app.getFeeds()){
							_social.connectToSocialFeed(feed.getId());
						}
						_loader.loadApp(app);
						break;

					default:
						break;
				}
			}
		}
	}

    /**
     * Local logic for whether or not to force a reload of the app
     */
	private boolean needsRestart(AppDefinition oldApp, AppDefinition newApp){

		// start by checking new vs old location url
		if(!getAppLocationUrl(oldApp).equals(getAppLocationUrl(newApp))){
			_log.info("App %s needs restart because Url changed", oldApp.getName());
			return true;
		}

		// check for feeds removed
		for(SocialFeedDefinition feed : oldApp.getFeeds()){
			if(!newApp.hasFeed(feed.getId())){
				_log.info("App %s needs restart because SocialFeed %s was removed ", oldApp.getName(), feed.getId());
				return true;
			}
		}

		// check for feeds added
		for(SocialFeedDefinition feed : newApp.getFeeds()){
			if(!oldApp.hasFeed(feed.getId())){
				_log.info("App %s needs restart because SocialFeed %s was added ", oldApp.getName(), feed.getId());
				return true;
			}
		}

		if(needsRestart(oldApp.getAssets(), newApp.getAssets())){
			_log.info("App %s needs restart because Assets changed", oldApp.getName());
			return true;
		}

		if(!StringUtils.equals(oldApp.getThemeId(), newApp.getThemeId())){
			_log.info("App %s needs restart because Theme was changed", oldApp.getName());
			return true;
		}

		_log.info("App %s doesn't need to be restarted", oldApp.getName());
		return false;
	}

	/**
	 * Android uses the app location URL and Desktop the jar URL; any other platform leaves null.
	 */
	private String getAppLocationUrl(AppDefinition app){
		String url = null;
		switch (_platform){
			case Android:  url = app.getAppLocationUrl(); break;
			case Desktop:  url = app.getJarAppLocationUrl(); break;
		}
		return url;
	}

	/**
	 * Any change in the asset count means a restart. With equal counts, each new identifier must
	 * appear among the old ones; for example, old logo_Image_x against new logo_Image_y returns
	 * true.
	 */
	private boolean needsRestart(Collection<Asset> oldAssets, Collection<Asset> newAssets){

		if(oldAssets.size() != newAssets.size()){
			_log.info("Asset count changed. Old: %s, new: %s.", Integer.toString(oldAssets.size()), Integer.toString(newAssets.size()));
			for(Asset asset : oldAssets){
				String assetString = getAssetIdentifier(asset);
				_log.info("Old asset: %s", assetString);
			}
			for(Asset asset : newAssets){
				String assetString = getAssetIdentifier(asset);
				_log.info("New asset: %s", assetString);
			}
			return true;
		}

		// Two empty collections return false without building the set.
		if(!newAssets.isEmpty()){
			// check for assets changed
			Collection<String> oldAssetSet = new HashSet<>();
			for(Asset asset : oldAssets){
				String assetString = getAssetIdentifier(asset);
				_log.info("Old asset: %s", assetString);
				oldAssetSet.add(assetString);
			}
			for(Asset asset : newAssets){
				String assetString = getAssetIdentifier(asset);
				_log.info("New asset: %s", assetString);
				if(!oldAssetSet.contains(assetString)){
					_log.info("New asset not in old assets.");
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Joins name, type and value with underscores, so a change in any of them makes the asset
	 * count as different.
	 */
	private static String getAssetIdentifier(Asset asset) {
		return String.format("%s_%s_%s", asset.getName(), asset.getAssetType(), asset.getValue());
	}

	/**
	 * Handles state change. Updates the schedule, handles execution
     */
	@Subscribe
	public void onAppStateChanged(AppStateChangedEvent stateChangedEvent){
		synchronized (_lock) {
			HostedGame game = stateChangedEvent.getGame();
			String id = (game != null) ? getIdFromGame(game) : stateChangedEvent.getId();
			AppDefinition app = _schedule.findAppById(id);
			if (app == null) {
				_log.error("Received app state change [%s] from unknown app.", stateChangedEvent.toString());
				return;
			}

			switch (stateChangedEvent.getState()) {
				case RoundFinished:
				case Finished:
					onAppFinished(app, stateChangedEvent.getState());
					break;

				case Loaded:
					onAppLoaded(app, stateChangedEvent.getInfo());
					break;

				case Ready:
					onAppReady(app);
					break;

				case Error:
					onAppError(app);
					break;

				default:
					_log.error("Unhandled app state change [%s].", stateChangedEvent.toString());
					break;
			}
		}
	}

	/**
	 * Matches by reference against each instance's hosted game; null when no instance holds it.
	 */
	private String getIdFromGame(HostedGame game){
		for(AppDefinition app : _schedule.getApps()){
			if(app.getInstance().getApp() == game){
				return app.getId();
			}
		}

		return null;
	}

	/**
	 * The event info is the app's root path. The app is marked Loaded, calls to action are added,
	 * and a service provider that includes this launcher is built before the game's initialize is
	 * called.
	 */
	private void onAppLoaded(AppDefinition appDefinition, String rootPath){
		String appId  = appDefinition.getId();
		String appName = appDefinition.getName();
		String logPrefix =  String.format("AppLoaded AppName=%s AppId=%s", appName, appId);
		_log.debug(logPrefix);

		AppInstance appInstance = appDefinition.getInstance();
		if (appInstance == null) {
			_log.error("[%s] App instance is null.", logPrefix);
			return;
		}

		HostedGame app = appInstance.getApp();
		// A load that produced no game is marked Error here, without a state-change event.
		if (app == null) {
			String info = String.format("%s App did not instantiate properly.", logPrefix);
			_log.error(info);
			_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info );
			appInstance.setState(AppState.Error);
			return;
		}

		appInstance.setState(AppState.Loaded);
		addCallsToAction(appDefinition);

		try{
            // Pass the service provider to the game on loadup
			IServiceProvider provider = _serviceProviderFactory.create(
					appDefinition.getName(),
					appId,
					rootPath,
					_language,
					appDefinition.getAssets(),
					this,
					_eventService.getEventProvider(appDefinition.getAppId()),
					_objectMapper);

            // Let the app know its loaded with all info it needs to play
			app.initialize(
					provider,
					appDefinition.getFeeds(),
					_isLandscape,
					_language);
		}
		catch (Throwable e){
			appInstance.setState(AppState.Error);
			String info = String.format("%s Exception while initializing: %s.", logPrefix, e.getMessage());
			_log.error(info);
			String stackTrace = ExceptionUtils.getStackTrace(e);
			_log.error("Received an uncaught exception: %s", stackTrace);
			_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info );
		}
	}

	/**
	 * Facebook, Foursquare and Yelp get localized text keyed by network, such as YelpCallToAction.
	 * Instagram tags and Twitter keywords get a # prefix and Twitter mentions get @, so tag pizza
	 * becomes #pizza. Other networks add nothing.
	 */
	private void addCallsToAction(AppDefinition appDefinition){

		for(SocialFeedDefinition feed : appDefinition.getFeeds()){

			SocialNetwork network = feed.getSocialNetwork();

			switch(network){
				case Facebook:
				case Foursquare:
				case Yelp:
					String action = _localizer.get(String.format("%sCallToAction",network.toString()));
					_callToActionService.addCallToAction(network, action);
					break;
				case Instagram:
					for(String tag: feed.getTags()){
						_callToActionService.addCallToAction(network,"#" + tag);
					}
					break;
				case Twitter:

					for(String keyword: feed.getKeywords()){
						_callToActionService.addCallToAction(network,"#" + keyword);
					}
					for(String mention: feed.getMentions()){
						_callToActionService.addCallToAction(network,"@" + mention);
					}
					break;
			}
		}
	}

	/**
	 * Marks the app Ready and resets the schedule's play statistics, even on a repeated Ready.
	 */
	private void onAppReady(AppDefinition app){
		if (app == null)
			return;

		String id = app.getId();
		if (app.getInstance().getState() != AppState.Ready) {
			String info = String.format("AppReady AppId=%s", id);
			_log.info(info);
			_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info );
			app.getInstance().setState(AppState.Ready);
		}
		else{
			String info = String.format("This should never happen. The app was Ready All-Ready!!!! AppId=%s", id);
			_log.info(info);
			_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info );
		}

		// Always reset play statistics
		_schedule.resetPlayStatistics();

		// So the first app to become Ready at startup, or after a switch to no app, goes on
		// screen.
		if (_currentApp == null) {
			_log.info("Not showing any app, switch to ready app %s", id);
			switchToApp(app, AppChangeReason.ScheduleLoaded);
		}
	}

	/**
	 * Records the finish state. Only the current app forces a switch; when nothing else is chosen,
	 * the Finished reason makes switchToApp keep it on screen.
	 */
	private void onAppFinished(AppDefinition app, AppState state){
		if (app != null && (state == AppState.Finished || state == AppState.RoundFinished)) {
			String info = String.format("AppFinished AppName=%s, AppId=%s", app.getName(), app.getId());
			_log.info(info);
			_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info );

			app.getInstance().setState(state);

			if (app == _currentApp) {
				app = getNextAppToPlay(true);
				switchToApp(app, AppChangeReason.Finished);
			}
		}
	}

	/**
	 * The first error event marks the app Error and arranges disposal; repeated events skip
	 * disposal. A current app is replaced with reason Error, which allows an empty screen and
	 * skips the transition.
	 */
	private void onAppError(AppDefinition app){

		String info = String.format("AppError AppName= %s, AppId= %s", app.getName(), app.getId());
		_log.info(info);
		_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info );

		boolean disposeGame = false;
		AppInstance appInstance = app.getInstance();
		if (appInstance != null && appInstance.getState() != AppState.Error) {
			appInstance.setState(AppState.Error);
			disposeGame = true;
		}

		if (app == _currentApp) {
			AppDefinition nextApp = getNextAppToPlay(true);

			if (nextApp == null) {
				_log.error("%s Nothing else to run.", info);
			}

			switchToApp(nextApp, AppChangeReason.Error);
		}

		// Disposal comes after the switch, so GameHost has been given the replacement before the
		// failed game is torn down.
		if (disposeGame) {
			dispose(app, "onAppError");
		}
	}

	@Subscribe
	public void onConnectionChanged(ConnectionChangedEvent event){
		synchronized (_lock){
			if (event.isOnline()){
				_log.info("Connection restored");
				_isConnected = true;
			}
			else
			{
				_log.info("Connection lost");
				_isConnected = false;
				if (_currentApp != null && !_currentApp.canWorkOffline()) {
					AppDefinition app = getNextAppToPlay(true);
					switchToApp(app, AppChangeReason.ConnectionLost);
				}
			}
		}
	}

	@Subscribe
	public void onImpression(ImpressionEvent impressionEvent){
		synchronized (_lock){
			// Impressions count only while an app is shown during business hours. After a forced
			// stop, the first impression counts as partial, then counting returns to full.
			if (_currentApp != null && _isDuringBusinessHours){
				_schedule.addImpressionsPlayed(1);
				if(_changedDuringImpression){
					// change occurred during impression
					_currentApp.addPartialImpression();
					_changedDuringImpression = false;
				}
				else{
					_currentApp.addImpressionsPlayed(1);
				}
			}

			// Not forced, so an app that cannot be interrupted may hold on for up to its maximum
			// extension time; the switch uses Default, so no partial impression is added.
			AppDefinition app = getNextAppToPlay(false);
			if (app != null && app != _currentApp)
			{
				switchToApp(app, AppChangeReason.Default);
			}
		}
	}

	/**
	 * The schedule picks the app for this feed trigger. The request is granted only if that app is
	 * the requester, is Ready or RoundFinished, and the current app can be interrupted. For
	 * example, if A asks and B is picked, the answer is false and nothing switches. If only
	 * interruption fails, the picked app is queued in _nextApp.
	 */
	public boolean requestShow(String appId, String feedId){
		synchronized (_lock) {
			_log.info("App id='%s' requested permission to handle interaction feedId='%s'.", appId, feedId);
			AppDefinition app = _schedule.getNextAppForTrigger(_currentApp, feedId, _isConnected, _isDuringBusinessHours);
			if (app == null) {
				_log.info("Rejecting request appId='%s'. No app can handle the interaction.", appId);
				return false;
			}
			AppState state = app.getInstance().getState();

			if (state != AppState.Ready && state != AppState.RoundFinished) {
				_log.error("Rejecting request. Requesting app is in an inappropriate state appId='%s', state='%s'.", appId, state.name());
				return false;
			}

			if (!canInterruptCurrentApp()) {
				if (_nextApp == null)
					_nextApp = app;
				_log.info("Rejecting request appId='%s'. Current app can't be interrupted.", appId);
				return false;
			}

			if (app.getId().equals(appId)) {
				_log.info("Granting request to handle interaction appId='%s'.", appId);
				switchToApp(app, AppChangeReason.Interaction);
				return true;
			} else {
				_log.info("Rejecting request appId='%s'. The interaction will be handled by app=%s, Id=%s.", appId, app.getName(), app.getId());
				return false;
			}
		}
	}

	/**
	 * Like the feed variant, but the requesting app itself is the candidate, looked up by id.
	 */
	public boolean requestShow(String appId) {
		synchronized (_lock) {
			_log.info("App id='%s' requested permission to handle interaction.", appId);
			AppDefinition app = _schedule.findAppById(appId);
			AppState state = app.getInstance().getState();
			if (state != AppState.Ready && state != AppState.RoundFinished) {
				_log.error("Rejecting request. Requesting app is in an inappropriate state appId='%s', state='%s'.", appId, state.name());
				return false;
			}

			if (!canInterruptCurrentApp()) {
				if (_nextApp == null)
					_nextApp = app;
				_log.info("Rejecting request appId='%s'. Current app can't be interrupted.", appId);
				return false;
			}

			_log.info("Granting request to handle interaction appId='%s'.", appId);
			switchToApp(app, AppChangeReason.Interaction);
			return true;
		}
	}

	/**
	 * True when nothing is shown, the current app has no game, or the game allows interruption and
	 * the schedule allows a change.
	 */
	private boolean canInterruptCurrentApp(){
		return (_currentApp == null || _currentApp.getInstance().getApp() == null || (_currentApp.getInstance().getApp().canInterrupt() && _schedule.canBeChanged(_currentApp)));
	}

	/**
	 * Does nothing for the app already current. A null target is honoured only for Error and
	 * ScheduleLoaded; otherwise the current app stays. For a real target, statistics close the
	 * outgoing app, a new round starts and the reason is recorded.
	 */
	private void switchToApp(AppDefinition appDefinition, AppChangeReason reason){
		if (_currentApp == appDefinition)
			return;

		if (appDefinition == null){
			if (reason == AppChangeReason.Error || reason == AppChangeReason.ScheduleLoaded) {
				String switchInfo = "Switching to null app because current app error or needs reloading and nothing else to play";
				_log.info(switchInfo);
				_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, switchInfo );
				_currentApp = null;
				_gameHost.switchToGame(null);
			}
		}
		else
		{
			// Send play statistics when app has stopped playing
			if (_currentApp != null) {
				// Must run before _currentApp is reassigned, because sendPlayStatistics reads the
				// outgoing app from _currentApp, not from its parameter.
				sendPlayStatistics(_currentApp, _currentAppStartedReason, reason);
			}

			_currentApp = appDefinition;
			_currentApp.startNewRound();
			_currentAppStartedReason = reason;
			HostedGame currentGame = _currentApp.getInstance().getApp();

			// Error switches skip the transition; all other reasons animate.
			if (reason != AppChangeReason.Error)
				_gameHost.switchToGameWithTransition(currentGame);
			else
				_gameHost.switchToGame(currentGame);
		}
	}

	@Subscribe
	public void onAppSwitched(AppSwitchedEvent event){

		String switchInfo;
		if (_currentApp != null) {
			switchInfo = String.format("Switched to app name=%s, id=%s, reason=%s", _currentApp.getName(), _currentApp.getId(), _currentAppStartedReason.name());
			_callToActionService.showCallToAction(_currentApp.showCallToAction() && !_callToActionService.getCallToActions().isEmpty());
		}
		else{
			switchInfo = "Switched to null app.";
		}
		_log.info(switchInfo);
		_metricProvider.post(MetricCategory.Apps, AppChangedEventName, switchInfo );
	}

	@Subscribe
	public void onError(ErrorEvent event){
		_isError = true;
	}

    /**
	 * Waits two seconds, then disposes the app.
     */
	private void waitAndDispose(AppDefinition app, String reason){
		try { Thread.sleep(2000); } catch (Exception ignored){}
		dispose(app, reason);
	}

	/**
	 * Acts only when a game is attached. The instance returns to Unknown with no game, so a later
	 * schedule load loads it again, and a second call for the same app does nothing.
	 */
	private void dispose(AppDefinition app, String methodName){
		synchronized (_lock) {
			AppInstance appInstance = app.getInstance();
			assert (appInstance != null);

			final HostedGame game = appInstance.getApp();
			if (game != null) {
				appInstance.setState(AppState.Unknown);
				appInstance.setApp(null);
				String info = String.format("Disposing called by %s AppName: %s, AppId: %s", methodName, app.getName(), app.getId());

				try{
					_log.info("%s Disposing the game.", info);
					_metricProvider.post(MetricCategory.Apps, LauncherActionEventName, info);
					_eventService.removeEventProvider(app.getAppId());

					// Dispose on the render thread
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							game.dispose();
						}
					});
				}
				catch (RuntimeException e){
					_log.exception(e, info);
				}
			}
		}
	}

	/**
	 * Skipped when there is no sender. A non-Default stop adds a partial impression and sets
	 * _changedDuringImpression. The payload holds name, id, impressions, last start time, now and
	 * both reasons, and is tagged with the settings' edu id.
	 */
	private void sendPlayStatistics(AppDefinition app, AppChangeReason startedReason, AppChangeReason stoppedReason){

		if(_messageSender == null){
			return;
		}

		if(stoppedReason != AppChangeReason.Default) {
			// force the interruption of this app to count as a partial impression
			_currentApp.addPartialImpression();
			_changedDuringImpression = true;
		}

		AppStatisticsPayload payload = new AppStatisticsPayload(
				_currentApp.getName(),
				_currentApp.getId(),
				_currentApp.getImpressionsPlayed(),
				_currentApp.getLastStartTimeUtc(),
				Clock.now(),
				startedReason.name(),
				stoppedReason.name()
		);

		Message message = new AppStatisticsMessage(payload, _settings.getEduId(), _config);

		_messageSender.send(message);
	}

	/**
	 * A pending _nextApp wins over the schedule's choice. A switch that is not forced against an
	 * app that cannot be interrupted is held back: the first call starts the timer and keeps the
	 * current app, and later calls keep it until the elapsed seconds exceed its maximum extension.
	 * With a maximum of 30, calls at 0 and 20 seconds keep it and a call at 31 returns the next
	 * app. Forced or interruptible switches clear the timer and pending app at once.
	 */
	private AppDefinition getNextAppToPlay(boolean forceSwitch) {
		AppDefinition nextApp =  _nextApp == null ? _schedule.getNextAppToPlay(_currentApp, _isConnected, _isDuringBusinessHours) : _nextApp;

		if (nextApp != _currentApp && !canInterruptCurrentApp() && !forceSwitch) {
			if (_appSwitchExtended == null) {
				_appSwitchExtended = Clock.now();
				return _currentApp;
			} else {
				int secondsSinceAppSwitchExtended = Seconds.secondsBetween(_appSwitchExtended, Clock.now()).getSeconds();
				if (secondsSinceAppSwitchExtended > _currentApp.getMaxExtensionTimeInSeconds()) {
					_appSwitchExtended = null;
					_nextApp = null;
					return nextApp;
				}
				else {
					return _currentApp;
				}
			}
		} else {
			_appSwitchExtended = null;
			_nextApp = null;
			return nextApp;
		}
	}

	/**
	 * Null when nothing is shown.
	 */
	private String getCurrentAppName(){
		return  (_currentApp != null) ? _currentApp.getName() : null;
	}

    /**
     * Disposes all apps that have been hosted by the app launcher
     */
    public void dispose(){
        _log.info("Disposing");
        for (AppDefinition app : _schedule.getApps()){
            dispose(app, "dispose");
        }
        _schedule.getApps().clear();
    }

	/**
	 * Polled by the metric provider. Reports CurrentApp as the app name, or Error once an
	 * ErrorEvent was seen, plus ActiveApps and InactiveApps.
	 */
	private class ValueMetricProvider implements IValueMetricProvider{

		@Override
		public List<ValueMetric> getValues() {

			// While the flag is set, each poll starts a thread that sleeps five seconds and then
			// posts ShutdownEvent on the bus.
			if(_isError){
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try { Thread.sleep(5000); } catch (Exception ignored) {}
						_log.info("Restarting player because the render thread appears to be frozen.");
						_bus.post(new ShutdownEvent());
					}
				});
				t.start();
			}

			List<ValueMetric> metrics;
			// The lists are built under _lock, so they reflect one consistent state of the
			// schedule.
			synchronized (_lock){
				metrics = new ArrayList<>();

				if (_isError) {
					metrics.add(new ValueMetric(MetricCategory.Apps, "CurrentApp", "Error"));
				} else {
					metrics.add(new ValueMetric(MetricCategory.Apps, "CurrentApp", getCurrentAppName()));
				}

				metrics.add(new ValueMetric(MetricCategory.Apps, "ActiveApps", toString(getActiveApps())));
				metrics.add(new ValueMetric(MetricCategory.Apps, "InactiveApps", toString(getInactiveApps())));
			}


			return metrics;
		}

		/**
		 * Active means Ready or RoundFinished; only names are listed.
		 */
		private List<String> getActiveApps(){
			List<String> activeApps = new ArrayList<>();
			if(_schedule != null) {
				for (AppDefinition app : _schedule.getApps()) {
					AppState state = app.getInstance().getState();
					if (state == AppState.Ready || state == AppState.RoundFinished) {
						activeApps.add(app.getName());
					}
				}
			}
			return activeApps;
		}

		/**
		 * Every other state is listed with its state, such as Quiz(Loaded).
		 */
		private List<String> getInactiveApps(){
			List<String> inactiveApps = new ArrayList<>();
			if(_schedule != null) {
				for (AppDefinition app : _schedule.getApps()) {
					AppState state = app.getInstance().getState();
					if ((state != AppState.Ready) && (state != AppState.RoundFinished)) {
						String appName = String.format("%s(%s)", app.getName(), state.toString());
						inactiveApps.add(appName);
					}
				}
			}
			return inactiveApps;
		}

		/**
		 * Strips the brackets from List.toString: [A, B] becomes A, B, and an empty list gives an
		 * empty string.
		 */
		private String toString(List<String> apps){
			if(apps.size() > 0){
				String appsStr = apps.toString();
				return appsStr.substring(1, appsStr.length()-1);
			}
			else{
				return "";
			}
		}
	}
}
