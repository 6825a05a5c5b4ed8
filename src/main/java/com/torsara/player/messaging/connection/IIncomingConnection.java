package com.torsara.player.messaging.connection;

import com.torsara.player.messaging.consumer.MessageConsumer;

import java.util.Collection;

public interface IIncomingConnection
{
     boolean start();

     /**
      * With waitForBind true the call returns only after the bind operations for the consumer's
      * routing keys have run.
      */
     void bind(MessageConsumer consumer, boolean waitForBind);

     void unbind(Collection<String> routingKeys);

     void dispose();

}
