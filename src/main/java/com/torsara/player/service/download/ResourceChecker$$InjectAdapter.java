/*
 * Lets the dependency injector build ResourceChecker. attach requests bindings for the resource
 * cache, the app loader and the log by type key, and getDependencies lists all three so the linker
 * resolves them first. get then constructs the checker from their values. get depends on attach
 * having run, since the binding fields are null before it.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.IAppLoader;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ResourceChecker$$InjectAdapter extends Binding<ResourceChecker> implements Provider<ResourceChecker> {
  private Binding<IResourceCache> resourceCache;
  private Binding<IAppLoader> appLoader;
  private Binding<ILog> log;

  public ResourceChecker$$InjectAdapter() {
    // Passing true registers the binding as a singleton, matching the class's own annotation.
    super("com.torsara.player.service.download.ResourceChecker", "members/com.torsara.player.service.download.ResourceChecker", true, ResourceChecker.class);
  }

  @Override
  public void attach(Linker linker) {
    resourceCache = (Binding<IResourceCache>) linker.requestBinding("com.torsara.player.service.download.IResourceCache", ResourceChecker.class, getClass().getClassLoader());
    appLoader = (Binding<IAppLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IAppLoader", ResourceChecker.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", ResourceChecker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(resourceCache);
    getBindings.add(appLoader);
    getBindings.add(log);
  }

  @Override
  public ResourceChecker get() {
    ResourceChecker result = new ResourceChecker(resourceCache.get(), appLoader.get(), log.get());
    return result;
  }

}
