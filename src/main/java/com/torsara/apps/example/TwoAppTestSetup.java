/*
 * Sets up a test launcher that schedules two hosted sample apps and then runs the game host. setup
 * builds the service provider factory, then adds two definitions to a new schedule: first
 * SampleApp2 from createApp, then SampleApp from createSampleApp. It then creates the loader and
 * launcher, registers them on the event bus and starts the host. Each definition pairs an app id
 * and one social feed with an instance that wraps a new app object.
 */
package com.torsara.apps.example;

import com.torsara.apps.test.AppLoader;
import com.torsara.apps.test.TestBase;
import com.torsara.apps.test.TestServiceProviderFactory;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppInstance;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.model.Platform;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class TwoAppTestSetup extends TestBase {

    /**
     * Replaces the base setup completely; super.setup() is never called.
     */
    @Override
    public void setup() {
        // Requirements for our hosted app
        _providerFactory = new TestServiceProviderFactory(_downloader, _videoPlayer, _social, _notifications, _adProvider, _bus, _log);


        // Create schedule with two example apps defined to display
        _schedule = new AppSchedule();

        // Create an app definition with a hosted instance defined
        AppDefinition app = createApp();
        _schedule.getApps().add(app);

        // The app variable is reused, so from here on it refers to the SampleApp definition, and
        // that is the one the loader gets as its default app.
        app = createSampleApp();

        _schedule.getApps().add(app);

        _appLoader = new AppLoader(app, _bus);

        _launcher =
            new AppLauncher(Platform.Android,
                _gameHost,
                _appLoader,
                _providerFactory,
                _callToActionService,
                _eventService,
                _socialService,
                null,
                _localizer,
                _settings,
                null,
                _metricProvider,
                _mapper,
                _bus,
                _log);
        _launcher.initialize(true, "English");

        _bus.register(_launcher);
        _bus.register(_callToActionService);
        // Run the game host
        _gameHost.run();
    }

    /**
     * Supplies the SampleApp2 definition under the id SampleAppId2 with one Instagram feed; the
     * base implementation is not called.
     */
    @Override
    public AppDefinition createApp() {

        List<SocialFeedDefinition> feeds = new ArrayList<SocialFeedDefinition>();

        List<String> tags = new ArrayList<String>();
        tags.add("sampleIGTag");
        SocialFeedDefinition instagramFeed = new SocialFeedDefinition("InstagramFeed", SocialNetwork.Instagram, tags);
        feeds.add(instagramFeed);

        AppDefinition app = createAppDefinition("SampleAppId2", feeds);
        AppInstance instance = new AppInstance();
        instance.setApp(new SampleApp2());

        app.setInstance(instance);

        return app;
    }

    public AppDefinition createSampleApp() {

        List<SocialFeedDefinition> feeds = new ArrayList<SocialFeedDefinition>();

        List<String> tags = new ArrayList<String>();
        tags.add("sampleTwitterTag");
        SocialFeedDefinition twitterFeed = new SocialFeedDefinition("TwitterFeed", SocialNetwork.Twitter, tags);
        feeds.add(twitterFeed);

        AppDefinition app = createAppDefinition("SampleAppId", feeds);
        AppInstance instance = new AppInstance();
        instance.setApp(new SampleApp());

        app.setInstance(instance);

        return app;
    }


}
