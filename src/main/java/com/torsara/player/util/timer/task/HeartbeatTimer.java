/*
 * Builds the HEARTBEAT timer task. On each run it asks the metric provider for a heartbeat keyed
 * by the settings' getEduId value, wraps it with the configuration in a HeartbeatMessage, and
 * hands it to the message sender. The collaborators are held in final fields assigned before
 * setTask, and the Runnable reads them at run time. Because the class is a singleton, one
 * instance, and so one such task, is shared wherever it is injected.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.model.message.target.HeartbeatMessage;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.player.util.timer.TimerTask;
import com.torsara.utilities.metric.Heartbeat;
import com.torsara.utilities.metric.MetricProvider;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class periodically sends a heartbeat message to the server.
 */
@Singleton
public class HeartbeatTimer extends TimerTask {

    private final IMessageSender _messageSender;
    private final MetricProvider _metricProvider;
    private final Settings _settings;
    private final Configuration _config;

    @Inject
    public HeartbeatTimer(IMessageSender messageSender, MetricProvider metricProvider, Settings settings,
                          Configuration config, Bus bus, ILog log) {
        // Unlike the timers that pass 0 or 10, this uses the TimerTask constructor without that
        // numeric argument.
        super(TimerExecutor.PlayerTimers.HEARTBEAT, config, bus, log);
        _messageSender = messageSender;
        _metricProvider = metricProvider;
        _settings = settings;
        _config = config;

        // set the task to create a Heartbeat and send it to the Server
        setTask(new Runnable() {
            @Override
            public void run() {
                // No try block surrounds the send, so an exception from the metric provider or the
                // sender leaves run before lastCompletion is updated.
                lastAttempt = System.currentTimeMillis();
                _log.debug("** Sending Server Heartbeat **");
                Heartbeat heartbeat = _metricProvider.createHeartbeat(_settings.getEduId());
                _messageSender.send(new HeartbeatMessage(heartbeat, _config));
                lastCompletion = System.currentTimeMillis();
            }
        });
    }
}
