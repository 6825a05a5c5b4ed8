package com.torsara.player.messaging.consumer;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.squareup.otto.Bus;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.testutil.PlayerFixture;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

/**
 * The server's side of the broker for tests, and the consumer members that the program's Dagger
 * graph injects.
 */
public final class ServerSide {

    private ServerSide() {
    }

    /** Sets the injected members of MessageConsumer, as Dagger does. */
    public static <T extends MessageConsumer> T inject(T consumer, Bus bus, IIncomingConnection connection) {
        consumer.bus = bus;
        consumer._incomingConnection = connection;
        return consumer;
    }

    /**
     * Publishes the JSON as the server does, once a queue is bound to the routing key: the
     * consumers bind on their own threads, so an unroutable message is published again.
     */
    public static void publish(PlayerFixture player, String routingKey, String json) throws Exception {
        Configuration config = player.config;
        final AtomicBoolean returned = new AtomicBoolean();
        try (Connection connection = connect(config); Channel channel = connection.createChannel()) {
            channel.confirmSelect();
            channel.addReturnListener(r -> returned.set(true));
            do {
                returned.set(false);
                channel.basicPublish(config.getString("rabbit_exchange"), routingKey, true, null,
                        json.getBytes(StandardCharsets.UTF_8));
                channel.waitForConfirmsOrDie(10000);
                if (returned.get()) {
                    Thread.sleep(100);
                }
            } while (returned.get());
        }
    }

    /** Deletes the player's queue, which outlives the player. */
    public static void deleteQueue(PlayerFixture player) throws Exception {
        try (Connection connection = connect(player.config); Channel channel = connection.createChannel()) {
            channel.queueDelete(String.format("PLAYER-%s-%s", player.eduId, player.settings.getEduName()));
        }
    }

    private static Connection connect(Configuration config) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(config.getString("rabbit_server"));
        factory.setPort(config.getInt("rabbit_port"));
        factory.setUsername(config.getString("rabbit_user"));
        factory.setPassword(config.getString("rabbit_password"));
        factory.useSslProtocol(SSLContext.getDefault());
        return factory.newConnection();
    }
}
