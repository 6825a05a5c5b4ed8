package com.torsara.player.advertisement;

import com.torsara.common.logging.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the TV device control of the desktop player: there is no TV to switch, so the TV
 * always counts as on and there are no opening hours to reload.
 */
@Singleton
public class TvController implements ITvController {
    private final ILog _log;

    @Inject
    public TvController(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public boolean checkStatus() {
        return true;
    }

    @Override
    public void reloadOpeningHours() {
        _log.info("No TV to control; opening hours not reloaded.");
    }
}
