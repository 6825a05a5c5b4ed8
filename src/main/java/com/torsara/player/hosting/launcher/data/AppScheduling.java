/*
 * Holds timing limits in seconds and capability flags that describe how an app is scheduled. Each
 * setter returns this, so a value can be built in one chained expression. Some accessors lack the
 * usual get prefix or differ in name from their field, and JsonProperty fixes the key for
 * averageRoundTimeInSeconds and CanWorkOffline.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Pojo containing the data for an AppScheduling object, which describes how an app should be scheduled */
public class AppScheduling {
  private int minTimeInSeconds;
  private int averageRoundTimeInSeconds;
  private int maxExtensionTimeInSeconds;
  private boolean canWorkOffline;
  private boolean canWorkInRecovery;
  private boolean showsNotifications;

  public int getMinTimeInSeconds() {
    return minTimeInSeconds;
  }

  public AppScheduling setMinTimeInSeconds(int minTimeInSeconds) {
    this.minTimeInSeconds = minTimeInSeconds;
    return this;
  }

  /**
   * The getter name differs from the field and setter; the key keeps written JSON readable.
   */
  @JsonProperty("averageRoundTimeInSeconds")
  public int getAvgRoundTimeInSeconds() {
    return averageRoundTimeInSeconds;
  }

  public AppScheduling setAverageRoundTimeInSeconds(int averageRoundTimeInSeconds) {
    this.averageRoundTimeInSeconds = averageRoundTimeInSeconds;
    return this;
  }

  public int getMaxExtensionTimeInSeconds() {
    return maxExtensionTimeInSeconds;
  }

  public AppScheduling setMaxExtensionTimeInSeconds(int maxExtensionTimeInSeconds) {
    this.maxExtensionTimeInSeconds = maxExtensionTimeInSeconds;
    return this;
  }

  /**
   * Annotated on both getter and setter so reads and writes use the same capitalized key; the
   * getter's name alone has no get or is prefix for Jackson to derive a property from.
   */
  @JsonProperty("CanWorkOffline")
  public boolean canWorkOffline() {
    return canWorkOffline;
  }

  @JsonProperty("CanWorkOffline")
  public AppScheduling setCanWorkOffline(boolean canWorkOffline) {
    this.canWorkOffline = canWorkOffline;
    return this;
  }

  public boolean isCanWorkInRecovery() {
    return canWorkInRecovery;
  }

  public boolean showsNotifications() {
    return showsNotifications;
  }

  public AppScheduling setShowsNotifications(boolean showsNotifications) {
    this.showsNotifications = showsNotifications;
    return this;
  }

  public AppScheduling setCanWorkInRecovery(boolean canWorkInRecovery) {
    this.canWorkInRecovery = canWorkInRecovery;
    return this;
  }
}
