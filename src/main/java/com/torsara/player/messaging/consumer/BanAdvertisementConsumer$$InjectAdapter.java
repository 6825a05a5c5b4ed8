/*
 * Creates BanAdvertisementConsumer instances for Dagger. attach requests the four constructor
 * dependencies and MessageConsumer's members binding, and must run before get. get calls the
 * constructor with the bindings' values and then injects the base-class members. getDependencies
 * reports those five bindings to the graph.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.util.settings.Settings;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BanAdvertisementConsumer$$InjectAdapter extends Binding<BanAdvertisementConsumer> implements Provider<BanAdvertisementConsumer>, MembersInjector<BanAdvertisementConsumer> {
  private Binding<ObjectMapper> mapper;
  private Binding<AdProvider> adProvider;
  private Binding<Settings> settings;
  private Binding<ILog> log;
  private Binding<MessageConsumer> supertype;

  public BanAdvertisementConsumer$$InjectAdapter() {
    // true marks a singleton binding, matching the class's @Singleton, so every injection point
    // shares one consumer.
    super("com.torsara.player.messaging.consumer.BanAdvertisementConsumer", "members/com.torsara.player.messaging.consumer.BanAdvertisementConsumer", true, BanAdvertisementConsumer.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", BanAdvertisementConsumer.class, getClass().getClassLoader());
    adProvider = (Binding<AdProvider>) linker.requestBinding("com.torsara.player.advertisement.AdProvider", BanAdvertisementConsumer.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", BanAdvertisementConsumer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", BanAdvertisementConsumer.class, getClass().getClassLoader());
    supertype = (Binding<MessageConsumer>) linker.requestBinding("members/com.torsara.player.messaging.consumer.MessageConsumer", BanAdvertisementConsumer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of this type
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mapper);
    getBindings.add(adProvider);
    getBindings.add(settings);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to provide implementations for  injections at run time.
   */
  @Override
  public BanAdvertisementConsumer get() {
    // The argument order must match the constructor's parameters (mapper, adProvider, settings,
    // log), so a constructor change needs the same change here and in attach.
    BanAdvertisementConsumer result = new BanAdvertisementConsumer(mapper.get(), adProvider.get(), settings.get(), log.get());
    // Member injection follows construction, so fields the base class gets by injection are unset
    // inside the constructor and ready by the time initialize runs.
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members of given instances.
   */
  @Override
  public void injectMembers(BanAdvertisementConsumer object) {
    // BanAdvertisementConsumer has no injected fields of its own, so only MessageConsumer's
    // members are injected.
    supertype.injectMembers(object);
  }

}
