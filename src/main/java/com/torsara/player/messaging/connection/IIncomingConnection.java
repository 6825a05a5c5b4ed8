package com.torsara.player.messaging.connection;

import com.torsara.player.messaging.consumer.MessageConsumer;

import java.util.Collection;

public interface IIncomingConnection
{
     boolean start();

     /**
      * AdvertisementConsumer binds with exclusive true; BanAdvertisementConsumer and
      * CommandConsumer bind with false.
      */
     void bind(MessageConsumer consumer, boolean exclusive);

     void unbind(Collection<String> routingKeys);

     void dispose();

}
