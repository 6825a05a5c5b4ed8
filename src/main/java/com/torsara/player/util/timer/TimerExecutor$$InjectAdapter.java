/*
 * Dagger binding that looks up TimerExecutor's five dependencies and builds it through its
 * constructor. attach must run before get, since it fills the binding fields that get reads.
 * getDependencies hands those same bindings to the graph so it can check them.
 */
package com.torsara.player.util.timer;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.task.HeartbeatTimer;
import com.torsara.player.util.timer.task.MaintenanceTimer;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TimerExecutor$$InjectAdapter extends Binding<TimerExecutor> implements Provider<TimerExecutor> {
  /**
   * These bindings stay null until attach runs.
   */
  private Binding<HeartbeatTimer> heartbeatTimer;
  private Binding<MaintenanceTimer> maintenanceTimer;
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;

  public TimerExecutor$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching TimerExecutor's @Singleton
    // annotation.
    super("com.torsara.player.util.timer.TimerExecutor", "members/com.torsara.player.util.timer.TimerExecutor", true, TimerExecutor.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names. Each one must be bound in the object graph, or linking
    // fails.
    heartbeatTimer = (Binding<HeartbeatTimer>) linker.requestBinding("com.torsara.player.util.timer.task.HeartbeatTimer", TimerExecutor.class, getClass().getClassLoader());
    maintenanceTimer = (Binding<MaintenanceTimer>) linker.requestBinding("com.torsara.player.util.timer.task.MaintenanceTimer", TimerExecutor.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", TimerExecutor.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", TimerExecutor.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", TimerExecutor.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are reported; injectMembersBindings stays empty because no
    // fields are injected.
    getBindings.add(heartbeatTimer);
    getBindings.add(maintenanceTimer);
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
  }

  @Override
  public TimerExecutor get() {
    // Argument order must match the constructor's parameter order.
    TimerExecutor result = new TimerExecutor(heartbeatTimer.get(), maintenanceTimer.get(), config.get(), bus.get(), log.get());
    // Each call to get builds a new TimerExecutor, so this method alone does not enforce one
    // instance.
    return result;
  }

}
