package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation. Its Provide members uses the inject only constructor of the
 * class to inject. The binding is registered as a singleton if the class has a {@code javax.inject.Singleton}
 * annotation.
 */
public final class AppLoader$$InjectAdapter extends Binding<AppLoader> implements Provider<AppLoader> {
  private Binding<Platform> platform;
  private Binding<ISqlConnectionFactory> connectionFactory;
  private Binding<IDownloadService> downloadService;
  private Binding<IRestClient> restClient;
  private Binding<ObjectMapper> objectMapper;
  private Binding<EndpointProvider> endpointProvider;
  private Binding<Settings> settings;
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<IDynamicClassLoader> classLoader;
  private Binding<ILog> log;

  public AppLoader$$InjectAdapter() {
    super("com.torsara.player.hosting.AppLoader", "members/com.torsara.player.hosting.AppLoader", true, AppLoader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    platform = (Binding<Platform>) linker.requestBinding("com.torsara.player.hosting.model.Platform", AppLoader.class, getClass().getClassLoader());
    connectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.player.database.ISqlConnectionFactory", AppLoader.class, getClass().getClassLoader());
    downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.player.service.download.IDownloadService", AppLoader.class, getClass().getClassLoader());
    restClient = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", AppLoader.class, getClass().getClassLoader());
    objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AppLoader.class, getClass().getClassLoader());
    endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.player.util.EndpointProvider", AppLoader.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", AppLoader.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", AppLoader.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppLoader.class, getClass().getClassLoader());
    classLoader = (Binding<IDynamicClassLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IDynamicClassLoader", AppLoader.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", AppLoader.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member bindings.
   *
   * @param getBindings An immutable collection to which required and potentially injectable {@link Binding}s
   *    are added as parameters of this binding's constructor.
   * @param injectMembersBindings An immutable collection to which required and potentially injectable {@link Binding}s
   *    are added for members injection only.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(platform);
    getBindings.add(connectionFactory);
    getBindings.add(downloadService);
    getBindings.add(restClient);
    getBindings.add(objectMapper);
    getBindings.add(endpointProvider);
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(classLoader);
    getBindings.add(log);
  }

  /**
   * Returns an instance of the injected type using the binding's member injectable bindings.
   */
  @Override
  public AppLoader get() {
    AppLoader result = new AppLoader(platform.get(), connectionFactory.get(), downloadService.get(), restClient.get(), objectMapper.get(), endpointProvider.get(), settings.get(), config.get(), bus.get(), classLoader.get(), log.get());
    return result;
  }

}
