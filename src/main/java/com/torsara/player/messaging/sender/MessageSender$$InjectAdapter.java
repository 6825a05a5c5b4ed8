/*
 * Supplies MessageSender instances to the Dagger 1 object graph by building them through the
 * constructor. attach() must run before get(), because it asks the Linker for the bindings of the
 * five constructor dependencies, looking each one up by its fully qualified type name.
 * getDependencies() reports those same five bindings to the graph. get() reads each binding's
 * current value and passes it to a new MessageSender.
 */
package com.torsara.player.messaging.sender;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.metric.IMetricProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MessageSender$$InjectAdapter extends Binding<MessageSender>
    implements Provider<MessageSender> {

  /**
   * Each field holds the binding for one constructor argument and stays null until attach() has
   * run.
   */
  private Binding<IChannelFactory> channelFactory;
  private Binding<ISqlConnectionFactory> sqlConnectionFactory;
  private Binding<ObjectMapper> objectMapper;
  private Binding<IMetricProvider> metricProvider;
  private Binding<ILog> log;

  public MessageSender$$InjectAdapter() {
    // The provide key is the class name, and the members key is the same name with the "members/"
    // prefix.
    super("com.torsara.player.messaging.sender.MessageSender", "members/com.torsara.player.messaging.sender.MessageSender", true, MessageSender.class);
  }

  public void attach(Linker linker) {
    // These key strings must match the keys under which the providers are registered, or the
    // Linker cannot resolve the binding.
    channelFactory = (Binding<IChannelFactory>) linker.requestBinding("com.torsara.utilities.messaging.IChannelFactory", MessageSender.class, getClass().getClassLoader());
    sqlConnectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.player.database.ISqlConnectionFactory", MessageSender.class, getClass().getClassLoader());
    objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", MessageSender.class, getClass().getClassLoader());
    metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.utilities.metric.IMetricProvider", MessageSender.class, getClass().getClassLoader());
    log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", MessageSender.class, getClass().getClassLoader());
  }

  /**
   * Only getBindings is filled and injectMembersBindings is left untouched, because every
   * dependency reaches MessageSender through its constructor.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(channelFactory);
    getBindings.add(sqlConnectionFactory);
    getBindings.add(objectMapper);
    getBindings.add(metricProvider);
    getBindings.add(log);
  }

  @Override
  public MessageSender get() {
    // The arguments follow the parameter order of the MessageSender constructor, so reordering
    // either side breaks the injection.
    MessageSender result = new MessageSender(channelFactory.get(), sqlConnectionFactory.get(), objectMapper.get(), metricProvider.get(), log.get());
    return result;
  }

}
