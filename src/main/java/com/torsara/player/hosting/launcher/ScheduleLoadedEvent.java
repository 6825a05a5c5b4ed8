package com.torsara.player.hosting.launcher;

/**
 * Posted when a new app schedule has been loaded.
 */
public class ScheduleLoadedEvent {
    private final AppSchedule _schedule;

    public ScheduleLoadedEvent(AppSchedule schedule) {
        _schedule = schedule;
    }

    public AppSchedule getSchedule() {
        return _schedule;
    }
}
