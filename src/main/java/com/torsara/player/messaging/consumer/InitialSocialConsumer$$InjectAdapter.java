/*
 * Wires InitialSocialConsumer into the Dagger object graph. attach resolves bindings for the four
 * constructor arguments and for the members of MessageConsumer. getDependencies reports the first
 * four as needed for construction and the last as needed for field injection. get builds the
 * instance through its constructor, then hands it to injectMembers, which delegates to the
 * MessageConsumer binding so the inherited fields are filled.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialItemParser;
import com.torsara.player.util.settings.Settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code InitialSocialConsumer} and its members.
 */
public final class InitialSocialConsumer$$InjectAdapter extends Binding<InitialSocialConsumer> implements Provider<InitialSocialConsumer>, MembersInjector<InitialSocialConsumer> {
  private Binding<SocialItemParser> parser;
  private Binding<SocialCache> socialCache;
  private Binding<Settings> settings;
  private Binding<ILog> log;
  private Binding<MessageConsumer> supertype;

  public InitialSocialConsumer$$InjectAdapter() {
    // The plain key serves whole instances and the members/ key serves field injection only; true
    // marks the binding as singleton, in line with the @Singleton on the class.
    super("com.torsara.player.messaging.consumer.InitialSocialConsumer", "members/com.torsara.player.messaging.consumer.InitialSocialConsumer", true, InitialSocialConsumer.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    parser = (Binding<SocialItemParser>) linker.requestBinding("com.torsara.player.social.SocialItemParser", InitialSocialConsumer.class, getClass().getClassLoader());
    socialCache = (Binding<SocialCache>) linker.requestBinding("com.torsara.player.social.SocialCache", InitialSocialConsumer.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", InitialSocialConsumer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", InitialSocialConsumer.class, getClass().getClassLoader());
    // Only the members key is requested, since the abstract MessageConsumer is never constructed
    // here and just has its fields set.
    supertype = (Binding<MessageConsumer>) linker.requestBinding("members/com.torsara.player.messaging.consumer.MessageConsumer", InitialSocialConsumer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(parser);
    getBindings.add(socialCache);
    getBindings.add(settings);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public InitialSocialConsumer get() {
    InitialSocialConsumer result = new InitialSocialConsumer(parser.get(), socialCache.get(), settings.get(), log.get());
    // Runs after the constructor, so bus and _incomingConnection are still null inside the
    // constructor and only usable once this returns.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(InitialSocialConsumer object) {
    supertype.injectMembers(object);
  }

}
