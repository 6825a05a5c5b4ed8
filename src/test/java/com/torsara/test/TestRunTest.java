/*
 * Runs a hosted game under the test harness end to end. The run is set up with a language, a show
 * answer, the default social items, one event and an action, then it is created, rendered once and
 * reloaded. The recording game subscribes to every feed and to events in initialize and logs each
 * arrival, so the test can count what the harness delivers at each step. The libGDX application
 * double is installed first.
 */
package com.torsara.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.test.action.TestAction;
import com.torsara.testutil.TestGdx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TestRunTest {

    /** Listens to every feed and to events, and asks to be shown, as a hosted app does. */
    public static class RecordingGame extends HostedGame implements ISocialItemListener, IEventListener {
        /**
         * Each entry is "feedId:network" for a social item or "routingKey=data" for an event, in
         * arrival order.
         */
        final List<String> received = new ArrayList<String>();
        List<SocialFeedDefinition> feeds;
        String language;
        boolean showAnswer;

        @Override
        public void initialize(IServiceProvider provider, List<SocialFeedDefinition> feeds, boolean isLandscape, String language) {
            super.initialize(provider, feeds, isLandscape, language);
            this.feeds = feeds;
            this.language = language;
            for (SocialFeedDefinition feed : feeds) {
                // One listener registration per feed id passed to initialize, so every feed's
                // items reach this game.
                provider.getSocialProvider().addListener(feed.getId(), this);
            }
            provider.getEventProvider().connect(this);
            // Keeps the harness's answer, which the test steers through setRequestShow.
            showAnswer = provider.getAppStatusListener().requestShow("twitterFeed");
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void onNewItem(String feedId, SocialItem item) {
            received.add(feedId + ":" + item.getSocialNetwork());
        }

        @Override
        public void onUpdateItem(String feedId, SocialItem item) {
        }

        @Override
        public void onDeleteItem(String feedId, String itemId) {
        }

        @Override
        public void onEvent(String routingKey, String data) {
            received.add(routingKey + "=" + data);
        }
    }

    @Test
    public void runsTheGameWithTheTestDataAndActions() {
        TestGdx.installApplication();
        final List<TestRun> actionRuns = new ArrayList<TestRun>();
        TestRun run = new TestRun(RecordingGame.class, new TestContext() { }) {
            @Override
            public void setUp() {
                setLanguage("German");
                setRequestShow(true);
                addDefaultSocialItems();
                addEvent("score", "42");
                // The action records the run it is handed, which shows that render calls it once
                // with this run.
                addTestAction(new TestAction() {
                    @Override
                    public void update(TestRun run, float deltaSeconds) {
                        actionRuns.add(run);
                    }
                });
            }
        };

        run.create();
        RecordingGame game = (RecordingGame) run.getGame();
        assertEquals("German", game.language);
        assertEquals(5, game.feeds.size());
        assertTrue(game.showAnswer);
        // After create, the run reports the Ready state.
        assertEquals(AppState.Ready, run.getState());
        // The cached items of each feed arrive as the game starts listening.
        assertEquals(6, game.received.size());
        assertTrue(game.received.contains("yelpFeed:Yelp"));

        run.render();
        // The first frame hands out one new item per feed and the first event.
        assertEquals(12, game.received.size());
        assertTrue(game.received.contains("score=42"));
        assertEquals(1, actionRuns.size());
        assertEquals(run, actionRuns.get(0));

        run.setRequestShow(false);
        // Reload builds a fresh game instance that sees the changed show answer and receives only
        // the 6 cached items, since no frame has run since.
        run.reload();
        RecordingGame reloaded = (RecordingGame) run.getGame();
        assertNotSame(game, reloaded);
        assertFalse(reloaded.showAnswer);
        assertEquals(6, reloaded.received.size());
    }
}
