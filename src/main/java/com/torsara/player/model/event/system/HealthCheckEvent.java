/*
 * Empty marker event declared on one line, carrying no data.
 */
package com.torsara.player.model.event.system;

public class HealthCheckEvent {}
