/*
 * Builds ScheduleLoader objects for Dagger 1's runtime graph without reflection. The linker first
 * calls attach, which resolves one binding per constructor parameter by its type key.
 * getDependencies then reports those eight bindings so the graph can be validated, and get asks
 * each binding for its current value and passes the values to the constructor. attach must run
 * before get, since the binding fields start out null.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TimerExecutor;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ScheduleLoader$$InjectAdapter extends Binding<ScheduleLoader> implements Provider<ScheduleLoader> {
  /**
   * Each binding field is null until attach assigns it, and get dereferences all of them.
   */
  private Binding<Platform> platform;
  private Binding<IRestClient> client;
  private Binding<TimerExecutor> timerExecutor;
  private Binding<EndpointProvider> endpointProvider;
  private Binding<Settings> settings;
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;

  public ScheduleLoader$$InjectAdapter() {
    // The arguments are the provide key, the members key, a false singleton flag and the class.
    // With the flag false, each get builds a separate ScheduleLoader with its own load lock, so
    // the one-fetch-at-a-time guard holds only within one instance.
    super("com.torsara.player.hosting.ScheduleLoader", "members/com.torsara.player.hosting.ScheduleLoader", false, ScheduleLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names. Each must match a binding supplied by a module, or
    // linking fails.
    platform = (Binding<Platform>) linker.requestBinding("com.torsara.player.hosting.model.Platform", ScheduleLoader.class, getClass().getClassLoader());
    client = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", ScheduleLoader.class, getClass().getClassLoader());
    timerExecutor = (Binding<TimerExecutor>) linker.requestBinding("com.torsara.player.util.timer.TimerExecutor", ScheduleLoader.class, getClass().getClassLoader());
    endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.player.util.EndpointProvider", ScheduleLoader.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", ScheduleLoader.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", ScheduleLoader.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ScheduleLoader.class, getClass().getClassLoader());
    // The logger is injected unchanged, and ScheduleLoader's constructor derives a sub-log from
    // it.
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", ScheduleLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight are constructor dependencies. There is no member injection, so the second set
    // stays empty.
    getBindings.add(platform);
    getBindings.add(client);
    getBindings.add(timerExecutor);
    getBindings.add(endpointProvider);
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
  }

  @Override
  public ScheduleLoader get() {
    // Arguments must follow the constructor's parameter order. The two Bindings of different types
    // cannot be swapped silently, but same-typed ones could be.
    ScheduleLoader result = new ScheduleLoader(platform.get(), client.get(), timerExecutor.get(), endpointProvider.get(), settings.get(), config.get(), bus.get(), log.get());
    // Construction starts no fetch. A ScheduleLoader begins downloading only once load is called.
    return result;
  }

}
