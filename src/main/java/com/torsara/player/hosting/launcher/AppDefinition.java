package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.launcher.data.Skin;
import com.torsara.player.hosting.launcher.data.Trigger;
import com.torsara.player.hosting.launcher.data.TriggerType;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.Clock;

import java.util.List;

import org.joda.time.DateTime;

/**
 * This class represents application.
 * One object of this class is in {@link AppSchedule}.
 * It contains information about application from schedule (point of schedule when this app needs to be played)
 * and link to actual application instance and its status via {@link AppInstance}
 *
 */
public class AppDefinition {
    private final AppDefinitionData _data;

    public AppDefinition(AppDefinitionData data) {
        _data = data;
    }

    /**
     * A new definition starts with a fresh instance in state Unknown, so filterApps skips it until
     * its state becomes Ready or RoundFinished.
     */
    private AppInstance _instance = new AppInstance();
    private int _impressionsPlayed;
    private int _partialImpressions;
    private DateTime _lastStartTimeUtc;

    public String getName() {
        return _data.getName();
    }

    /**
     * Application class name
     */
    public String getClassName() {
        return _data.getClassName();
    }

    public String getAppLocationUrl() {
        return _data.getAppLocationUrl();
    }

    public String getJarAppLocationUrl() {
        return _data.getJarAppLocationUrl();
    }

    public int getAppVersion() {
        return _data.getAppVersion();
    }

    public List<Asset> getAssets() {
        return _data.getAssets();
    }

    public List<SocialFeedDefinition> getFeeds() {
        return _data.getFeeds();
    }

    public boolean hasFeed(String id) {
        for (SocialFeedDefinition feed : getFeeds()) {
            if (feed.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if scheduler can start this application as reaction to social feed interaction
     */
    public boolean isTriggeredByInteraction(String feedId) {
        // True only when the app has an Interaction trigger and also lists the given feed id.
        if (isTriggeredByInteraction()) {
            for (SocialFeedDefinition feed : _data.getFeeds()) {
                if (feed.getId().equals(feedId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return true if scheduler can start this application as default action
     */
    public boolean isTriggeredByDefault() {
        return _data.getTriggerOfType(TriggerType.TimePercentage) != null;
    }

    /**
     * @return true if scheduler can start this application as reaction to social feed interaction
     */
    public boolean isTriggeredByInteraction() {
        return _data.getTriggerOfType(TriggerType.Interaction) != null;
    }

    public void addImpressionsPlayed(int impressions) {
        _impressionsPlayed += impressions;
    }

    public void addPartialImpression() {
        _partialImpressions++;
    }

    public int getImpressionsPlayed() {
        // Two partial impressions count as one full impression, and an odd leftover is dropped.
        // For example, 3 full and 5 partial give 3 + 5/2 = 5.
        return _impressionsPlayed + _partialImpressions / 2;
    }

    public DateTime getLastStartTimeUtc() {
        return _lastStartTimeUtc;
    }

    public void startNewRound() {
        // Marks the start of the round that getSecondsPlayed and the least-recently-started choice
        // in AppSchedule measure from.
        _lastStartTimeUtc = Clock.now();
    }

    public void resetPlayStatistics() {
        _impressionsPlayed = 0;
        _partialImpressions = 0;
        // A reset also restarts the round clock, so seconds played count from now.
        startNewRound();
    }

    /**
     * @return true in case when application is default
     */
    public boolean isDefault() {
        return _data.isDefault();
    }

    public AppInstance getInstance() {
        return _instance;
    }

    public void setInstance(AppInstance instance) {
        _instance = instance;
    }

    public String getId() {
        return _data.getId();
    }

    public String getAppId() {
        return _data.getAppId();
    }

    public boolean canWorkOffline() {
        return _data.getAppScheduling().canWorkOffline();
    }

    public int getMinSecondsPerRound() {
        return _data.getAppScheduling().getMinTimeInSeconds();
    }

    public int getAvgSecondsPerRound() {
        return _data.getAppScheduling().getAvgRoundTimeInSeconds();
    }

    public int getMaxExtensionTimeInSeconds() {
        return _data.getAppScheduling().getMaxExtensionTimeInSeconds();
    }

    public int getPctImpressions() {
        // Throws NullPointerException when there is no TimePercentage trigger. Check
        // isTriggeredByDefault first, as filterApps does when interaction is false.
        return _data.getTriggerOfType(TriggerType.TimePercentage).getPercentage();
    }

    public int getMaxImpressions() {
        Trigger interactionTrigger = _data.getTriggerOfType(TriggerType.Interaction);
        if (interactionTrigger != null) {
            return interactionTrigger.getMaxImpressions();
        } else {
            // 0 means no cap. AppSchedule ignores the impression limit when this returns 0.
            return 0;
        }
    }

    public Skin getSkin() {
        return _data.getSkin();
    }

    public String getThemeId() {
        return _data.getThemeId();
    }

    public boolean showCallToAction() {
        return _data.showCallToAction();
    }

    public AppDefinitionData getData() {
        return _data;
    }

}
