/*
 * Checks how AppSchedule picks apps: getNextAppForTrigger chooses among apps on a social feed,
 * getNextAppToPlay applies the interaction impression cap, the offline flag and the business-hours
 * flag, and getDefaultApp falls back when no app is flagged default. Apps come from
 * AppLauncherTest.app, and ready() makes them playable. Each test builds a fresh schedule and then
 * changes app state between assertions, so each assertion depends on the ones before it.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;

import org.junit.Test;

import static com.torsara.player.hosting.launcher.AppLauncherTest.app;
import static org.junit.Assert.*;

/**
 * AppSchedule's choices for interactions, the impression cap and the default app.
 */
public class AppScheduleTest {

    /**
     * Sets the app to Ready and subscribes it to feed "f1" with a Twitter feed definition. Lookups
     * for "f1" find these apps, and also the social-feed app below, which never gets this feed.
     */
    private static AppDefinition ready(AppDefinition app) {
        app.getInstance().setState(AppState.Ready);
        app.getFeeds().add(new SocialFeedDefinition("f1", SocialNetwork.Twitter));
        return app;
    }

    @Test
    public void triggerPrefersTheSocialFeedAppThenTheLeastRecentlyStarted() throws Exception {
        AppSchedule schedule = new AppSchedule();
        AppDefinition recent = ready(app("Recent", 0, true, true, 0, 0));
        AppDefinition older = ready(app("Older", 0, true, true, 0, 0));
        schedule.getApps().add(recent);
        schedule.getApps().add(older);
        older.startNewRound();
        // The pause gives the two rounds distinct start times, so "least recently started" is well
        // defined: older started first.
        Thread.sleep(5);
        recent.startNewRound();
        assertSame(older, schedule.getNextAppForTrigger(null, "f1", true, true));
        // No app is subscribed to "other feed", so no app is chosen.
        assertNull(schedule.getNextAppForTrigger(null, "other feed", true, true));

        AppDefinition social = app("Social", 0, false, true, 0, 0);
        // The app gets no feed and is not Ready, yet it is chosen for "f1" next, once this class
        // name is set.
        social.getData().setClassName("com.torsara.socialfeed.SocialFeed");
        schedule.getApps().add(social);
        assertSame(social, schedule.getNextAppForTrigger(null, "f1", true, true));

        social.getInstance().setState(AppState.Error);
        assertSame("a social app in error", older, schedule.getNextAppForTrigger(null, "f1", true, true));
        social.getInstance().setState(AppState.Ready);
        // The third argument false is the offline case, so an app that cannot work offline is
        // passed over for older.
        social.getData().getAppScheduling().setCanWorkOffline(false);
        assertSame("a social app that needs the network, offline", older, schedule.getNextAppForTrigger(null, "f1", false, true));
    }

    @Test
    public void anAppAtItsImpressionCapOrOfflineIsLeft() {
        AppSchedule schedule = new AppSchedule();
        AppDefinition capped = ready(app("Capped", 90, true, false, 0, 0));
        // Caps the interaction trigger at 2 impressions; playing 2 reaches the cap.
        capped.getData().getTriggerOfType(com.torsara.player.hosting.launcher.data.TriggerType.Interaction).setMaxImpressions(2);
        AppDefinition other = ready(app("Other", 10, false, true, 0, 0));
        schedule.getApps().add(capped);
        schedule.getApps().add(other);
        assertSame(capped, schedule.getNextAppToPlay(null, true, true));
        capped.addImpressionsPlayed(2);
        // Capped is also passed as the current app here, and other is chosen.
        assertSame(other, schedule.getNextAppToPlay(capped, true, true));
        assertSame("the cap counts during business hours only", capped, schedule.getNextAppToPlay(null, true, false));
        capped.resetPlayStatistics();
        // With the impressions cleared, the cap no longer rules capped out; here the second
        // argument false (offline) does.
        assertSame(other, schedule.getNextAppToPlay(null, false, true));
    }

    @Test
    public void theDefaultAppFallsBackToOneThatWorksOffline() {
        AppSchedule schedule = new AppSchedule();
        AppDefinition online = app("Online", 50, false, false, 0, 0);
        AppDefinition offline = app("Offline", 50, false, true, 0, 0);
        schedule.getApps().add(online);
        schedule.getApps().add(offline);
        // Neither app is flagged default, so the one built to work offline is returned.
        assertSame(offline, schedule.getDefaultApp());
        online.getData().setIsDefault(true);
        // An explicit default flag takes precedence over the offline fallback.
        assertSame(online, schedule.getDefaultApp());
    }
}
