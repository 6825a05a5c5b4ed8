package com.torsara.common.logging;

/**
 * A log with formatted messages ({@link String#format} with string parameters) and sub-logs.
 */
public interface ILog {

    void verbose(String format, String... params);

    void debug(String format, String... params);

    void info(String format, String... params);

    void warn(String format, String... params);

    void error(String format, String... params);

    void exception(Exception exception, String message);

    ILog getSubLog(String tag);

    ILog getSubLog(Object tag);
}
