/*
 * Defines the task run under the HEALTH_CHECK timer id: each run posts a HealthCheckEvent on the
 * bus and stamps its start and finish times.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.model.event.system.HealthCheckEvent;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.player.util.timer.TimerTask;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * This class periodically posts a health check event on the bus.
 */
public class HealthCheckTimer extends TimerTask {

    @Inject
    public HealthCheckTimer(Configuration config, Bus bus, ILog log) {
        super(TimerExecutor.PlayerTimers.HEALTH_CHECK, 10, config, bus, log);

        setTask(new Runnable() {
            @Override
            public void run() {
                // A failed post is logged and swallowed, so run never throws to its caller.
                // lastCompletion then keeps the time of the last successful post while lastAttempt
                // moves ahead.
                lastAttempt = System.currentTimeMillis();
                try {
                    _bus.post(new HealthCheckEvent());
                    lastCompletion = System.currentTimeMillis();
                } catch (Exception e) {
                    _log.exception(e, "setTask");
                    _log.error("Health Check Timer encountered an exception.");
                }
            }
        });
    }
}
