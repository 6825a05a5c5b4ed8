/*
 * Creates CommandConsumer instances for Dagger. attach requests the nine constructor dependencies
 * (schedule loader, notification publisher, TV controller, localizer, mapper, settings, wifi
 * setup, Otto bus and log) and MessageConsumer's members binding. get builds the consumer from
 * those values and then injects the base-class members. attach must run first, since until then
 * every binding field is null.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.advertisement.ITvController;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.ILocalizer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CommandConsumer$$InjectAdapter extends Binding<CommandConsumer> implements Provider<CommandConsumer>, MembersInjector<CommandConsumer> {
  private Binding<IScheduleLoader> scheduleLoader;
  private Binding<NotificationPublisher> notificationPublisher;
  private Binding<ITvController> tvController;
  private Binding<ILocalizer> localizer;
  private Binding<ObjectMapper> mapper;
  private Binding<Settings> settings;
  private Binding<IWifiSetup> wifiSetup;
  private Binding<Bus> bus;
  private Binding<ILog> log;
  private Binding<MessageConsumer> supertype;

  public CommandConsumer$$InjectAdapter() {
    // The provide key serves get and the members/ key serves injectMembers. true makes the binding
    // a singleton, in line with @Singleton on CommandConsumer.
    super("com.torsara.player.messaging.consumer.CommandConsumer", "members/com.torsara.player.messaging.consumer.CommandConsumer", true, CommandConsumer.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    scheduleLoader = (Binding<IScheduleLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IScheduleLoader", CommandConsumer.class, getClass().getClassLoader());
    notificationPublisher = (Binding<NotificationPublisher>) linker.requestBinding("com.torsara.player.hosting.NotificationPublisher", CommandConsumer.class, getClass().getClassLoader());
    tvController = (Binding<ITvController>) linker.requestBinding("com.torsara.player.advertisement.ITvController", CommandConsumer.class, getClass().getClassLoader());
    localizer = (Binding<ILocalizer>) linker.requestBinding("com.torsara.sdk.interfaces.ILocalizer", CommandConsumer.class, getClass().getClassLoader());
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", CommandConsumer.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", CommandConsumer.class, getClass().getClassLoader());
    wifiSetup = (Binding<IWifiSetup>) linker.requestBinding("com.torsara.player.setup.IWifiSetup", CommandConsumer.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CommandConsumer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", CommandConsumer.class, getClass().getClassLoader());
    // This binding is used only for member injection, never for a constructor argument, which is
    // why getDependencies puts it in the second set.
    supertype = (Binding<MessageConsumer>) linker.requestBinding("members/com.torsara.player.messaging.consumer.MessageConsumer", CommandConsumer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of this type
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The nine constructor bindings go into getBindings and the supertype binding into
    // injectMembersBindings, so the graph links each one for its own use.
    getBindings.add(scheduleLoader);
    getBindings.add(notificationPublisher);
    getBindings.add(tvController);
    getBindings.add(localizer);
    getBindings.add(mapper);
    getBindings.add(settings);
    getBindings.add(wifiSetup);
    getBindings.add(bus);
    getBindings.add(log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to provide implementations for  injections at run time.
   */
  @Override
  public CommandConsumer get() {
    // The argument order mirrors the constructor's parameter list exactly. Adding or reordering a
    // constructor parameter needs the matching edit here, in attach, in the fields and in
    // getDependencies.
    CommandConsumer result = new CommandConsumer(scheduleLoader.get(), notificationPublisher.get(), tvController.get(), localizer.get(), mapper.get(), settings.get(), wifiSetup.get(), bus.get(), log.get());
    // Member injection runs after construction, so base-class fields filled by injection can be
    // used in initialize and post but not in the constructor.
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members of given instances.
   */
  @Override
  public void injectMembers(CommandConsumer object) {
    // All member injection is delegated to MessageConsumer, because CommandConsumer declares no
    // injected fields.
    supertype.injectMembers(object);
  }

}
