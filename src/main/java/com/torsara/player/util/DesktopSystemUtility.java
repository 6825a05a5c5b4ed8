package com.torsara.player.util;

import com.torsara.common.logging.ILog;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Desktop system utility. The memory is the room left to the player's JVM. Rebooting the machine
 * is a device job that the desktop player does not do: this stand-in restarts the player instead.
 */
@Singleton
public class DesktopSystemUtility implements ISystemUtility {

    private final Bus _bus;
    private final ILog _log;

    @Inject
    public DesktopSystemUtility(Bus bus, ILog log) {
        _bus = bus;
        _log = log.getSubLog(this);
    }

    @Override
    public long getAvailableMemoryKb() {
        final Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024;
    }

    @Override
    public void reboot() {
        _log.warn("Reboot requested: restarting the player.");
        _bus.post(new ShutdownEvent());
    }
}
