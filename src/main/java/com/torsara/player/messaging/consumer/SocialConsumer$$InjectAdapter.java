/*
 * Lets the Dagger graph construct SocialConsumer. attach resolves the parser, cache and log passed
 * to the constructor, plus the members binding of MessageConsumer. getDependencies lists the first
 * three as construction needs and the last as a field-injection need. get calls the constructor
 * with the three resolved values and then injectMembers, which fills bus and _incomingConnection
 * through the superclass binding.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialItemParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code SocialConsumer} and its members.
 */
public final class SocialConsumer$$InjectAdapter extends Binding<SocialConsumer> implements Provider<SocialConsumer>, MembersInjector<SocialConsumer> {
  private Binding<SocialItemParser> parser;
  private Binding<SocialCache> socialCache;
  private Binding<ILog> log;
  private Binding<MessageConsumer> supertype;

  public SocialConsumer$$InjectAdapter() {
    // Registers both an instance key and a members key; true gives singleton scope to match
    // @Singleton.
    super("com.torsara.player.messaging.consumer.SocialConsumer", "members/com.torsara.player.messaging.consumer.SocialConsumer", true, SocialConsumer.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    parser = (Binding<SocialItemParser>) linker.requestBinding("com.torsara.player.social.SocialItemParser", SocialConsumer.class, getClass().getClassLoader());
    socialCache = (Binding<SocialCache>) linker.requestBinding("com.torsara.player.social.SocialCache", SocialConsumer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", SocialConsumer.class, getClass().getClassLoader());
    // Only the members key of MessageConsumer is requested, because the abstract superclass
    // contributes fields rather than instances.
    supertype = (Binding<MessageConsumer>) linker.requestBinding("members/com.torsara.player.messaging.consumer.MessageConsumer", SocialConsumer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(parser);
    getBindings.add(socialCache);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SocialConsumer get() {
    SocialConsumer result = new SocialConsumer(parser.get(), socialCache.get(), log.get());
    // Must follow construction so that subscribeToSocialFeed, which uses _incomingConnection,
    // works on the returned object.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(SocialConsumer object) {
    supertype.injectMembers(object);
  }

}
