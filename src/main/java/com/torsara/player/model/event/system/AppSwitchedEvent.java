package com.torsara.player.model.event.system;

/**
 * Marker event posted when the host has switched to another app.
 */
public class AppSwitchedEvent
{
}
