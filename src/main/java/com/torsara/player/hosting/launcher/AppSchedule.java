/*
 * Keeps the list of scheduled apps and a schedule-wide impression count, and picks which app to
 * show next. getNextAppToPlay handles the default rotation: it keeps the current app unless the
 * app must change (error, offline without offline support, or its impression cap reached during
 * business hours) or should change (the round ran past its average length or finished). When a
 * change is due, it picks the eligible app whose played share lags furthest behind its
 * TimePercentage target. getNextAppForTrigger handles feed interactions: it prefers the current
 * app, then the SocialFeed class app, then the eligible interaction app that started least
 * recently. Both methods read Clock.now and the state held in each AppDefinition's AppInstance.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.util.Clock;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * AppSchedule class represents actual schedule - list of applications and interface to get next application to play
 */
public class AppSchedule {
    private final List<AppDefinition> _apps = new ArrayList<>();
    /**
     * Total impressions across all apps; getNextAppToPlay uses it as the denominator when it works
     * out each app's played share.
     */
    private int _impressionsPlayed;

    /**
     * @return The number of impressions played within the schedule.
    */
    public int getImpressionsPlayed() {
        return _impressionsPlayed;
   }

    /**
     * Adds set of impressions to the schedule.
     */
    public void addImpressionsPlayed(int impressions) {
        _impressionsPlayed += impressions;
    }

    public AppDefinition findAppById(String id) {
        for (AppDefinition app : _apps) {
            if (app.getId().equals(id)) {
                return app;
            }
        }

        return null;
    }

    public List<AppDefinition> getApps() {
        return _apps;
    }

    /**
     * The first app flagged as default wins; failing that, the first app that can work offline;
     * null if neither exists.
     */
    public AppDefinition getDefaultApp() {
        for (AppDefinition app : _apps) {
            if (app.isDefault()) {
                return app;
            }
        }

        // No regular default app. Last resort: get app which can work offline
        for (AppDefinition app : _apps) {
            if (app.canWorkOffline()) {
                return app;
            }
        }

        return null;
    }

    public AppDefinition getNextAppToPlay(AppDefinition currentApp, boolean isConnected, boolean isDuringBusiness) {
        // A null current app counts as must-change, so it is never dereferenced below, and an
        // empty candidate list then yields null.
        boolean mustBeChanged = currentApp == null || this.mustBeChanged(currentApp, isConnected, isDuringBusiness);
        if(!mustBeChanged) {
            if(!this.shouldBeChanged(currentApp)) {
                return currentApp;
            }
        }

        List<AppDefinition> apps = this.filterApps(isConnected, isDuringBusiness, false);
        // With no eligible alternative, a current app that only should change keeps playing, while
        // one that must change gives way to null.
        if (apps.isEmpty()) {
            if (!mustBeChanged) {
                return currentApp;
            }

            return null;
        }

        AppDefinition nextApp = null;
        double nextAppDiffFromPerfectPct = 0;

        for (AppDefinition app : apps) {
            double pctPlayed = 0;
            if (_impressionsPlayed > 0) {
                // The division is done in ints before the result is widened to double, so the
                // share is truncated: 3 of 7 impressions gives 300/7 = 42, not 42.86.
                pctPlayed = (100 * app.getImpressionsPlayed()) / _impressionsPlayed;
            }

            // filterApps with interaction false has already dropped apps that lack a
            // TimePercentage trigger, so getPctImpressions has a trigger to read. For example, a
            // target of 30 with a share of 10 gives a diff of 20, which beats a target of 50 with
            // a share of 40 (diff 10). On a tie the earlier app in list order is kept.
            double diff = app.getPctImpressions() - pctPlayed;
            if (nextApp == null || diff > nextAppDiffFromPerfectPct) {
                nextApp = app;
                nextAppDiffFromPerfectPct = diff;
            }
        }

        return nextApp;
    }

    public AppDefinition getNextAppForTrigger(AppDefinition currentApp, String feedId, boolean isConnected, boolean isDuringBusiness) {

        // The current app stays if nothing forces a change and it reacts to this feed.
        if (currentApp != null && !this.mustBeChanged(currentApp, isConnected, isDuringBusiness)) {
            if (currentApp.isTriggeredByInteraction(feedId)) {
                return currentApp;
            }
        }

        // If a social app exists and can play, return it
        AppDefinition defaultSocialApp = getDefaultSocialApp();
        // The SocialFeed app is returned for any feedId. Only mustBeChanged gates it, so its state
        // is not required to be Ready.
        if (defaultSocialApp != null && !this.mustBeChanged(defaultSocialApp, isConnected, isDuringBusiness)) {
            return defaultSocialApp;
        }

        // Return the one that played least recently
        List<AppDefinition> apps = this.filterApps(isConnected, isDuringBusiness, true);
        AppDefinition nextApp = null;
        for(AppDefinition app : apps) {
            if (app.isTriggeredByInteraction(feedId)) {
                if (nextApp == null) {
                    // An app that was never started (null start time) is returned at once;
                    // otherwise the earliest start time wins, so an app started 60 seconds before
                    // another is preferred.
                    if (app.getLastStartTimeUtc() == null) {
                        return app;
                    } else nextApp = app;
                } else {
                    DateTime appStarted = app.getLastStartTimeUtc();
                    if (appStarted == null) {
                        return app;
                    } else if (appStarted.compareTo(nextApp.getLastStartTimeUtc()) < 0) {
                        nextApp = app;
                    }
                }
            }
        }

        return nextApp;
    }

    private AppDefinition getDefaultSocialApp() {
        for(AppDefinition app : _apps) {
            String className = app.getClassName();
            if ("com.torsara.socialfeed.SocialFeed".equals(className)) {
                return app;
            }
        }

        return null;
    }

    private boolean mustBeChanged(AppDefinition currentApp, boolean isConnected, boolean isDuringBusiness) {
        // A change is forced when the app reported Error, when the device is offline and the app
        // needs a connection, or when, during business hours, the app's impressions reach a
        // nonzero cap. A cap of 0 never triggers, so 0 of 0 does not force a change.
        if (currentApp.getInstance().getState() == AppState.Error ||
                (!isConnected && !currentApp.canWorkOffline()) ||
                (currentApp.getImpressionsPlayed() >= currentApp.getMaxImpressions() &&
                        isDuringBusiness && currentApp.getMaxImpressions() != 0)) {
            return true;
        }

        return false;
    }

    private boolean shouldBeChanged(AppDefinition currentApp) {
        AppState state = currentApp.getInstance().getState();
        int secondsPlayed = this.getSecondsPlayed(currentApp);
        // A softer change condition: more than the average round length has passed since the last
        // start, or the app reports RoundFinished or Finished.
        if (secondsPlayed > currentApp.getAvgSecondsPerRound() ||
                state == AppState.RoundFinished || state == AppState.Finished) {
            return true;
        }

        return false;
    }

    public boolean canBeChanged(AppDefinition currentApp) {
        int secondsPlayed = this.getSecondsPlayed(currentApp);
        // Returns true once the minimum round length has elapsed; a never-started app counts as 0
        // seconds, so it passes only if the minimum is 0 or less.
        if (secondsPlayed >= currentApp.getMinSecondsPerRound()) {
            return true;
        }

        return false;
    }

    private int getSecondsPlayed(AppDefinition currentApp) {
        DateTime now = Clock.now();
        DateTime start = currentApp.getLastStartTimeUtc();
        if (start == null) {
            return 0;
        }

        // Whole seconds since the last start, with any fraction truncated by Joda's
        // Seconds.secondsBetween.
        return Seconds.secondsBetween(start, now).getSeconds();
    }

    public List<AppDefinition> filterApps(boolean isConnected, boolean isDuringBusiness, boolean interaction) {
        List<AppDefinition> result = new ArrayList<>();
        for(AppDefinition app : _apps) {
            AppState state = app.getInstance().getState();

            // An app is skipped if it cannot run offline while disconnected, lacks the trigger
            // type for the requested mode, has reached a nonzero impression cap during business
            // hours, or is neither Ready nor RoundFinished. Apps that pass keep the order of
            // _apps.
            if (
                    (!app.canWorkOffline() && !isConnected) ||
                            ((!app.isTriggeredByDefault() && !interaction)) ||
                            (!app.isTriggeredByInteraction() && interaction) ||
                            (app.getMaxImpressions() <= app.getImpressionsPlayed() && isDuringBusiness && app.getMaxImpressions() != 0) ||
                            (state != AppState.Ready && state != AppState.RoundFinished)
                    ) {
                continue;
            }

            result.add(app);
        }

        return result;
    }

    public void resetPlayStatistics() {
        // Clears the schedule total and each app's counts, and restarts every app's round clock
        // through Clock.now, so shares and round timing both start from zero.
        _impressionsPlayed = 0;

        for (AppDefinition app : _apps) {
            app.resetPlayStatistics();
        }
    }

}
