/*
 * Creates AdvertisementConsumer instances for Dagger. attach requests a binding for each of the
 * seven constructor dependencies and for MessageConsumer's members. get builds the consumer from
 * those bindings' values and then runs member injection. attach must run before get or
 * injectMembers, because until then every binding field is null. getDependencies reports the same
 * eight bindings to the object graph.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.settings.Settings;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AdvertisementConsumer$$InjectAdapter extends Binding<AdvertisementConsumer> implements Provider<AdvertisementConsumer>, MembersInjector<AdvertisementConsumer> {
  private Binding<ObjectMapper> mapper;
  private Binding<IRestClient> client;
  private Binding<IDownloadService> downloadService;
  private Binding<AdProvider> adProvider;
  private Binding<EndpointProvider> endpointProvider;
  private Binding<Settings> settings;
  private Binding<ILog> log;
  private Binding<MessageConsumer> supertype;

  public AdvertisementConsumer$$InjectAdapter() {
    // The first key is the one get serves and the members/ key is the one injectMembers serves.
    // true marks the binding as a singleton, matching the @Singleton on AdvertisementConsumer, so
    // the graph hands out one shared consumer.
    super("com.torsara.player.messaging.consumer.AdvertisementConsumer", "members/com.torsara.player.messaging.consumer.AdvertisementConsumer", true, AdvertisementConsumer.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AdvertisementConsumer.class, getClass().getClassLoader());
    client = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", AdvertisementConsumer.class, getClass().getClassLoader());
    downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.player.service.download.IDownloadService", AdvertisementConsumer.class, getClass().getClassLoader());
    adProvider = (Binding<AdProvider>) linker.requestBinding("com.torsara.player.advertisement.AdProvider", AdvertisementConsumer.class, getClass().getClassLoader());
    endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.player.util.EndpointProvider", AdvertisementConsumer.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", AdvertisementConsumer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", AdvertisementConsumer.class, getClass().getClassLoader());
    // Only this binding feeds injectMembers; the seven bindings above supply constructor
    // arguments. It is keyed by MessageConsumer's members, so the fields the base class declares
    // for injection are filled on each consumer.
    supertype = (Binding<MessageConsumer>) linker.requestBinding("members/com.torsara.player.messaging.consumer.MessageConsumer", AdvertisementConsumer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of this type
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mapper);
    getBindings.add(client);
    getBindings.add(downloadService);
    getBindings.add(adProvider);
    getBindings.add(endpointProvider);
    getBindings.add(settings);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to provide implementations for  injections at run time.
   */
  @Override
  public AdvertisementConsumer get() {
    // The arguments must follow the constructor's parameter order exactly. Adding, removing or
    // reordering a constructor parameter needs the matching change here, in attach and in
    // getDependencies.
    AdvertisementConsumer result = new AdvertisementConsumer(mapper.get(), client.get(), downloadService.get(), adProvider.get(), endpointProvider.get(), settings.get(), log.get());
    // Member injection runs after the constructor returns. Any field MessageConsumer receives this
    // way is therefore unset inside the constructor and usable only afterwards, for example in
    // initialize.
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members of given instances.
   */
  @Override
  public void injectMembers(AdvertisementConsumer object) {
    // All member injection is delegated to MessageConsumer's binding, since AdvertisementConsumer
    // declares no injected fields of its own.
    supertype.injectMembers(object);
  }

}
