/*
 * Dagger binding that builds the singleton VersionChecker through constructor injection. attach
 * must run first: it asks the linker for a binding for each of the five constructor argument
 * types. getDependencies then reports all five as needed at get time. get resolves each binding
 * and passes the values to the constructor in order.
 */
package com.torsara.player.hosting.version;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class VersionChecker$$InjectAdapter extends Binding<VersionChecker> implements Provider<VersionChecker> {
  private Binding<EndpointProvider> endpointProvider;
  private Binding<Settings> settings;
  private Binding<Configuration> config;
  private Binding<ObjectMapper> objectMapper;
  private Binding<ILog> log;

  public VersionChecker$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag (true,
    // matching @Singleton), and the class named when a binding is missing.
    super("com.torsara.player.hosting.version.VersionChecker", "members/com.torsara.player.hosting.version.VersionChecker", true, VersionChecker.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the argument type's fully qualified name. The bindings are loaded with this
    // adapter's class loader.
    endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.player.util.EndpointProvider", VersionChecker.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", VersionChecker.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", VersionChecker.class, getClass().getClassLoader());
    objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", VersionChecker.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", VersionChecker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is added to getBindings and none to injectMembersBindings, because
    // VersionChecker takes everything through its constructor.
    getBindings.add(endpointProvider);
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(objectMapper);
    getBindings.add(log);
  }

  @Override
  public VersionChecker get() {
    // The argument order must match VersionChecker's constructor: endpoint provider, settings,
    // configuration, object mapper, log.
    VersionChecker result = new VersionChecker(endpointProvider.get(), settings.get(), config.get(), objectMapper.get(), log.get());
    return result;
  }

}
