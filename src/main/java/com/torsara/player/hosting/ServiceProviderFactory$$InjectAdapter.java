/*
 * Builds ServiceProviderFactory objects for Dagger 1's runtime graph. attach looks up seven
 * bindings by fully qualified type name, getDependencies hands them to the linker for validation,
 * and get reads each binding and calls the seven-argument constructor in parameter order. get
 * depends on attach having run first, because the binding fields are null before that.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ServiceProviderFactory$$InjectAdapter extends Binding<ServiceProviderFactory> implements Provider<ServiceProviderFactory> {
  /**
   * These start null and are filled only by attach, so a get before attach fails on the first
   * dereference.
   */
  private Binding<IDownloadService> downloadService;
  private Binding<IVideoPlayer> videoPlayer;
  private Binding<ISocialProvider> socialProvider;
  private Binding<INotificationPublisher> notificationService;
  private Binding<IAdProvider> adProvider;
  private Binding<Bus> bus;
  private Binding<ILog> log;

  public ServiceProviderFactory$$InjectAdapter() {
    // The true flag marks the type as singleton, so the linker wraps this binding and later
    // requests share the first instance built by get.
    super("com.torsara.player.hosting.ServiceProviderFactory", "members/com.torsara.player.hosting.ServiceProviderFactory", true, ServiceProviderFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names and must match module bindings exactly. Otherwise the
    // linker cannot resolve them at attach time.
    downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.sdk.interfaces.IDownloadService", ServiceProviderFactory.class, getClass().getClassLoader());
    videoPlayer = (Binding<IVideoPlayer>) linker.requestBinding("com.torsara.sdk.interfaces.IVideoPlayer", ServiceProviderFactory.class, getClass().getClassLoader());
    socialProvider = (Binding<ISocialProvider>) linker.requestBinding("com.torsara.sdk.interfaces.ISocialProvider", ServiceProviderFactory.class, getClass().getClassLoader());
    // The field is named notificationService, but the lookup goes by the key string, so the bound
    // type is INotificationPublisher.
    notificationService = (Binding<INotificationPublisher>) linker.requestBinding("com.torsara.sdk.interfaces.INotificationPublisher", ServiceProviderFactory.class, getClass().getClassLoader());
    adProvider = (Binding<IAdProvider>) linker.requestBinding("com.torsara.sdk.interfaces.IAdProvider", ServiceProviderFactory.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ServiceProviderFactory.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", ServiceProviderFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are listed. No member injection is used, so the second set is
    // left untouched.
    getBindings.add(downloadService);
    getBindings.add(videoPlayer);
    getBindings.add(socialProvider);
    getBindings.add(notificationService);
    getBindings.add(adProvider);
    getBindings.add(bus);
    // There are seven constructor bindings in total. A new constructor parameter needs a field, a
    // lookup in attach, an entry here and an argument in get.
    getBindings.add(log);
  }

  @Override
  public ServiceProviderFactory get() {
    // Arguments must follow the constructor's parameter order. Reordering parameters in
    // ServiceProviderFactory requires changing this line to match.
    ServiceProviderFactory result = new ServiceProviderFactory(downloadService.get(), videoPlayer.get(), socialProvider.get(), notificationService.get(), adProvider.get(), bus.get(), log.get());
    // With the singleton flag set, the linker caches this result rather than calling get again.
    return result;
  }

}
