/*
 * Discards verbose, debug, info and warn output and writes errors and exceptions to standard
 * error.
 */
package com.torsara.player.database;

import com.torsara.common.logging.ILog;

/**
 * A log for tests: prints errors and exceptions only.
 */
public class TestLog implements ILog {

    @Override public void verbose(String format, String... params) { }

    @Override public void debug(String format, String... params) { }

    @Override public void info(String format, String... params) { }

    @Override public void warn(String format, String... params) { }

    @Override public void error(String format, String... params) {
        // The cast spreads params as separate format arguments instead of passing the whole array
        // as one argument.
        System.err.println(String.format(format, (Object[]) params));
    }

    @Override public void exception(Exception exception, String message) {
        System.err.println(message + ": " + exception);
    }

    /**
     * Both getSubLog overloads return this same log, so tags are ignored.
     */
    @Override public ILog getSubLog(String tag) {
        return this;
    }

    @Override public ILog getSubLog(Object tag) {
        return this;
    }
}
