/*
 * Tests MessageSender against the broker and SQLite database that PlayerFixture provides. A
 * server-side subscription receives what the sender publishes, and the unsent_messages table shows
 * what the sender still holds. The tests cover three cases: a normal send and clear; a row kept
 * across a restart, where the database is closed and a new factory is opened on the same file; and
 * a channel factory that always throws, so the row must stay.
 */
package com.torsara.player.messaging.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.model.message.target.ProofOfPlayMessage;
import com.torsara.player.util.timer.task.HeartbeatTimer;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageQueue;
import com.torsara.utilities.messaging.IQueueSubscription;
import com.torsara.utilities.messaging.MessagingException;
import com.torsara.utilities.metric.MetricProvider;

import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageSenderTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    private PlayerFixture _player;
    private MetricProvider _metrics;

    @Before
    public void setUp() {
        _player = new PlayerFixture(_folder.getRoot());
        _metrics = new MetricProvider();
    }

    /**
     * Each call builds a sender over the fixture's channels with the given database factory, so
     * the restart test can pass a second factory on the same file.
     */
    private MessageSender newSender(JdbcSqlConnectionFactory db) {
        return new MessageSender(_player.channels, db, _player.mapper, _metrics, _player.log);
    }

    /**
     * Bodies are UTF-8 JSON, decoded into a tree so single fields can be asserted.
     */
    private JsonNode body(IMessage message) throws Exception {
        return _player.mapper.readTree(new String(message.getBody(), StandardCharsets.UTF_8));
    }

    @Test(timeout = 30000)
    public void heartbeatAndProofOfPlayArriveWithTheirRoutingKeys() throws Exception {
        String eduId = _player.eduId;
        // The subscription is opened before the sender starts and listens on the two routing keys
        // asserted below, each of the form Kind.eduId.Player.
        IQueueSubscription server = _player.listen("NewHeartbeat." + eduId + ".Player", "ProofOfPlay." + eduId + ".Player");
        MessageSender sender = newSender(_player.db);
        sender.start();

        // The heartbeat task is run once on the test thread rather than waiting for its schedule;
        // it publishes through the sender under test.
        new HeartbeatTimer(sender, _metrics, _player.settings, _player.config, new Bus(ThreadEnforcer.ANY), _player.log)
                .getTask().run();
        IMessage heartbeat = server.getNext();
        assertEquals("NewHeartbeat." + eduId + ".Player", heartbeat.getRoutingKey());
        assertEquals(eduId, body(heartbeat).get("eduId").asText());

        // The reference id "ad-7" and the count 2 come back in the body as referenceId and
        // impressions.
        sender.send(new ProofOfPlayMessage("ad-7", 2, new DateTime(), eduId, _player.config));
        IMessage proof = server.getNext();
        assertEquals("ProofOfPlay." + eduId + ".Player", proof.getRoutingKey());
        assertEquals("ad-7", body(proof).get("referenceId").asText());
        assertEquals(2, body(proof).get("impressions").asInt());
        // The test ends only once unsent_messages is empty, so the published proof of play leaves
        // no row behind.
        awaitNoUnsent(_player.db);
        server.dispose();
    }

    @Test(timeout = 30000)
    public void unsentProofOfPlayIsKeptAndSentAfterARestart() throws Exception {
        IQueueSubscription server = _player.listen("ProofOfPlay." + _player.eduId + ".Player");
        // This sender is never started, so the message can reach the server only through the
        // restarted sender below.
        newSender(_player.db).send(new ProofOfPlayMessage("ad-9", 1, new DateTime(), _player.eduId, _player.config));
        // A message sent while the table loads is stored once the load completes.
        assertTrue(PlayerFixture.waitFor(() -> count(_player.db) == 1));
        // Closing the first factory stands for the player going down; the stored row stays in the
        // file at dbFile.
        _player.db.close();

        // A new factory on the same file path plays the restarted player and reads the row the
        // first sender left.
        JdbcSqlConnectionFactory restartedDb = new JdbcSqlConnectionFactory(_player.dbFile.getPath(), _player.log);
        MessageSender restarted = newSender(restartedDb);
        restarted.start();

        // getNext blocks until the restarted sender publishes the stored message.
        assertEquals("ad-9", body(server.getNext()).get("referenceId").asText());
        awaitNoUnsent(restartedDb);
        server.dispose();
    }

    @Test(timeout = 30000)
    public void proofOfPlayThatFailsToPublishStaysStored() throws Exception {
        // Every call throws, so any attempt to publish fails without reaching a broker.
        IChannelFactory brokerDown = new IChannelFactory() {
            @Override
            public IChannel createChannel() throws MessagingException {
                throw new MessagingException("broker down");
            }

            @Override
            public IQueueSubscription createSubscription(IMessageQueue queue, boolean autoAck) throws MessagingException {
                throw new MessagingException("broker down");
            }
        };
        final MessageSender sender = new MessageSender(brokerDown, _player.db, _player.mapper, _metrics, _player.log);
        // The message is sent before start, so it is stored first; the started sender then tries
        // it and fails.
        sender.send(new ProofOfPlayMessage("ad-5", 1, new DateTime(), _player.eduId, _player.config));
        sender.start();

        // Back to waiting once the failed attempt is over.
        assertTrue(PlayerFixture.waitFor(() -> !sender.checkHealth() && sender.getThreadState().startsWith("Waiting")));
        // The failed message is still one row in the table.
        assertEquals(1, count(_player.db));
    }

    /**
     * This loop polls every 50 ms and has no limit of its own; the 30 second test timeout ends it
     * if rows never clear.
     */
    private static void awaitNoUnsent(JdbcSqlConnectionFactory db) throws Exception {
        while (count(db) > 0) {
            Thread.sleep(50);
        }
    }

    /**
     * A connection is opened for each count and closed in the finally block, even when count
     * throws.
     */
    private static int count(JdbcSqlConnectionFactory db) throws Exception {
        ISqlConnection connection = db.create();
        try {
            return connection.count("unsent_messages");
        } finally {
            connection.close();
        }
    }
}
