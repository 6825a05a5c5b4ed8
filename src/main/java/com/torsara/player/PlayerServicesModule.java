package com.torsara.player;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.hosting.AppLoader;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.ScheduleLoader;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.messaging.connection.RabbitExchangeConfig;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.service.CacheService;
import com.torsara.player.service.download.DbResourceCache;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.service.download.IDownloader;
import com.torsara.player.service.download.IHttpClient;
import com.torsara.player.service.download.IResourceCache;
import com.torsara.player.social.IDbSocialCache;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.localization.Localizer;
import com.torsara.player.util.settings.DbSettingsProvider;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.ISettingsProvider;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.RabbitChannelFactory;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The bindings that the desktop and Android players share: the version, the default environment,
 * and the player services behind their interfaces. Each platform module includes it and adds the
 * application, bus, mapper and log (IPlayerModule) and its own platform bindings.
 */
@Module(library = true, complete = false)
public class PlayerServicesModule {

    /** The player's version: sent with schedule requests and compared by the version check. */
    private static final String VERSION = "1";

    // Values.
    // -------------------------------------------------------------------------
    /** The version, the only plain String of the graph (Configuration). */
    @Provides
    String provideVersion() {
        return VERSION;
    }

    /** The environment until the device setup stores the one the backend gives. */
    @Provides
    Environment provideDefaultEnvironment() {
        return Environment.Production;
    }

    // Storage and downloads.
    // -------------------------------------------------------------------------
    @Provides
    ISettingsProvider provideSettingsProvider(DbSettingsProvider provider) {
        return provider;
    }

    @Provides @Singleton
    IDownloader provideDownloader(IHttpClient client, ILog log) {
        return new HttpDownloader(client, log);
    }

    @Provides
    IResourceCache provideResourceCache(DbResourceCache cache) {
        return cache;
    }

    // Player services behind their interfaces.
    // -------------------------------------------------------------------------
    @Provides
    IMetricProvider provideMetricProvider(MetricProvider provider) {
        return provider;
    }

    @Provides @Singleton
    IRestClient provideRestClient(ObjectMapper mapper, ILog log) {
        return new RestClient(mapper, log);
    }

    @Provides @Singleton
    IChannelFactory provideChannelFactory(Configuration config) {
        return new RabbitChannelFactory(new RabbitExchangeConfig(config));
    }

    @Provides
    IMessageSender provideMessageSender(MessageSender sender) {
        return sender;
    }

    @Provides
    IIncomingConnection provideIncomingConnection(IncomingConnection connection) {
        return connection;
    }

    @Provides
    IAppLoader provideAppLoader(AppLoader loader) {
        return loader;
    }

    /**
     * One loader for the application and CommandConsumer, so the one that the application loaded
     * with the preferences is the one that "reloadschedule" reloads.
     */
    @Provides @Singleton
    IScheduleLoader provideScheduleLoader(ScheduleLoader loader) {
        return loader;
    }

    @Provides
    IDbSocialCache provideDbSocialCache(CacheService cache) {
        return cache;
    }

    @Provides
    ISocialProvider provideSocialProvider(SocialService service) {
        return service;
    }

    @Provides
    INotificationPublisher provideNotificationPublisher(NotificationPublisher publisher) {
        return publisher;
    }

    @Provides
    IAdProvider provideAdProvider(AdProvider provider) {
        return provider;
    }

    /** The player's own strings, in the schedule's language. */
    @Provides @Singleton
    ILocalizer provideLocalizer(Settings settings, ObjectMapper mapper, ILog log) {
        return new Localizer(new InternalFileHandleResolver(), mapper, log, TorsaraApplication.getLanguage(settings));
    }
}
