/*
 * Builds a SocialCache for each test with ShownNotifications as the bar, the player's localizer
 * and an Otto Bus with the test class registered on it. Each NotifyListenersEvent item is queued
 * in _added, and notification texts collect in the bar. Items are Facebook JSON with shared
 * fields, and each test varies the profanity level, the approval level and the item fields. The
 * asserts check which texts were shown and which ids reached the feeds.
 */
package com.torsara.player.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.apps.test.TestSettingsProvider;
import com.torsara.player.database.TestLog;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.messaging.consumer.ShownNotifications;
import com.torsara.player.model.event.feed.NotifyListenersEvent;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.utilities.metric.MetricProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The approval and profanity rules of SocialCache.onNewItem.
 */
public class SocialCacheTest {
    private final ObjectMapper _mapper = new ObjectMapper();
    private final TestLog _log = new TestLog();
    /**
     * Constructing this bar also installs libGDX files and a test application, which the localizer
     * needs to load its strings in start.
     */
    private final ShownNotifications _bar = new ShownNotifications();
    private final Settings _settings = new Settings(true, Environment.Production, new TestSettingsProvider(), _log);
    private final BlockingQueue<SocialItem> _added = new LinkedBlockingQueue<>();
    private SocialCache _cache;
    private SocialSettings _socialSettings;

    /**
     * The bus calls this method for each posted NotifyListenersEvent; ThreadEnforcer.ANY lets
     * posts from any thread reach it.
     */
    @Subscribe
    public void onNotifyListeners(NotifyListenersEvent event) {
        _added.add(event.getSocialItem());
    }

    /**
     * A new bus and cache are built on each call; _socialSettings stays the object the cache was
     * given, so a test can change the approval level later.
     */
    private void start(ProfanityFilterLevel profanity, SocialFeedApprovalLevel facebookApproval) {
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(this);
        _cache = new SocialCache(null, new NotificationPublisher(_bar), ShownNotifications.localizer(_mapper, _log),
                new MetricProvider(), _settings, bus, _log);
        _socialSettings = new SocialSettings();
        _socialSettings.setProfanityFilterLevel(profanity);
        _socialSettings.setFacebookApprovalLevel(facebookApproval);
        _cache.initialize(_socialSettings);
    }

    /** The ids of the items added to feeds, once n have arrived; then no more may follow. */
    private List<String> added(int n) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            SocialItem item = _added.poll(10, TimeUnit.SECONDS);
            ids.add(item == null ? null : item.getId());
        }
        // A 300 ms wait with nothing arriving shows that no extra item followed.
        assertNull(_added.poll(300, TimeUnit.MILLISECONDS));
        // Arrival order is not asserted, so the ids are sorted before they are compared.
        Collections.sort(ids);
        return ids;
    }

    private FacebookItem item(String json) throws Exception {
        // The json argument supplies Id and any other fields; they are spliced in after the shared
        // network, time, feed and user fields.
        return _mapper.readValue("{\"SocialNetwork\":\"Facebook\",\"CreatedTime\":\"2015-06-01T10:00:00Z\",\"MatchedFeedId\":\"fb\","
                + "\"User\":{\"Name\":\"Bo\",\"Username\":\"bo_1\"}," + json + "}", FacebookItem.class);
    }

    @Test
    public void strictFilterHoldsBackCountedProfanityUnlessAllowed() throws Exception {
        start(ProfanityFilterLevel.Strict, SocialFeedApprovalLevel.AutoApprove);
        // Under Strict, a ProfanityCount of 1 holds "rude" back, while IsAllowed lets "allowed"
        // through.
        _cache.onNewItem(item("\"Id\":\"rude\",\"ProfanityCount\":1"), false);
        _cache.onNewItem(item("\"Id\":\"allowed\",\"ProfanityCount\":1,\"IsAllowed\":true"), false);
        _cache.onNewItem(item("\"Id\":\"clean\""), false);

        // Exactly one text is shown, for the held-back "rude".
        assertEquals("Your post was not shown because of its language", _bar.texts.poll());
        assertNull(_bar.texts.poll());
        assertEquals(Arrays.asList("allowed", "clean"), added(2));
    }

    @Test
    public void mediumFilterHoldsBackListedWordsAndApprovedItemsSkipTheFilter() throws Exception {
        // Notifications are switched off, so the bar stays empty even though "words" is held back.
        _settings.setBoolean("ShowProfanityNotification", false);
        start(ProfanityFilterLevel.Medium, SocialFeedApprovalLevel.AutoApprove);
        // Under Medium, a listed word holds the item back, while a count alone ("counted") is let
        // through.
        _cache.onNewItem(item("\"Id\":\"words\",\"ProfaneWords\":[\"darn\"]"), false);
        _cache.onNewItem(item("\"Id\":\"counted\",\"ProfanityCount\":1"), false);
        // Items of the initial load never notify: one not yet approved is dropped.
        _socialSettings.setFacebookApprovalLevel(SocialFeedApprovalLevel.ApproveBeforeShowing);
        _cache.onNewItem(item("\"Id\":\"waiting\""), true);
        // IsApproved lets this item through despite its listed word; "waiting" is not approved and
        // is dropped.
        _cache.onNewItem(item("\"Id\":\"approved\",\"IsApproved\":true,\"ProfaneWords\":[\"darn\"]"), true);

        assertNull(_bar.texts.poll());
        assertEquals(Arrays.asList("approved", "counted"), added(2));
    }

    @Test
    public void facebookTextIsPurifiedInPlace() throws Exception {
        start(ProfanityFilterLevel.None, SocialFeedApprovalLevel.AutoApprove);
        // The message "Café €5" should come back as "Café 5": the é and the space are kept and the
        // euro sign is removed.
        _cache.onNewItem(item("\"Id\":\"f\",\"Message\":\"Caf\u00e9 \u20ac5\""), false);

        FacebookItem added = (FacebookItem) _added.poll(10, TimeUnit.SECONDS);
        assertEquals("Caf\u00e9 5", added.getMessage());
        // Other fields such as the user name are left as parsed.
        assertEquals("Bo", added.getUser().getName());
    }
}
