/*
 * Lets a Dagger object graph build ImpressionTimer from a Configuration, Bus and ILog and then
 * fill in its TimerTask fields. The linker must call attach first to resolve those bindings, and
 * getDependencies reports them in two sets. get constructs and injects the timer, and
 * injectMembers applies only the TimerTask members binding.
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

public final class ImpressionTimer$$InjectAdapter extends Binding<ImpressionTimer> implements Provider<ImpressionTimer>, MembersInjector<ImpressionTimer> {
  private Binding<Configuration> config;
  private Binding<Bus> bus;
  private Binding<ILog> log;
  private Binding<TimerTask> supertype;

  public ImpressionTimer$$InjectAdapter() {
    // The false singleton flag means each get call constructs a new ImpressionTimer.
    super("com.torsara.player.util.timer.task.ImpressionTimer", "members/com.torsara.player.util.timer.task.ImpressionTimer", false, ImpressionTimer.class);
  }

  @Override
  public void attach(Linker linker) {
    config = (Binding<Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", ImpressionTimer.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ImpressionTimer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", ImpressionTimer.class, getClass().getClassLoader());
    supertype = (Binding<TimerTask>) linker.requestBinding("members/com.torsara.player.util.timer.TimerTask", ImpressionTimer.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
    getBindings.add(bus);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImpressionTimer get() {
    // The new instance passes through injectMembers before it is returned, so callers of get
    // receive a timer whose inherited fields are already populated.
    ImpressionTimer result = new ImpressionTimer(config.get(), bus.get(), log.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImpressionTimer object) {
    supertype.injectMembers(object);
  }

}
