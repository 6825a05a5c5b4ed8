package com.torsara.player.util.settings;

import com.torsara.common.logging.ILog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs the singleton {@link Settings} through its injectable constructor.
 */
public final class Settings$$InjectAdapter extends Binding<Settings> implements Provider<Settings> {
  private Binding<Boolean> isDesktop;
  private Binding<Environment> defaultEnv;
  private Binding<ISettingsProvider> settingsProvider;
  private Binding<ILog> log;

  public Settings$$InjectAdapter() {
    // true matches @Singleton, so the graph hands out a single Settings instance.
    super("com.torsara.player.util.settings.Settings", "members/com.torsara.player.util.settings.Settings", true, Settings.class);
  }

  /**
   * Used by the {@link dagger.internal.Injector} to link {@link Binding}s
   * during creation of the entire object graph. After they have all been
   * linked, {@link #get()} can be called.
   */
  @Override public void attach(Linker linker) {
    // isDesktop is resolved by the plain Boolean type, so any unqualified Boolean binding feeds
    // it. It is unboxed in get(), so a null value throws there.
    isDesktop = (Binding<Boolean>) linker.requestBinding("java.lang.Boolean", Settings.class, getClass().getClassLoader());
    defaultEnv = (Binding<Environment>) linker.requestBinding("com.torsara.player.util.settings.Environment", Settings.class, getClass().getClassLoader());
    settingsProvider = (Binding<ISettingsProvider>) linker.requestBinding("com.torsara.player.util.settings.ISettingsProvider", Settings.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", Settings.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(isDesktop);
    getBindings.add(defaultEnv);
    getBindings.add(settingsProvider);
    getBindings.add(log);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override public Settings get() {
    // The constructor loads and logs all stored settings and may start getprop, so the first get()
    // does that work.
    Settings result = new Settings(isDesktop.get(), defaultEnv.get(), settingsProvider.get(), log.get());
    return result;
  }

}
