/*
 * Empty marker event with no fields, so only its type matters.
 */
package com.torsara.player.model.event.system;

public class ImpressionEvent
{
}
