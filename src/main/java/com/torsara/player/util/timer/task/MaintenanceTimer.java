/*
 * Runs the MAINTENANCE timer task. Each run reads the available memory in KB from ISystemUtility,
 * logs it, and calls reboot when it is at or below MIN_MEMORY_LIMIT.
 */
package com.torsara.player.util.timer.task;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.player.util.timer.TimerTask;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class will check periodically for low Ram events and reboot once they are detected
 */
@Singleton
public class MaintenanceTimer extends TimerTask {
    /**
     * Threshold in KB, compared against getAvailableMemoryKb with <=.
     */
    private static final long MIN_MEMORY_LIMIT = 102400;

    private final ISystemUtility _maintenanceUtility;

    @Inject
    public MaintenanceTimer(ISystemUtility maintenanceUtility, Configuration config, Bus bus, ILog log){
        super(TimerExecutor.PlayerTimers.MAINTENANCE, 10, config, bus, log);
        _maintenanceUtility = maintenanceUtility;

        setTask(new Runnable() {
            @Override
            public void run() {
                lastAttempt = System.currentTimeMillis();
                long available = _maintenanceUtility.getAvailableMemoryKb();
                _log.debug("Running maintenance check. Available memory: "+available+"KB, min: "+MIN_MEMORY_LIMIT+"KB");
                // Equality triggers the reboot: 102400 KB available reboots, 102401 does not.
                // Nothing catches exceptions here, and lastCompletion is only stamped if reboot
                // returns.
                if (available <= MIN_MEMORY_LIMIT){
                    _log.error("SystemAvailableMemory is too low: "+available+"KB. Minimum is: "
                            +MIN_MEMORY_LIMIT+"KB Rebooting now.");
                    _maintenanceUtility.reboot();
                }
                lastCompletion = System.currentTimeMillis();
            }
        });
    }
}
