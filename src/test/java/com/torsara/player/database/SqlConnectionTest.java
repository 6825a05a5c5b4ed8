/*
 * Checks JdbcSqlConnectionFactory connections on two tables. Each test gets one connection from
 * create, and tearDown closes that connection before the factory. The tests cover an enum column
 * round trip, primary key conflicts, delete counts, column-limited update, merge, and a second use
 * of a connection.
 */
package com.torsara.player.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torsara.player.model.event.connection.FailedMessageEvent;
import com.torsara.player.model.message.MessageType;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlConnectionTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    private JdbcSqlConnectionFactory _factory;
    private ISqlConnection _connection;

    @Before
    public void setUp() throws Exception {
        // The database path lies in a db subfolder that the test never creates.
        _factory = new JdbcSqlConnectionFactory(new File(_folder.getRoot(), "db/player.db").getPath(), new TestLog());
        _factory.ensureTableExists("unsent_messages", FailedMessageEvent.class);
        _factory.ensureTableExists("social_items", JsonSocialItem.class);
        _connection = _factory.create();
    }

    @After
    public void tearDown() {
        _connection.close();
        _factory.close();
    }

    @Test
    public void enumFieldRoundTrips() throws Exception {
        _connection.insert("unsent_messages", FailedMessageEvent.create("m1", "{}", MessageType.ProofOfPlay, "ex", "rk"));

        // The enum column comes back as the same MessageType constant.
        FailedMessageEvent event = _connection.selectSingle("unsent_messages", "_id = ?", "m1");
        assertEquals(MessageType.ProofOfPlay, event.messageType);
        assertEquals("rk", event.routingKey);
        // selectSingle returns null when no row matches.
        assertNull(_connection.selectSingle("unsent_messages", "_id = ?", "m2"));
    }

    @Test
    public void primaryKeyConflictThrows() throws Exception {
        _connection.insert("social_items", JsonSocialItem.create("a", "f", "1"));
        try {
            // Same _id "a", so the insert must throw DbException whatever the other columns hold.
            _connection.insert("social_items", JsonSocialItem.create("a", "f", "2"));
            fail();
        } catch (DbException expected) {
        }
    }

    @Test
    public void deleteReturnsRowCount() throws Exception {
        _connection.insert("social_items", JsonSocialItem.create("a", "f", "1"));
        _connection.insert("social_items", JsonSocialItem.create("b", "f", "2"));
        _connection.insert("social_items", JsonSocialItem.create("c", "g", "3"));

        // Delete returns the number of rows removed: the two rows of feed "f". A second run finds
        // none and returns 0. With no condition, the one remaining row is removed.
        assertEquals(2, _connection.delete("social_items", "feedId = 'f'"));
        assertEquals(0, _connection.delete("social_items", "feedId = 'f'"));
        assertEquals(1, _connection.delete("social_items"));
    }

    @Test
    public void updateWritesOnlyTheGivenColumnsAndMergeUpserts() throws Exception {
        _connection.insert("social_items", JsonSocialItem.create("a", "f", "1"));
        // Only body is named, so feedId keeps "f" while body becomes "2".
        _connection.update("social_items", JsonSocialItem.create("a", "g", "2"), "body");
        // Merge inserts "b" because no row has that id, which brings the count to two.
        _connection.merge("social_items", JsonSocialItem.create("b", "h", "3"));

        List<JsonSocialItem> items = _connection.select("social_items", "_id = 'a'");
        assertEquals("f", items.get(0).feedId);
        assertEquals("2", items.get(0).body);
        assertEquals(2, _connection.count("social_items"));
    }

    /**
     * A connection handed out by create cannot be used again: calling use on it throws
     * DbException.
     */
    @Test(expected = DbException.class)
    public void secondUseThrows() throws Exception {
        ((BaseConnection) _connection).use();
    }
}
