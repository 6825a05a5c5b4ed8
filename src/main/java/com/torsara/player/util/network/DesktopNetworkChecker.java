/*
 * Polls the configured endpoint on its own daemon thread and keeps the last status in a volatile
 * field that getStatus can read from any thread. startNetworkCheck and stopNetworkCheck
 * synchronize on the same object, so a repeated start is ignored and a stop followed by a start
 * creates a fresh executor. The field starts as UNKNOWN and check never yields that value, so the
 * first check always posts an event; later checks post only on a change, from the checker thread.
 */
package com.torsara.player.util.network;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.ConnectionChangedEvent;
import com.torsara.player.util.configuration.Configuration;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

/**
 * Checks every 30 s that the backend (base_endpoint) answers over HTTPS, and posts a
 * ConnectionChangedEvent with the first result and whenever the status changes. Any HTTP answer
 * counts as OK; a TLS failure is BAD_SSL; no answer is NO_INTERNET.
 */
@Singleton
public class DesktopNetworkChecker implements INetworkChecker {

    /**
     * This is the gap between the end of one check and the start of the next, because
     * scheduleWithFixedDelay is used.
     */
    private static final int INTERVAL_SECONDS = 30;
    /**
     * Applied separately to connecting and to reading, so one check can take about 20 s before it
     * fails.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Configuration _config;
    private final Bus _bus;
    private final ILog _log;
    private ScheduledExecutorService _executor;
    private volatile ConnectionStatus _status = ConnectionStatus.UNKNOWN;

    @Inject
    public DesktopNetworkChecker(Configuration config, Bus bus, ILog log) {
        _config = config;
        _bus = bus;
        _log = log.getSubLog(this);
    }

    @Override
    public synchronized void startNetworkCheck() {
        if (_executor != null)
            return;
        _executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                final Thread thread = new Thread(runnable, "network-checker");
                thread.setDaemon(true);
                return thread;
            }
        });
        // An initial delay of 0 runs the first check at once.
        _executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void stopNetworkCheck() {
        if (_executor != null) {
            // shutdownNow interrupts a check in progress, and clearing the field lets a later
            // start schedule checks again.
            _executor.shutdownNow();
            _executor = null;
        }
    }

    @Override
    public ConnectionStatus getStatus() {
        return _status;
    }

    private void check() {
        ConnectionStatus status;
        try {
            // The endpoint is read on every check, so a changed base_endpoint takes effect on the
            // next run.
            final HttpURLConnection connection = (HttpURLConnection) new URL(_config.getString("base_endpoint")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Only reaching the server matters, so any code, e.g. 500, counts as OK.
                connection.getResponseCode();
                status = ConnectionStatus.OK.setReason(null);
            } finally {
                connection.disconnect();
            }
        } catch (SSLException e) {
            // SSLException is an IOException, so its catch has to come first for a TLS failure to
            // be reported as BAD_SSL.
            status = ConnectionStatus.BAD_SSL.setReason(e.getMessage());
        } catch (IOException | RuntimeException e) {
            status = ConnectionStatus.NO_INTERNET.setReason(e.toString());
        }
        if (status != _status) {
            _log.info("Connection status: %s %s", status.name(), String.valueOf(status.getReason()));
            _status = status;
            _bus.post(new ConnectionChangedEvent(status));
        }
    }
}
