/*
 * Checks IncomingConnection against the fixture's channels. A server event reaches an app listener
 * through EventConsumer. A bind queued before start() still returns when its subscription fails.
 * Unbind and bind pairs issued while the first subscription is held leave every key bound. Wrapper
 * IChannelFactory instances add failure or delay around createSubscription.
 */
package com.torsara.player.messaging.consumer;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.events.EventConsumer;
import com.torsara.player.events.EventService;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.util.EndpointProvider;
import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageQueue;
import com.torsara.utilities.messaging.IQueueSubscription;
import com.torsara.utilities.messaging.MessagingException;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IncomingConnectionTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void serverEventReachesTheAppThroughTheEventConsumer() throws Exception {
        PlayerFixture player = new PlayerFixture(_folder.getRoot());
        IncomingConnection incoming = new IncomingConnection(player.channels, new MetricProvider(), player.settings, player.config, player.log);
        EventService events = new EventService(new RestClient(player.mapper, player.log),
                new EndpointProvider(player.config, player.settings), player.settings, player.log);
        EventConsumer consumer = new EventConsumer(events, player.mapper, player.settings, player.log);
        // The bus and connection fields are set directly rather than injected.
        consumer.bus = new Bus(ThreadEnforcer.ANY);
        consumer._incomingConnection = incoming;

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The listener for "app-1", the appId in the published JSON, records "routingKey=data".
        events.getEventProvider("app-1").connect(new IEventListener() {
            @Override
            public void onEvent(String routingKey, String data) {
                received.add(routingKey + "=" + data);
            }
        });
        incoming.start();
        consumer.initialize();

        // The bind runs on the consumer's own thread, so publish until the queue is bound.
        IChannel server = player.channels.createChannel();
        byte[] event = "{\"appId\":\"app-1\",\"routingKey\":\"Score\",\"data\":\"7\"}".getBytes(StandardCharsets.UTF_8);
        String result = null;
        while (result == null) {
            // Events go to exchange "adserver" on "Events.<eduId>.Server"; a publish made before
            // the bind may not be received, so the loop repeats every 200 ms until the test
            // timeout.
            server.publish("adserver", "Events." + player.eduId + ".Server", event, null);
            result = received.poll(200, TimeUnit.MILLISECONDS);
        }
        // "Score" is the routing key and "7" the data from the JSON.
        assertEquals("Score=7", result);

        incoming.dispose();
        server.dispose();
    }

    /** A consumer of one routing key that keeps what it receives. */
    private static MessageConsumer consumer(String routingKey, final BlockingQueue<String> received) {
        // Records each message's routing key, and always reports itself healthy and the message
        // posted.
        MessageConsumer consumer = new MessageConsumer("test") {
            @Override
            public boolean post(IMessage message) {
                received.add(message.getRoutingKey());
                return true;
            }

            @Override
            public boolean checkHealth() {
                return true;
            }
        };
        // The key goes into _routingKeys, the keys that binding subscribes for this consumer.
        consumer._routingKeys.add(routingKey);
        return consumer;
    }

    @Test(timeout = 30000)
    public void queuedBindThatFailsStillReturns() throws Exception {
        final PlayerFixture player = new PlayerFixture(_folder.getRoot());
        // Subscriptions on a closed channel, so the queued bind fails.
        IChannelFactory closedChannels = new IChannelFactory() {
            @Override
            public IChannel createChannel() throws MessagingException {
                return player.channels.createChannel();
            }

            @Override
            public IQueueSubscription createSubscription(IMessageQueue queue, boolean autoAck) throws MessagingException {
                // The subscription is made normally, then its channel is disposed, so any bind
                // through it fails.
                IQueueSubscription subscription = player.channels.createSubscription(queue, autoAck);
                subscription.getChannel().dispose();
                return subscription;
            }
        };
        final IncomingConnection incoming = new IncomingConnection(closedChannels, new MetricProvider(), player.settings, player.config, player.log);
        // The bind runs on its own thread because, before start(), it waits in the queue; the join
        // below proves it returns.
        Thread binder = new Thread() {
            @Override
            public void run() {
                incoming.bind(consumer("Key." + player.eduId, new LinkedBlockingQueue<String>()), true);
            }
        };
        binder.start();
        // No subscription yet: the bind is queued until start() makes one.
        Thread.sleep(500);
        // start() makes the subscription, which lets the queued bind proceed and fail on the
        // closed channel.
        incoming.start();

        // If the failing bind never returned, this join would hang until the 30 s timeout failed
        // the test.
        binder.join();
        ServerSide.deleteQueue(player);
    }

    @Test(timeout = 30000)
    public void unbindThenBindLeavesTheKeyBound() throws Exception {
        final PlayerFixture player = new PlayerFixture(_folder.getRoot());
        // subscribing opens once start() reaches createSubscription; subscribe is released by the
        // test to let that subscription finish.
        final CountDownLatch subscribing = new CountDownLatch(1);
        final CountDownLatch subscribe = new CountDownLatch(1);
        // Holds the first subscription back until unbind and bind both wait for it.
        IChannelFactory heldChannels = new IChannelFactory() {
            @Override
            public IChannel createChannel() throws MessagingException {
                return player.channels.createChannel();
            }

            @Override
            public IQueueSubscription createSubscription(IMessageQueue queue, boolean autoAck) throws MessagingException {
                subscribing.countDown();
                try {
                    subscribe.await();
                } catch (InterruptedException e) {
                    throw new MessagingException("interrupted", e);
                }
                return player.channels.createSubscription(queue, autoAck);
            }
        };
        IncomingConnection incoming = new IncomingConnection(heldChannels, new MetricProvider(), player.settings, player.config, player.log);
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        incoming.start();
        // Waits until start() is held inside createSubscription, so every call below queues behind
        // it.
        subscribing.await();

        // Each key gets an unbind and then a bind, all issued before any subscription exists;
        // applied in order, each key ends bound.
        for (int i = 0; i < 4; i++) {
            String routingKey = "Key" + i + "." + player.eduId;
            incoming.unbind(Collections.singletonList(routingKey));
            incoming.bind(consumer(routingKey, received), false);
        }
        Thread.sleep(500);
        subscribe.countDown();

        // Gives the queued unbinds and binds time to be applied after the release, before anything
        // is published.
        Thread.sleep(500);
        IChannel server = player.channels.createChannel();
        for (int i = 0; i < 4; i++) {
            String routingKey = "Key" + i + "." + player.eduId;
            server.publish("adserver", routingKey, new byte[0], null);
            // Each key must be delivered within 5 s. If a bind had been applied before its unbind,
            // the key would be unbound and the poll would return null.
            assertEquals(routingKey, received.poll(5, TimeUnit.SECONDS));
        }

        incoming.dispose();
        server.dispose();
        ServerSide.deleteQueue(player);
    }
}
