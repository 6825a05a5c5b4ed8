package com.torsara.player.util.listener;

import com.torsara.common.logging.ILog;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@link ListenerManager} through its injectable constructor.
 */
public final class ListenerManager$$InjectAdapter extends Binding<ListenerManager> implements Provider<ListenerManager> {
  private Binding<Bus> bus;
  private Binding<ILog> log;

  public ListenerManager$$InjectAdapter() {
    // false marks this binding as not a singleton, so every get() builds a new ListenerManager
    // with its own empty listener list.
    super("com.torsara.player.util.listener.ListenerManager", "members/com.torsara.player.util.listener.ListenerManager", false, ListenerManager.class);
  }

  /**
   * Used by the {@link dagger.internal.Injector} to link {@link Binding}s
   * during creation of the entire object graph. After they have all been
   * linked, {@link #get()} can be called.
   */
  @Override public void attach(Linker linker) {
    // Both fields stay null until attach runs, so calling get() before linking fails with a
    // NullPointerException.
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ListenerManager.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", ListenerManager.class, getClass().getClassLoader());
  }

  /**
   * Only constructor dependencies are reported, because this binding performs no member injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bus);
    getBindings.add(log);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override public ListenerManager get() {
    ListenerManager result = new ListenerManager(bus.get(), log.get());
    return result;
  }

}
