/*
 * Provides HeartbeatTimer to a Dagger object graph as a singleton binding. attach resolves six
 * constructor bindings, from the message sender through the logger, plus the members binding for
 * fields inherited from TimerTask. getDependencies reports the six as construction dependencies
 * and the members binding separately. get then calls the constructor with each binding's value and
 * applies the inherited field injection. Because the binding fields are only set in attach, the
 * linker has to call it before get or injectMembers.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TimerTask;
import com.torsara.utilities.metric.MetricProvider;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HeartbeatTimer$$InjectAdapter extends Binding<HeartbeatTimer> implements Provider<HeartbeatTimer>, MembersInjector<HeartbeatTimer> {
  private Binding<IMessageSender> messageSender;
  private Binding<MetricProvider> metricProvider;
  private Binding<Settings> settings;
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;
  private Binding<TimerTask> supertype;

  public HeartbeatTimer$$InjectAdapter() {
    // The true singleton flag matches the @Singleton annotation on HeartbeatTimer, letting the
    // linker share one instance rather than call get for every request.
    super("com.torsara.player.util.timer.task.HeartbeatTimer", "members/com.torsara.player.util.timer.task.HeartbeatTimer", true, HeartbeatTimer.class);
  }

  @Override
  public void attach(Linker linker) {
    messageSender = (Binding<IMessageSender>) linker.requestBinding("com.torsara.player.messaging.IMessageSender", HeartbeatTimer.class, getClass().getClassLoader());
    metricProvider = (Binding<MetricProvider>) linker.requestBinding("com.torsara.utilities.metric.MetricProvider", HeartbeatTimer.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", HeartbeatTimer.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", HeartbeatTimer.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", HeartbeatTimer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", HeartbeatTimer.class, getClass().getClassLoader());
    supertype = (Binding<TimerTask>) linker.requestBinding("members/com.torsara.player.util.timer.TimerTask", HeartbeatTimer.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The six constructor bindings are reported as get dependencies and the TimerTask members
    // binding as a members-injection dependency, mirroring how get and injectMembers use them.
    getBindings.add(messageSender);
    getBindings.add(metricProvider);
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HeartbeatTimer get() {
    // Arguments follow the constructor's parameter order: sender, metrics, settings,
    // configuration, bus, log.
    HeartbeatTimer result = new HeartbeatTimer(messageSender.get(), metricProvider.get(), settings.get(), config.get(), bus.get(), log.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HeartbeatTimer object) {
    supertype.injectMembers(object);
  }

}
