/*
 * Runs the social pipeline end to end against a broker fixture. Messages published on the server
 * side pass through IncomingConnection and SocialConsumer into SocialCache, CacheService and
 * SocialService. An app listener records what it is told as one-line strings in a blocking queue,
 * so the test reads them in order with a timeout. startSocial builds and wires the social classes
 * on a fresh bus. Calling it a second time over the same database plays the part of a restart,
 * after which the cached items must reach the app again.
 */
package com.torsara.player.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.messaging.consumer.ServerSide;
import com.torsara.player.messaging.consumer.ShownNotifications;
import com.torsara.player.messaging.consumer.SocialConsumer;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.service.CacheService;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.metric.MetricProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocialServiceTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    private PlayerFixture _player;
    private IncomingConnection _incoming;
    private ShownNotifications _bar;

    /** What an app's listener was told, one line each. */
    private final BlockingQueue<String> _told = new LinkedBlockingQueue<>();

    /**
     * Each callback strips the player's edu id from the feed id, so lines read like "new tw t1",
     * and appends " favorite" when the item's flag is set. Because it reads _player, the fixture
     * must exist before any message arrives.
     */
    private final ISocialItemListener _app = new ISocialItemListener() {
        @Override
        public void onNewItem(String feedId, SocialItem item) {
            _told.add("new " + feedId.replace(_player.eduId, "") + " " + item.getId() + (item.isFavorite() ? " favorite" : ""));
        }

        @Override
        public void onUpdateItem(String feedId, SocialItem item) {
            _told.add("update " + feedId.replace(_player.eduId, "") + " " + item.getId() + (item.isFavorite() ? " favorite" : ""));
        }

        @Override
        public void onDeleteItem(String feedId, String itemId) {
            _told.add("delete " + feedId.replace(_player.eduId, "") + " " + itemId);
        }
    };

    /**
     * Every read waits on the broker for up to 20 seconds, so the whole run gets a generous
     * overall limit.
     */
    @Test(timeout = 90000)
    public void feedItemsReachTheAppAndTheCacheKeepsThemAcrossARestart() throws Exception {
        _player = new PlayerFixture(_folder.getRoot());
        _incoming = new IncomingConnection(_player.channels, new MetricProvider(), _player.settings, _player.config, _player.log);
        _bar = new ShownNotifications();
        // The one incoming connection is started here and shared by both startSocial calls.
        _incoming.start();
        final CacheService db = startSocial();

        publish("tw.New.Social", "New", twitter("t1", 1));
        assertEquals("new tw t1", next());
        // The cache writes each item on a thread of its own, in any order: each write is awaited.
        assertTrue(PlayerFixture.waitFor(() -> db.getItemsForFeed(_player.eduId + "tw").size() == 1));
        // The Favorite action on an item the app already has arrives as an update, not a new item,
        // and carries the favorite flag.
        publish("tw.Favorite.Social", "Favorite", twitter("t1", 2));
        assertEquals("update tw t1 favorite", next());
        publish("tw.New.Social", "New", twitter("t2", 3));
        assertEquals("new tw t2", next());
        assertTrue(PlayerFixture.waitFor(() -> db.getItemsForFeed(_player.eduId + "tw").size() == 2));
        // The item argument is the JSON literal null followed by a SocialItemId member. publish
        // splices it after "SocialItem": and so forms a bare Delete envelope for t2.
        publish("tw.Delete.Social", "Delete", "null,\"SocialItemId\":\"t2\"");
        assertEquals("delete tw t2", next());

        // Facebook items wait for a moderator: held back with a notice until approved.
        publish("fb.New.Social", "New", facebook("f1", false));
        // Facebook is set to ApproveBeforeShowing, so an unapproved post gives no listener call.
        // It gives only the approval notice on the notification bar.
        assertEquals("Your post is waiting for approval", _bar.texts.poll(20, TimeUnit.SECONDS));
        // The Approved action with IsApproved true is what releases the post to the app as a new
        // item.
        publish("fb.Approved.Social", "Approved", facebook("f1", true));
        assertEquals("new fb f1", next());
        // Waits until the database holds exactly the surviving items. That is t1, still favorite
        // after its update, with t2 gone since the delete, plus the Facebook post.
        assertTrue(PlayerFixture.waitFor(() -> db.getItemsForFeed(_player.eduId + "tw").size() == 1 && db.getItemsForFeed(_player.eduId + "tw").get(0).isFavorite()
                && db.getItemsForFeed(_player.eduId + "fb").size() == 1));

        // A restart of the player's social part: the cached items come back to the app.
        startSocial();
        // On the second wiring the two cached items are replayed as new items in no fixed order,
        // so they are sorted before the comparison.
        List<String> restored = Arrays.asList(next(), next());
        Collections.sort(restored);
        assertEquals(Arrays.asList("new fb f1", "new tw t1 favorite"), restored);
        // Half a second of silence shows that nothing else, such as the deleted t2, is replayed.
        assertEquals(null, _told.poll(500, TimeUnit.MILLISECONDS));

        _incoming.dispose();
        // Removes the player's queue from the broker after the connection is closed.
        ServerSide.deleteQueue(_player);
    }

    /** Builds and joins the social classes as the program does, with an app listening to two feeds. */
    private CacheService startSocial() {
        // Each call gets its own Otto bus, so events posted here reach only the subscribers
        // registered on it below.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        MetricProvider metrics = new MetricProvider();
        SocialItemParser parser = new SocialItemParser(_player.mapper, _player.log);
        // The items here carry no media, so nothing is downloaded.
        SocialCache cache = new SocialCache(null, new NotificationPublisher(_bar),
                ShownNotifications.localizer(_player.mapper, _player.log), metrics, _player.settings, bus, _player.log);
        SocialSettings settings = new SocialSettings();
        // The approval levels chosen here drive the two branches above: tweets go straight to the
        // app, while Facebook posts wait for an Approved action.
        settings.setProfanityFilterLevel(ProfanityFilterLevel.Strict);
        settings.setTwitterApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        settings.setFacebookApprovalLevel(SocialFeedApprovalLevel.ApproveBeforeShowing);
        cache.initialize(settings);
        CacheService db = new CacheService(_player.db, parser, _player.mapper, _player.log);
        SocialConsumer consumer = ServerSide.inject(new SocialConsumer(parser, cache, _player.log), bus, _incoming);
        SocialService service = new SocialService(_player.settings, _player.config,
                new MessageSender(_player.channels, _player.db, _player.mapper, metrics, _player.log), consumer, cache, db, _player.log);
        bus.register(service);
        bus.register(db);
        // Listeners are keyed by the full feed id, edu id included, which matches the SocialFeedId
        // that publish writes.
        service.addListener(_player.eduId + "tw", _app);
        service.addListener(_player.eduId + "fb", _app);
        return db;
    }

    private String next() throws InterruptedException {
        return _told.poll(20, TimeUnit.SECONDS);
    }

    /**
     * The feed ids carry the player's edu id: a queue left bound to a shared key by another run would
     * take the message before this player's queue is bound, and ServerSide would publish only once.
     */
    private void publish(String routingKey, String action, String item) throws Exception {
        // Example: "tw.New.Social" becomes eduId + "tw.New.Social". The feed id is the text before
        // the first dot, that is eduId + "tw".
        routingKey = _player.eduId + routingKey;
        String feedId = routingKey.substring(0, routingKey.indexOf('.'));
        ServerSide.publish(_player, routingKey, String.format("{\"SocialFeedId\":\"%s\",\"ActionType\":\"%s\",\"SocialItem\":%s}",
                feedId, action, item));
    }

    /**
     * The minute fills LastSaved as two digits, so later calls for the same id can carry a later
     * LastSaved. The Favorite publish uses 2 after the New used 1.
     */
    private static String twitter(String id, int minute) {
        return String.format("{\"Id\":\"%s\",\"SocialNetwork\":\"Twitter\",\"CreatedTime\":\"2015-06-01T10:00:00Z\","
                + "\"LastSaved\":\"2015-06-01T10:%02d:00Z\",\"Text\":\"Hello\",\"User\":{\"DisplayName\":\"Ann\"}}", id, minute);
    }

    /**
     * The approved flag is written unquoted, as a JSON boolean, into IsApproved.
     */
    private static String facebook(String id, boolean approved) {
        return String.format("{\"Id\":\"%s\",\"SocialNetwork\":\"Facebook\",\"CreatedTime\":\"2015-06-01T10:00:00Z\","
                + "\"IsApproved\":%s,\"Message\":\"Hi\",\"User\":{\"Name\":\"Bo\"}}", id, approved);
    }
}
