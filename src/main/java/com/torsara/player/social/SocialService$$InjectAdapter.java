/*
 * Dagger binding for SocialService. attach() resolves seven bindings by fully qualified type name,
 * getDependencies() reports all of them as constructor dependencies, and get() builds a service
 * from their current values.
 */
package com.torsara.player.social;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.messaging.consumer.SocialConsumer;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SocialService}
 */
public final class SocialService$$InjectAdapter extends Binding<SocialService> implements Provider<SocialService> {
  private Binding<Settings> settings;
  /**
   * Declared with the fully qualified name, but this is the same Configuration type that is
   * imported.
   */
  private Binding<com.torsara.player.util.configuration.Configuration> config;
  private Binding<IMessageSender> messageSender;
  private Binding<SocialConsumer> socialConsumer;
  private Binding<SocialCache> socialCache;
  private Binding<IDbSocialCache> dbSocialCache;
  private Binding<ILog> log;

  public SocialService$$InjectAdapter() {
    // The true argument is the singleton flag, matching the @Singleton on SocialService.
    super("com.torsara.player.social.SocialService", "members/com.torsara.player.social.SocialService", true, SocialService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is a type name, so bindings are found by type. Passing SocialService.class as
    // requiredBy lets the linker say which class needed a binding it cannot find.
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", SocialService.class, getClass().getClassLoader());
    config = (Binding<com.torsara.player.util.configuration.Configuration>) linker.requestBinding("com.torsara.player.util.configuration.Configuration", SocialService.class, getClass().getClassLoader());
    messageSender = (Binding<IMessageSender>) linker.requestBinding("com.torsara.player.messaging.IMessageSender", SocialService.class, getClass().getClassLoader());
    socialConsumer = (Binding<SocialConsumer>) linker.requestBinding("com.torsara.player.messaging.consumer.SocialConsumer", SocialService.class, getClass().getClassLoader());
    socialCache = (Binding<SocialCache>) linker.requestBinding("com.torsara.player.social.SocialCache", SocialService.class, getClass().getClassLoader());
    dbSocialCache = (Binding<IDbSocialCache>) linker.requestBinding("com.torsara.player.social.IDbSocialCache", SocialService.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", SocialService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding from attach is listed here, all as get-bindings, because each one is a
    // constructor argument.
    getBindings.add(settings);
    getBindings.add(config);
    getBindings.add(messageSender);
    getBindings.add(socialConsumer);
    getBindings.add(socialCache);
    getBindings.add(dbSocialCache);
    getBindings.add(log);
  }

  @Override
  public SocialService get() {
    // Argument order must match the constructor exactly: settings, config, sender, consumer,
    // cache, db cache, log. Calling get() before attach() would dereference null bindings.
    SocialService result = new SocialService(settings.get(), config.get(), messageSender.get(), socialConsumer.get(), socialCache.get(), dbSocialCache.get(), log.get());
    return result;
  }

}
