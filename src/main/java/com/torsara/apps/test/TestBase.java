/*
 * Builds a game-hosting setup for tests out of real player services and local test classes.
 * createServices must run first: it creates the shared Otto bus, JSON mapper, REST client,
 * localizer, settings, UI bars, core services and finally the GameHost. setup then reads those
 * fields to build the provider factory, a schedule holding one sample app, the app loader and the
 * launcher, starts the host and registers the launcher on the bus. loadSchedule,
 * createServiceProvider and registerTestInputProcessor use fields that setup assigns, so they
 * belong after it.
 */
package com.torsara.apps.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.torsara.apps.example.SampleApp;
import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.CallToActionService;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.INetworkProvider;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.ServiceProvider;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.SetupService;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppInstance;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppScheduling;
import com.torsara.player.hosting.launcher.data.Trigger;
import com.torsara.player.hosting.launcher.data.TriggerType;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.hosting.view.NotificationBar;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.localization.Localizer;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

public class TestBase {

    protected Bus _bus;
    protected ILog _log;
    protected IMetricProvider _metricProvider;

    protected GameHost _gameHost;
    protected IAppLoader _appLoader;
    protected IDownloadService _downloader;
    protected IVideoPlayer _videoPlayer;
    protected ISocialProvider _social;
    protected AppLauncher _launcher;
    protected ServiceProviderFactory _providerFactory;
    protected AppSchedule _schedule;
    protected TestInputProcessor _inputProcessor;

    protected INotificationPublisher _notifications;
    protected CallToActionService _callToActionService;
    protected EventService _eventService;

    protected SetupService _setupService;

    protected SocialService _socialService;
    protected ObjectMapper _mapper;
    protected IAdProvider _adProvider;
    protected IMessageSender _messageSender;
    protected IRestClient _restClient;

    protected ILocalizer _localizer;

    protected Settings _settings;
    protected Configuration _config;
    protected EndpointProvider _endpointProvider;

    public void createServices() {
  
        // ThreadEnforcer.ANY turns off Otto's thread check, so registering and posting may happen
        // from any thread, including a test thread outside the render loop.
        _bus = new Bus(ThreadEnforcer.ANY);
        _log = new Log();
        _metricProvider = new MetricProvider();
        _downloader = new DownloadService();
        _videoPlayer = new VideoPlayer();
        _social = new SocialProvider();
        _socialService = new TestSocialService(_log);
        // The mapper must exist before the REST client, localizer, setup service and launcher are
        // built, since each of them receives this one instance.
        _mapper = new ObjectMapper();
        _adProvider = new AdProvider();
        _messageSender = new MessageSender();
        _restClient = new RestClient(_mapper, _log);
        _localizer = new Localizer(
                new InternalFileHandleResolver(),
                _mapper,
                _log);
        // The settings provider passed here returns an empty list or null for every read and drops
        // writes, so Settings gets no stored values from it.
        _settings = new Settings(
                true, 
                Environment.Production, 
                new TestSettingsProvider(),
                _log);
        // _config depends on _settings, and _endpointProvider depends on both, so these three
        // lines must keep this order.
        _config = new Configuration("1", _settings);
        _endpointProvider = new EndpointProvider(_config, _settings);

        // Each view is created once and handed to two owners: the call-to-action bar to
        // CallToActionService and GameHost, the notification bar to NotificationPublisher and
        // GameHost, and the splash screen to SetupService and GameHost, so both sides work on the
        // same object.
        CallToActionBar callToActionBar = new CallToActionBar();
        NotificationBar notificationBar = new NotificationBar(_localizer);
        SplashScreen splashScreen = new SplashScreen();
    
        // createCore
        _callToActionService = new CallToActionService(
                callToActionBar, 
                _localizer,
                _settings);
        
        _eventService = new EventService(_restClient, _endpointProvider, _settings, _log);

        // The network provider is an anonymous class that answers every MAC address request with
        // the fixed text "mac"; the argument after it is null.
        _setupService = new SetupService(
                splashScreen,
                _settings,
                new INetworkProvider() {
                    @Override public String getMacAddress() { return "mac"; } 
                },
                null,
                _mapper,
                _log);

        _notifications = new NotificationPublisher(notificationBar);
        IVideoRenderer renderer = new VideoRenderer();
    
        // createGameHost
        _gameHost = new GameHost(
                _callToActionService, 
                callToActionBar, 
                notificationBar,
                _setupService, 
                splashScreen,
                renderer,
                _bus,
                _log);
    }

    /**
     * Precondition: createServices has already run; otherwise every shared service passed below is
     * null.
     */
    public void setup() {
        _providerFactory = new TestServiceProviderFactory(
                _downloader, 
                _videoPlayer, 
                _social,
                _notifications, 
                _adProvider,
                _bus,
                _log);

        // The schedule and the loader receive the same AppDefinition object, so a change made
        // through one is visible through the other.
        _schedule = new AppSchedule();
        AppDefinition app = createApp();
        _schedule.getApps().add(app);
        _appLoader = new AppLoader(app, _bus);

        _launcher = new AppLauncher(
                Platform.Android, 
                _gameHost, 
                _appLoader, 
                _providerFactory, 
                _callToActionService,
                _eventService,
                _socialService,  
                null, 
                _localizer, 
                null, null,
                _metricProvider,
                _mapper,
                _bus,
                _log);
        // The launcher is initialized and the host started before the launcher is registered on
        // the bus; Otto delivers only to registered objects, so events posted during these two
        // calls do not reach the launcher.
        _launcher.initialize(true, "English");
        _gameHost.run(); 
        
        _bus.register(_launcher);
    }
    
    public AppDefinition createApp() {
        List<SocialFeedDefinition> feeds = new ArrayList<>();
        SocialFeedDefinition instagramFeed = new SocialFeedDefinition("InstagramFeed", SocialNetwork.Instagram);
        feeds.add(instagramFeed);
        
        AppDefinition app = createAppDefinition("MyAppId", feeds);
        AppInstance instance = new AppInstance();
        instance.setApp(new SampleApp());
        app.setInstance(instance);
        return app;
    }

    /**
     * Builds definition data with fixed scheduling values and two triggers: an interaction trigger
     * capped at 1000 impressions and a time-percentage trigger set to 80. An empty feed list adds
     * no feeds; a null list throws NullPointerException in the copy loop.
     */
    public AppDefinition createAppDefinition(String appId, List<SocialFeedDefinition> feeds) {
        Trigger interactionTrigger = new Trigger()
                .setTriggerType(TriggerType.Interaction)
                .setMaxImpressions(1000);
        Trigger defaultTrigger = new Trigger()
                .setTriggerType(TriggerType.TimePercentage)
                .setPercentage(80);
    
        AppScheduling appScheduling = new AppScheduling();
        appScheduling.setCanWorkInRecovery(true)
                     .setCanWorkOffline(true)
                     .setAverageRoundTimeInSeconds(5)
                     .setMinTimeInSeconds(5);
    
        AppDefinitionData data = new AppDefinitionData()
                .setId(appId)
                .setAppScheduling(appScheduling)
                .setAppLocationUrl("FakeUrl");

        for(SocialFeedDefinition feed : feeds)
            data.getFeeds().add(feed);

        // Add Triggers 
        data.getTriggers().add(interactionTrigger);
        data.getTriggers().add(defaultTrigger);
    
        return new AppDefinition(data);
    }
    
    /**
     * Posts the schedule built in setup; before setup has run, _schedule is null and the event
     * carries null, and before createServices has run, _bus is null and this throws
     * NullPointerException.
     */
    public void loadSchedule() {
        _bus.post(new ScheduleLoadedEvent(_schedule));
    }

    public GameHost getHost(){
        return _gameHost;
    }

    /**
     * Builds a plain ServiceProvider, not a TestServiceProvider, with a null asset provider and
     * fixed names; "AppId" serves both for the event provider lookup and as the app id. _launcher
     * is null unless setup ran first.
     */
    public IServiceProvider createServiceProvider() {
       return new ServiceProvider(
               _downloader,  
               _videoPlayer, 
               _social, 
               null, 
               _adProvider,
               _log, 
               _notifications, 
               _launcher,
               _eventService.getEventProvider("AppId"),
               _bus,
               "AppName",
               "AppId",
               "RootPath",
               "English",
               _mapper);
    }

    /**
     * Drops the home path and one separator from the working directory. Example: home "/home/u"
     * has 7 characters, so working dir "/home/u/proj" gives substring(8) = "proj". The working
     * directory must lie inside the home directory; if the two are equal, the begin index exceeds
     * the length and substring throws StringIndexOutOfBoundsException.
     */
    public String getHomeBasedPath(){
        String userHome = System.getProperty("user.home");
        String workingDir = System.getProperty("user.dir");
        return workingDir.substring(userHome.length()+1, workingDir.length());
    }

    /**
     * Replaces whatever input processor libGDX had; Gdx.input must already be set by a running
     * libGDX application, and setup must have run so the launcher passed in is not null.
     */
    public void registerTestInputProcessor() {
        _inputProcessor = new TestInputProcessor(_social, _launcher);
        Gdx.input.setInputProcessor(_inputProcessor);
    }
}
