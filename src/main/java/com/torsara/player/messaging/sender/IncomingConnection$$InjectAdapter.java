/*
 * Supplies Dagger with IncomingConnection instances by looking up the five constructor
 * dependencies through the Linker and calling the constructor with them. attach must run before
 * get, because get reads the binding fields that attach fills, and getDependencies reports those
 * same bindings so the object graph can be checked and linked.
 */
package com.torsara.player.messaging.sender;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.metric.IMetricProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link IncomingConnection}.
 *
 * @see com.torsara.player.messaging.sender.IncomingConnection
 */
public final class IncomingConnection$$InjectAdapter extends Binding<IncomingConnection> implements Provider<IncomingConnection> {
  private Binding<IChannelFactory> channelFactory;
  private Binding<IMetricProvider> metricProvider;
  private Binding<Settings> settings;
  private Binding<Configuration> config;
  private Binding<ILog> log;

  public IncomingConnection$$InjectAdapter() {
    // The true flag marks this binding as a singleton, which matches the @Singleton annotation on
    // IncomingConnection.
    super("com.torsara.player.messaging.sender.IncomingConnection", "members/com.torsara.player.messaging.sender.IncomingConnection", true, IncomingConnection.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name, and IncomingConnection is passed as
    // the requiring type for error reporting.
    channelFactory = (Binding<IChannelFactory>) linker.requestBinding("com.torsara.utilities.messaging.IChannelFactory", IncomingConnection.class, getClass().getClassLoader());
    metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.utilities.metric.IMetricProvider", IncomingConnection.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", IncomingConnection.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", IncomingConnection.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", IncomingConnection.class, getClass().getClassLoader());
  }

  /**
   * All five are reported as construction-time bindings and none as members-injection bindings,
   * since IncomingConnection receives everything through its constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(channelFactory);
    getBindings.add(metricProvider);
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(log);
  }

  @Override
  public IncomingConnection get() {
    // The argument order must match the IncomingConnection constructor: channel factory, metric
    // provider, settings, configuration, log.
    IncomingConnection result = new IncomingConnection(channelFactory.get(), metricProvider.get(), settings.get(), config.get(), log.get());
    return result;
  }

}
