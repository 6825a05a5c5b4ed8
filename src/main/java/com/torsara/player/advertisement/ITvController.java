package com.torsara.player.advertisement;

/**
 * AdProvider sends proof of play only while checkStatus returns true.
 */
public interface ITvController {
	
	/**
	 * Checks the status of the tv.
	 */
	boolean checkStatus();
	
	/**
	 * Reloads the opening hours for the tv.
	 */
	void reloadOpeningHours();

}
