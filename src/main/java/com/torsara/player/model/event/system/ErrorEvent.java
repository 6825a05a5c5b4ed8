/*
 * Empty marker event with no fields; its type alone is the signal.
 */
package com.torsara.player.model.event.system;

public class ErrorEvent
{
}
