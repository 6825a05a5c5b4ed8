/*
 * Empty marker event with no fields; only its type is meaningful.
 */
package com.torsara.player.model.event.system;

public class ShutdownEvent
{
}
