/*
 * Runs AndroidSqlConnectionFactory against Robolectric's SQLite in one pass. It creates the table,
 * inserts two rows, rejects a duplicate id, updates one column, deletes a row, then reads the
 * table back through asyncLoad.
 */
package com.torsara.player.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torsara.player.model.event.connection.FailedMessageEvent;
import com.torsara.player.model.message.MessageType;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSqlConnectionFactoryTest {

    @Test
    public void storesAndLoadsRowsOnAndroidSqlite() throws Exception {
        AndroidSqlConnectionFactory factory = new AndroidSqlConnectionFactory(
                RuntimeEnvironment.getApplication().getDatabasePath("player.db"), new TestLog());
        // The table must exist before a connection writes to it.
        factory.ensureTableExists("unsent_messages", FailedMessageEvent.class);
        ISqlConnection connection = factory.create();
        connection.insert("unsent_messages", FailedMessageEvent.create("a", "{}", MessageType.ProofOfPlay, "ex", "rk"));
        connection.insert("unsent_messages", FailedMessageEvent.create("b", "{}", MessageType.Heartbeat, "ex", "rk"));
        try {
            // Reuses id "a", so the insert must throw DbException. Reaching fail means the
            // duplicate was accepted.
            connection.insert("unsent_messages", FailedMessageEvent.create("a", "{}", MessageType.Heartbeat, "ex", "rk"));
            fail();
        } catch (DbException expected) {
        }
        FailedMessageEvent b = connection.selectSingle("unsent_messages", "_id = ?", "b");
        b.routingKey = "rk2";
        // Only routingKey is named, so only that column is written.
        connection.update("unsent_messages", b, "routingKey");
        // The count of deleted rows: one row had id "a".
        assertEquals(1, connection.delete("unsent_messages", "_id = 'a'"));
        connection.close();

        // Room for two rows, yet only "b" should remain after the delete.
        final BlockingQueue<FailedMessageEvent> loaded = new ArrayBlockingQueue<>(2);
        // The listener may run later on another thread, so the test waits on the queue with a
        // timeout instead of reading it right away.
        factory.asyncLoad("unsent_messages", new ISqlLoaderListener() {
            @Override
            public void onLoaded(ISqlCursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        loaded.add(cursor.<FailedMessageEvent>get());
                    }
                } catch (DbException e) {
                    // onLoaded cannot throw the checked DbException, so it is wrapped.
                    throw new RuntimeException(e);
                }
            }
        });
        // Returns null after ten seconds, which makes the next line fail with a
        // NullPointerException.
        FailedMessageEvent event = loaded.poll(10, TimeUnit.SECONDS);
        assertEquals(MessageType.Heartbeat, event.messageType);
        assertEquals("rk2", event.routingKey);
        // Empty after the one poll, so exactly one row was loaded.
        assertEquals(0, loaded.size());
        factory.close();
    }
}
