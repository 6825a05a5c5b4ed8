/*
 * Dagger binding that builds SocialCache instances for the injection graph. The linker first calls
 * attach, which looks up one binding per constructor dependency by its fully qualified type key
 * and keeps it in a field. getDependencies then reports those seven bindings so the graph can
 * resolve and validate them. get reads each binding and passes the values to the SocialCache
 * constructor, so attach must run before getDependencies or get.
 */
package com.torsara.player.social;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.utilities.metric.IMetricProvider;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SocialCache$$InjectAdapter extends Binding<SocialCache> implements Provider<SocialCache> {
  /**
   * Each field stays null until attach resolves it, and get reads it later.
   */
  private Binding<IDownloadService> downloadService;
  private Binding<NotificationPublisher> notificationPublisher;
  private Binding<ILocalizer> localizer;
  private Binding<IMetricProvider> metricProvider;
  private Binding<Settings> settings;
  private Binding<Bus> bus;
  private Binding<ILog> log;

  public SocialCache$$InjectAdapter() {
    // The keys are the provide key and the members key of SocialCache, and true marks the binding
    // as a singleton.
    super("com.torsara.player.social.SocialCache", "members/com.torsara.player.social.SocialCache", true, SocialCache.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses SocialCache as the requiring class and this adapter's class loader to find
    // the matching binding.
    downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.player.service.download.IDownloadService", SocialCache.class, getClass().getClassLoader());
    notificationPublisher = (Binding<NotificationPublisher>) linker.requestBinding("com.torsara.player.hosting.NotificationPublisher", SocialCache.class, getClass().getClassLoader());
    localizer = (Binding<ILocalizer>) linker.requestBinding("com.torsara.sdk.interfaces.ILocalizer", SocialCache.class, getClass().getClassLoader());
    metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.utilities.metric.IMetricProvider", SocialCache.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", SocialCache.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SocialCache.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", SocialCache.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into getBindings and none into injectMembersBindings, because
    // SocialCache gets its dependencies through its constructor only.
    getBindings.add(downloadService);
    getBindings.add(notificationPublisher);
    getBindings.add(localizer);
    getBindings.add(metricProvider);
    getBindings.add(settings);
    getBindings.add(bus);
    getBindings.add(log);
  }

  @Override
  public SocialCache get() {
    // The constructor arguments are read in the declared constructor order, and each call asks its
    // binding for an instance.
    SocialCache result = new SocialCache(downloadService.get(), notificationPublisher.get(), localizer.get(), metricProvider.get(), settings.get(), bus.get(), log.get());
    return result;
  }

}
