/*
 * Injects the two fields that MessageConsumer declares with @Inject, bus and _incomingConnection.
 * The subclass adapters call injectMembers here after constructing their consumer, so this binding
 * supplies members only and never creates an instance.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.player.messaging.connection.IIncomingConnection;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code MessageConsumer} and its members.
 */
public final class MessageConsumer$$InjectAdapter extends Binding<MessageConsumer> implements MembersInjector<MessageConsumer> {
  private Binding<Bus> bus;
  private Binding<IIncomingConnection> _incomingConnection;

  public MessageConsumer$$InjectAdapter() {
    // A null provide key means the linker cannot ask this binding for an instance, which fits the
    // abstract class; false means no singleton scope.
    super(null, "members/com.torsara.player.messaging.consumer.MessageConsumer", false, MessageConsumer.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MessageConsumer.class, getClass().getClassLoader());
    _incomingConnection = (Binding<IIncomingConnection>) linker.requestBinding("com.torsara.player.messaging.connection.IIncomingConnection", MessageConsumer.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(_incomingConnection);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(MessageConsumer object) {
    // Assigns the fields directly, which works because they are protected and this class sits in
    // the same package.
    object.bus = bus.get();
    object._incomingConnection = _incomingConnection.get();
  }

}
