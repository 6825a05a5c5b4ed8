package com.torsara.player.util.timer;

import org.joda.time.DateTime;

/**
 * A named one-time task for {@link TimerExecutor#scheduleNewTimer}; the name keeps one pending
 * task per job, and created is when the task was made.
 */
public abstract class TempTimer implements Runnable {

    public final DateTime created = new DateTime();
    private final String _name;

    public TempTimer(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
