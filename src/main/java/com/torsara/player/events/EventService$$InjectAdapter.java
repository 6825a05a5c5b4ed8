package com.torsara.player.events;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.settings.Settings;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link com.torsara.player.events.EventService}.
 */
public final class EventService$$InjectAdapter extends Binding<EventService> implements Provider<EventService> {
  /**
   * Set in attach; null until linking has run.
   */
  private Binding<IRestClient> restClient;
  private Binding<EndpointProvider> endpointProvider;
  private Binding<Settings> settings;
  private Binding<ILog> log;

  public EventService$$InjectAdapter() {
    // The true flag makes this binding singleton, matching @Singleton on EventService.
    super("com.torsara.player.events.EventService", "members/com.torsara.player.events.EventService", true, EventService.class);
  }

  /**
   * Used internally by dagger to request dependent {@code Binding<?>}.
   * @param linker used to request a dependency that is represented by a {@code Binding<T>} object to inject.
   */
  @Override public void attach(Linker linker) {
    restClient = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", EventService.class, getClass().getClassLoader());
    endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.player.util.EndpointProvider", EventService.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", EventService.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", EventService.class, getClass().getClassLoader());
  }

  /**
   * Collects the bindings this binding depends on.
   * @param getBindings
   *        add bindings for constructor parameters.
   * @param injectMembersBindings 
   *        add bindings for injected members and its parent types.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are constructor dependencies. Nothing goes in the members set because EventService
    // has no injected fields and no injected parent.
    getBindings.add(restClient);
    getBindings.add(endpointProvider);
    getBindings.add(settings);
    getBindings.add(log);
  }

  /**
   * Injects the {@link com.torsara.player.events.EventService#EventService(com.torsara.common.rest.IRestClient, com.torsara.player.util.EndpointProvider, com.torsara.player.util.settings.Settings, com.torsara.common.logging.ILog)} constructor and {@link com.torsara.player.events.EventService} fields.
   * @return an instance of an {@link com.torsara.player.events.EventService} with its dependencies injected.
   */
  @Override public EventService get() {
    // There is no injectMembers step here, unlike the EventConsumer binding: construction alone
    // fully initializes the instance.
    EventService result = new EventService(restClient.get(), endpointProvider.get(), settings.get(), log.get());
    return result;
  }
}
