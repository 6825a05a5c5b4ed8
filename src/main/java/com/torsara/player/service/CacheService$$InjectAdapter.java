/*
 * Lets the dependency injector build CacheService. attach looks up the bindings for its four
 * constructor arguments by type key, and getDependencies reports them so the linker can resolve
 * them first. get then calls the constructor with their current values. attach must have run
 * before get, since the fields stay null until then.
 */
package com.torsara.player.service;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.social.SocialItemParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CacheService$$InjectAdapter extends Binding<CacheService> implements Provider<CacheService> {
  private Binding<ISqlConnectionFactory> connectionFactory;
  private Binding<SocialItemParser> parser;
  private Binding<ObjectMapper> mapper;
  private Binding<ILog> log;

  public CacheService$$InjectAdapter() {
    // Registers under the class name as provide key, with a members key for field injection, true
    // to mark the binding as a singleton, and CacheService as the requester.
    super("com.torsara.player.service.CacheService", "members/com.torsara.player.service.CacheService", true, CacheService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request uses this class's loader to find the adapter for the requested type.
    connectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.player.database.ISqlConnectionFactory", CacheService.class, getClass().getClassLoader());
    parser = (Binding<SocialItemParser>) linker.requestBinding("com.torsara.player.social.SocialItemParser", CacheService.class, getClass().getClassLoader());
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", CacheService.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", CacheService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(connectionFactory);
    getBindings.add(parser);
    getBindings.add(mapper);
    getBindings.add(log);
  }

  @Override
  public CacheService get() {
    CacheService result = new CacheService(connectionFactory.get(), parser.get(), mapper.get(), log.get());
    return result;
  }

}
