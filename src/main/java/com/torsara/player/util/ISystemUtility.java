/*
 * Contract for reading free memory in kilobytes and rebooting the system.
 */
package com.torsara.player.util;

public interface ISystemUtility {
	public long getAvailableMemoryKb();
	public void reboot();
}
