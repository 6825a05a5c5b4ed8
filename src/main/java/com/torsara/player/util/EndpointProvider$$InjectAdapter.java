/*
 * Builds the singleton EndpointProvider for Dagger's linker. attach looks up the Configuration and
 * Settings bindings by key, getDependencies reports them so the graph can be checked, and get
 * calls each binding and passes the results to the constructor. attach must run before get,
 * because both fields stay null until it does.
 */
package com.torsara.player.util;

import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code EndpointProvider}.
 *
 */
public final class EndpointProvider$$InjectAdapter extends Binding<EndpointProvider> implements Provider<EndpointProvider> {
  private Binding<Configuration> config;
  private Binding<Settings> settings;

  /**
   * Creates a new binding to {@code EndpointProvider}.
   */
  public EndpointProvider$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton on EndpointProvider;
    // the members key is the provide key with a members/ prefix.
    super("com.torsara.player.util.EndpointProvider", "members/com.torsara.player.util.EndpointProvider", true, EndpointProvider.class);
  }

  /**
   * Links the bindings to their dependencies.
   */
  @Override public void attach(Linker linker) {
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", EndpointProvider.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", EndpointProvider.class, getClass().getClassLoader());
  }

  /**
   * Adds the dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
    getBindings.add(settings);
  }

  /**
   * Constructs the {@code EndpointProvider}.
   */
  @Override public EndpointProvider get() {
    EndpointProvider result = new EndpointProvider(config.get(), settings.get());
    return result;
  }

}
