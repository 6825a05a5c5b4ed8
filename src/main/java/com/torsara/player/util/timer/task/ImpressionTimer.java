/*
 * Defines the IMPRESSION timer task, which posts an ImpressionEvent on the bus only on runs that
 * fall on a second that is a multiple of 15 within the minute.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.model.event.system.ImpressionEvent;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.player.util.timer.TimerTask;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class ImpressionTimer extends TimerTask {

    @Inject
    public ImpressionTimer(Configuration config, Bus bus, ILog log) {
        super(TimerExecutor.PlayerTimers.IMPRESSION, config, bus, log);

        setTask(new Runnable() {
            @Override
            public void run() {
                lastAttempt = System.currentTimeMillis();
                try {
                    // second of the current minute; impressions go out on every 15th second
                    double seconds = Math.floor(Math.floor(System
                            .currentTimeMillis() / 1000.0) % 86400 % 3600 % 60);
                    // Example: at 1000045300 ms the epoch second is 1000045, which reduces to
                    // 49645, then 2845, then 25. Since 25 % 15 is 10, nothing is posted. Runs that
                    // land only between those seconds never post.
                    if (seconds % 15 == 0) {
                        _log.debug(">>>>> SENDING IMPRESSION >>>>>");
                        _bus.post(new ImpressionEvent());
                    }
                    // lastCompletion advances on every run that does not throw, whether or not an
                    // event was posted.
                    lastCompletion = System.currentTimeMillis();
                } catch (Exception e) {
                    _log.error("Timer exception caught:");
                    _log.exception(e, "setTask");
                }
            }
        });
    }
}
