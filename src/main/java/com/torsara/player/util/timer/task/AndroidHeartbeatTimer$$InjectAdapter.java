/*
 * Lets a Dagger object graph construct AndroidHeartbeatTimer and fill in the fields it inherits
 * from TimerTask. The linker first calls attach, which resolves the three constructor bindings and
 * the TimerTask members binding. getDependencies then reports those bindings to the linker. get
 * builds the timer from the resolved values and passes it through injectMembers before returning
 * it. The binding fields stay null until attach has run, so get and injectMembers rely on that
 * order.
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

public final class AndroidHeartbeatTimer$$InjectAdapter extends Binding<AndroidHeartbeatTimer> implements Provider<AndroidHeartbeatTimer>, MembersInjector<AndroidHeartbeatTimer> {
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;
  private Binding<TimerTask> supertype;

  public AndroidHeartbeatTimer$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call builds a new timer.
    // The members key names the field-injection half of the binding.
    super("com.torsara.player.util.timer.task.AndroidHeartbeatTimer", "members/com.torsara.player.util.timer.task.AndroidHeartbeatTimer", false, AndroidHeartbeatTimer.class);
  }

  @Override
  public void attach(Linker linker) {
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", AndroidHeartbeatTimer.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AndroidHeartbeatTimer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", AndroidHeartbeatTimer.class, getClass().getClassLoader());
    // The members/ key asks for a binding that injects TimerTask's fields into an existing object,
    // rather than one that constructs an object.
    supertype = (Binding<TimerTask>) linker.requestBinding("members/com.torsara.player.util.timer.TimerTask", AndroidHeartbeatTimer.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AndroidHeartbeatTimer get() {
    AndroidHeartbeatTimer result = new AndroidHeartbeatTimer(config.get(), bus.get(), log.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AndroidHeartbeatTimer object) {
    supertype.injectMembers(object);
  }

}
