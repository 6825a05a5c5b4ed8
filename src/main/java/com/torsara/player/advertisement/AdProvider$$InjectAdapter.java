/*
 * Lets a Dagger object graph build AdProvider through its constructor. attach asks the linker for
 * a binding for each of the six constructor dependencies, keyed by fully qualified type name.
 * getDependencies reports those bindings so the graph can resolve them. get pulls one instance
 * from each binding and passes them to the constructor. attach must run before get, because the
 * binding fields stay null until then.
 */
package com.torsara.player.advertisement;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.metric.IMetricProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AdProvider>} implementation which uses Injection 
 * to create instances.
 */
public final class AdProvider$$InjectAdapter extends Binding<AdProvider> implements Provider<AdProvider> {
  private Binding<ITvController> tvController;
  private Binding<IMessageSender> sender;
  private Binding<IMetricProvider> metricProvider;
  private Binding<Settings> settings;
  private Binding<Configuration> config;
  private Binding<ILog> log;

  public AdProvider$$InjectAdapter() {
    // The arguments are the provide key and the members key; true asks for one shared instance,
    // which matches the @Singleton annotation on AdProvider.
    super("com.torsara.player.advertisement.AdProvider", "members/com.torsara.player.advertisement.AdProvider", true, AdProvider.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names AdProvider as the requester. The unchecked casts rely on each key naming
    // the same type as the field's generic parameter.
    tvController = (Binding<ITvController>) linker.requestBinding("com.torsara.player.advertisement.ITvController", AdProvider.class, getClass().getClassLoader());
    sender = (Binding<IMessageSender>) linker.requestBinding("com.torsara.player.messaging.IMessageSender", AdProvider.class, getClass().getClassLoader());
    metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.utilities.metric.IMetricProvider", AdProvider.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", AdProvider.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", AdProvider.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", AdProvider.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies at run time.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the get-bindings set and none into the members set, because AdProvider
    // receives everything through its constructor.
    getBindings.add(tvController);
    getBindings.add(sender);
    getBindings.add(metricProvider);
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(log);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public AdProvider get() {
    // The argument order must match the parameter order of the @Inject constructor.
    AdProvider result = new AdProvider(tvController.get(), sender.get(), metricProvider.get(), settings.get(), config.get(), log.get());
    return result;
  }

}
