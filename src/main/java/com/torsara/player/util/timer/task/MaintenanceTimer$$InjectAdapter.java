/*
 * Supplies the singleton MaintenanceTimer to a Dagger object graph. attach resolves the
 * ISystemUtility, Configuration, Bus and ILog bindings the constructor needs, plus the members
 * binding for TimerTask's fields. getDependencies gives the four constructor bindings and the
 * members binding to the linker in separate sets. get builds the timer from those bindings' values
 * and runs injectMembers on it before returning, which is why attach has to come first.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.TimerTask;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MaintenanceTimer$$InjectAdapter extends Binding<MaintenanceTimer> implements Provider<MaintenanceTimer>, MembersInjector<MaintenanceTimer> {
  private Binding<ISystemUtility> maintenanceUtility;
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;
  private Binding<TimerTask> supertype;

  public MaintenanceTimer$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with MaintenanceTimer's @Singleton
    // annotation.
    super("com.torsara.player.util.timer.task.MaintenanceTimer", "members/com.torsara.player.util.timer.task.MaintenanceTimer", true, MaintenanceTimer.class);
  }

  @Override
  public void attach(Linker linker) {
    // The ISystemUtility binding fills the constructor's first parameter, which the timer stores
    // for its memory checks and reboots.
    maintenanceUtility = (Binding<ISystemUtility>) linker.requestBinding("com.torsara.player.util.ISystemUtility", MaintenanceTimer.class, getClass().getClassLoader());
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", MaintenanceTimer.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MaintenanceTimer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", MaintenanceTimer.class, getClass().getClassLoader());
    supertype = (Binding<TimerTask>) linker.requestBinding("members/com.torsara.player.util.timer.TimerTask", MaintenanceTimer.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(maintenanceUtility);
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MaintenanceTimer get() {
    MaintenanceTimer result = new MaintenanceTimer(maintenanceUtility.get(), config.get(), bus.get(), log.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MaintenanceTimer object) {
    // Only fields declared on TimerTask are injected; MaintenanceTimer receives its own
    // dependencies through the constructor.
    supertype.injectMembers(object);
  }

}
