/*
 * Marker event with no fields and only an empty public constructor.
 */
package com.torsara.player.model.event.system;

public class AndroidHeartbeatEvent 
{
	
	public AndroidHeartbeatEvent()
	{}
}
