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
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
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
        consumer.bus = new Bus(ThreadEnforcer.ANY);
        consumer._incomingConnection = incoming;

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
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
            server.publish("adserver", "Events." + player.eduId + ".Server", event, null);
            result = received.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("Score=7", result);

        incoming.dispose();
        server.dispose();
    }
}
