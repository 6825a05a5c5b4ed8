/*
 * Lets the dependency injector build DbResourceCache. attach resolves bindings for the connection
 * factory and the log, and getDependencies reports both so they are linked first. get passes their
 * values to the constructor, so it needs attach to have run.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnectionFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DbResourceCache$$InjectAdapter extends Binding<DbResourceCache> implements Provider<DbResourceCache> {
  private Binding<ISqlConnectionFactory> connectionFactory;
  private Binding<ILog> log;

  public DbResourceCache$$InjectAdapter() {
    // The true argument marks the binding as a singleton, and the members key covers field
    // injection.
    super("com.torsara.player.service.download.DbResourceCache", "members/com.torsara.player.service.download.DbResourceCache", true, DbResourceCache.class);
  }

  @Override
  public void attach(Linker linker) {
    connectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.player.database.ISqlConnectionFactory", DbResourceCache.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", DbResourceCache.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(connectionFactory);
    getBindings.add(log);
  }

  @Override
  public DbResourceCache get() {
    DbResourceCache result = new DbResourceCache(connectionFactory.get(), log.get());
    return result;
  }

}
