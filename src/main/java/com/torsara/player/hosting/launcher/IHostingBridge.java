/*
 * Outbound calls from hosting: connecting to a social feed by id and reporting per-app impression
 * statistics.
 */
package com.torsara.player.hosting.launcher;

import org.joda.time.DateTime;

public interface IHostingBridge {

    public void connectToSocialFeed(String feedId);

    public void sendStatistics(String appId, String appTitle, int impressionsPlayed, DateTime startTime, String themeId, String deviceId);
}
