package com.torsara.testutil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.database.TestLog;
import com.torsara.player.messaging.connection.RabbitExchangeConfig;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.DbSettingsProvider;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.messaging.IQueueSubscription;
import com.torsara.utilities.messaging.MessageQueue;
import com.torsara.utilities.messaging.MessagingException;
import com.torsara.utilities.messaging.RabbitChannelFactory;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The player's settings (Production, a fresh edu id), configuration, database and broker
 * connection, built as the program builds them. Needs the broker of stubs/start-stubs.sh and its
 * JVM options (surefire's argLine). And the tests' wait for work on other threads.
 */
public class PlayerFixture {
    public final TestLog log = new TestLog();
    public final ObjectMapper mapper = new ObjectMapper();
    public final String eduId = UUID.randomUUID().toString();
    public final File dbFile;
    public final JdbcSqlConnectionFactory db;
    public final Settings settings;
    public final Configuration config;
    public final RabbitChannelFactory channels;

    public PlayerFixture(File folder) {
        dbFile = new File(folder, "player.db");
        db = new JdbcSqlConnectionFactory(dbFile.getPath(), log);
        settings = new Settings(true, Environment.Production, new DbSettingsProvider(db, log), log);
        settings.setEduId(eduId);
        settings.setEduName("lobby");
        config = new Configuration("1", settings);
        channels = new RabbitChannelFactory(new RabbitExchangeConfig(config));
    }

    /** A test queue, deleted when unused, bound to the player's exchange with the routing keys. */
    public IQueueSubscription listen(String... routingKeys) throws MessagingException {
        MessageQueue queue = new MessageQueue("test-" + UUID.randomUUID(), true);
        IQueueSubscription subscription = channels.createSubscription(queue, true);
        for (String routingKey : routingKeys) {
            queue.bind(subscription.getChannel(), config.getString("rabbit_exchange"), routingKey);
        }
        return subscription;
    }

    /** Waits up to 20 s for the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
