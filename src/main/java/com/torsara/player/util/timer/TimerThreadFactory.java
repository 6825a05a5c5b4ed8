/*
 * Names the pool's threads "player-timer-0", "player-timer-1" and so on, in order of creation.
 */
package com.torsara.player.util.timer;

import java.util.concurrent.ThreadFactory;

public class TimerThreadFactory implements ThreadFactory {

	private int counter;
	private static final String prefix = "player-timer";
	
	@Override
	public Thread newThread(Runnable r) {
		Thread newThread = new Thread(r, prefix + "-" + counter);
		counter++;
		return newThread;
	}

}
