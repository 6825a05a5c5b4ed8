package com.torsara.player.util.configuration;

import com.torsara.player.util.settings.Settings;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code Configuration}.
 *
 */
public final class Configuration$$InjectAdapter extends Binding<Configuration> implements Provider<Configuration> {
  private Binding<String> version;
  private Binding<Settings> settings;

  /**
   * Creates a new binding to {@code Configuration}.
   */
  public Configuration$$InjectAdapter() {
    // The third argument true keeps one shared Configuration, matching @Singleton.
    super("com.torsara.player.util.configuration.Configuration", "members/com.torsara.player.util.configuration.Configuration", true, Configuration.class);
  }

  /**
   * Links the bindings to their dependencies.
   */
  @Override public void attach(Linker linker) {
    // Version is requested as an unqualified java.lang.String, so whatever binding supplies a
    // plain String becomes the version.
    version = (Binding<String>) linker.requestBinding("java.lang.String", Configuration.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", Configuration.class, getClass().getClassLoader());
  }

  /**
   * Adds the dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(version);
    getBindings.add(settings);
  }

  /**
   * Constructs the {@code Configuration}.
   */
  @Override public Configuration get() {
    // attach must run first so both bindings are linked. Argument order follows the Configuration
    // constructor.
    Configuration result = new Configuration(version.get(), settings.get());
    return result;
  }

}
