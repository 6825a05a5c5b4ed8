/*
 * Trigger kinds; each name is the exact string Trigger stores and parses.
 */
package com.torsara.player.hosting.launcher.data;

public enum TriggerType {
  TimePercentage,
  Interaction
}
