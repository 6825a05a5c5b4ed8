package com.torsara.player.events;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.consumer.MessageConsumer;
import com.torsara.player.util.settings.Settings;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link com.torsara.player.events.EventConsumer}.
 */
public final class EventConsumer$$InjectAdapter extends Binding<EventConsumer> implements Provider<EventConsumer>, MembersInjector<EventConsumer> {
  /**
   * Bindings are resolved in attach and stay null until then.
   */
  private Binding<EventService> eventService;
  private Binding<ObjectMapper> mapper;
  private Binding<Settings> settings;
  private Binding<ILog> log;
  private Binding<MessageConsumer> supertype;

  public EventConsumer$$InjectAdapter() {
    // The true flag marks this binding singleton, matching @Singleton on EventConsumer.
    super("com.torsara.player.events.EventConsumer", "members/com.torsara.player.events.EventConsumer", true, EventConsumer.class);
  }

  /**
   * Used internally by dagger to request dependent {@code Binding<?>}.
   * @param linker used to request a dependency that is represented by a {@code Binding<T>} object to inject.
   */
  @Override public void attach(Linker linker) {
    eventService = (Binding<EventService>) linker.requestBinding("com.torsara.player.events.EventService", EventConsumer.class, getClass().getClassLoader());
    mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", EventConsumer.class, getClass().getClassLoader());
    settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", EventConsumer.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", EventConsumer.class, getClass().getClassLoader());
    // The "members/" key requests field injection for MessageConsumer rather than a constructed
    // instance. The trailing flags let that parent have no injectable members.
    supertype = (Binding<MessageConsumer>) linker.requestBinding("members/com.torsara.player.messaging.consumer.MessageConsumer", EventConsumer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects the bindings this binding depends on.
   * @param getBindings
   *        add bindings for constructor parameters.
   * @param injectMembersBindings 
   *        add bindings for injected members and its parent types.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(eventService);
    getBindings.add(mapper);
    getBindings.add(settings);
    getBindings.add(log);
    // The parent binding goes in the members set because it feeds injectMembers, not the
    // constructor.
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the {@link com.torsara.player.events.EventConsumer#EventConsumer(com.torsara.player.events.EventService, com.fasterxml.jackson.databind.ObjectMapper, com.torsara.player.util.settings.Settings, com.torsara.common.logging.ILog)} constructor and {@link com.torsara.player.events.EventConsumer} fields.
   * @return an instance of an {@link com.torsara.player.events.EventConsumer} with its dependencies injected.
   */
  @Override public EventConsumer get() {
    // The four constructor dependencies must be attached before get is called.
    EventConsumer result = new EventConsumer(eventService.get(), mapper.get(), settings.get(), log.get());
    // Parent fields are injected only after the constructor runs, so they are not yet set while
    // the EventConsumer constructor executes.
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of an {@link com.torsara.player.events.EventConsumer} instance.
   * 
   * @param object an instance of {@link com.torsara.player.events.EventConsumer} for which members injection should be performed.
   */
  @Override public void injectMembers(EventConsumer object) {
    // Only the parent's members are injected. EventConsumer declares no injected fields of its
    // own.
    supertype.injectMembers(object);
  }
}
