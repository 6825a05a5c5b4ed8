/*
 * Supplies HealthCheckTimer instances to a Dagger object graph. attach must run first: it resolves
 * the Configuration, Bus and ILog bindings used by the constructor, plus the members binding for
 * TimerTask's injected fields. getDependencies hands those bindings to the linker, split into
 * construction and member-injection sets. get calls the constructor with their current values and
 * then injects the inherited fields.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.TimerTask;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HealthCheckTimer$$InjectAdapter extends Binding<HealthCheckTimer> implements Provider<HealthCheckTimer>, MembersInjector<HealthCheckTimer> {
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;
  private Binding<TimerTask> supertype;

  public HealthCheckTimer$$InjectAdapter() {
    // With the singleton flag false, nothing here caches the result, so every get call returns a
    // freshly built HealthCheckTimer.
    super("com.torsara.player.util.timer.task.HealthCheckTimer", "members/com.torsara.player.util.timer.task.HealthCheckTimer", false, HealthCheckTimer.class);
  }

  @Override
  public void attach(Linker linker) {
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", HealthCheckTimer.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", HealthCheckTimer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", HealthCheckTimer.class, getClass().getClassLoader());
    supertype = (Binding<TimerTask>) linker.requestBinding("members/com.torsara.player.util.timer.TimerTask", HealthCheckTimer.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HealthCheckTimer get() {
    HealthCheckTimer result = new HealthCheckTimer(config.get(), bus.get(), log.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HealthCheckTimer object) {
    // Only the TimerTask members binding is applied, because HealthCheckTimer declares no injected
    // fields of its own.
    supertype.injectMembers(object);
  }

}
