/*
 * Registers a repeating task under the ANDROID_HEARTBEAT timer id. Each run posts an
 * AndroidHeartbeatEvent on the event bus and records when the run started and when it finished.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.model.event.system.AndroidHeartbeatEvent;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.player.util.timer.TimerTask;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class AndroidHeartbeatTimer extends TimerTask {

    @Inject
    public AndroidHeartbeatTimer(Configuration config, Bus bus, ILog log) {
        super(TimerExecutor.PlayerTimers.ANDROID_HEARTBEAT, 0, config, bus, log);

        setTask(new Runnable() {
            @Override
            public void run() {
                // lastAttempt is stamped before posting and lastCompletion only after the post
                // returns, so a run that throws leaves lastAttempt later than lastCompletion.
                lastAttempt = System.currentTimeMillis();
                try {
                    _bus.post(new AndroidHeartbeatEvent());
                    lastCompletion = System.currentTimeMillis();
                } catch (Exception e) {
                    _log.error(" Timer exception caught:");
                    _log.exception(e, "setTask");
                }
            }
        });
    }
}
