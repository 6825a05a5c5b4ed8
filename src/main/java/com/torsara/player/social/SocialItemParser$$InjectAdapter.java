/*
 * Dagger binding that builds a SocialItemParser by resolving ObjectMapper and ILog bindings and
 * passing their values to its constructor.
 */
package com.torsara.player.social;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SocialItemParser}
 */
public final class SocialItemParser$$InjectAdapter extends Binding<SocialItemParser> implements Provider<SocialItemParser> {
  private Binding<ObjectMapper> mapper;
  private Binding<ILog> log;

  public SocialItemParser$$InjectAdapter() {
    // The true argument is the singleton flag, matching the @Singleton on SocialItemParser.
    super("com.torsara.player.social.SocialItemParser", "members/com.torsara.player.social.SocialItemParser", true, SocialItemParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // attach must run before get(); until then both binding fields are null.
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", SocialItemParser.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", SocialItemParser.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are reported as get-bindings because they feed the constructor, not injected fields.
    getBindings.add(mapper);
    getBindings.add(log);
  }

  @Override
  public SocialItemParser get() {
    // Argument order must match the constructor: mapper first, then log.
    SocialItemParser result = new SocialItemParser(mapper.get(), log.get());
    return result;
  }

}
