/*
 * Holds one trigger: its type, a percentage and a maximum impression count. The type is kept as
 * the enum's name string, which setTriggerType writes and getTriggerType parses back, so a null or
 * unknown stored name throws on read.
 */
package com.torsara.player.hosting.launcher.data;

public class Trigger {
  private String triggerType;
  private int percentage;
  private int maxImpressions;

  public TriggerType getTriggerType() {
    return TriggerType.valueOf(triggerType);
  }

  public Trigger setTriggerType(TriggerType triggerType) {
    this.triggerType = triggerType.toString();
    return this;
  }

  public int getPercentage() {
    return percentage;
  }

  public Trigger setPercentage(int percentage) {
    this.percentage = percentage;
    return this;
  }

  public int getMaxImpressions() {
    return maxImpressions;
  }

  public Trigger setMaxImpressions(int maxImpressions) {
    this.maxImpressions = maxImpressions;
    return this;
  }
}
