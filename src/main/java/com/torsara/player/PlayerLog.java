package com.torsara.player;

import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;

/**
 * The player's log: one line per message on standard output (errors on standard error), with
 * time, level, thread and tag. It works before libGDX has started, unlike apps.test.Log.
 * Sub-logs carry the simple class name of their tag object.
 */
public class PlayerLog implements ILog {

    private final String _tag;

    public PlayerLog() {
        this("Player");
    }

    public PlayerLog(String tag) {
        _tag = tag;
    }

    @Override
    public void verbose(String format, String... params) {
        log(LogLevel.Verbose, format, params);
    }

    @Override
    public void debug(String format, String... params) {
        log(LogLevel.Debug, format, params);
    }

    @Override
    public void info(String format, String... params) {
        log(LogLevel.Info, format, params);
    }

    @Override
    public void warn(String format, String... params) {
        log(LogLevel.Warning, format, params);
    }

    @Override
    public void error(String format, String... params) {
        log(LogLevel.Error, format, params);
    }

    @Override
    public void exception(Exception exception, String message) {
        log(LogLevel.Error, "%s: %s", message, String.valueOf(exception));
        exception.printStackTrace();
    }

    @Override
    public ILog getSubLog(String tag) {
        return new PlayerLog(tag);
    }

    @Override
    public ILog getSubLog(Object tag) {
        return new PlayerLog(tag.getClass().getSimpleName());
    }

    /**
     * A message without parameters is printed as it is, so a '%' in it is harmless.
     */
    private void log(LogLevel level, String format, String... params) {
        String message = format;
        if (params != null && params.length > 0) {
            try {
                message = String.format(format, (Object[]) params);
            } catch (IllegalFormatException e) {
                message = format + " " + java.util.Arrays.toString(params);
            }
        }
        final PrintStream out = level == LogLevel.Error ? System.err : System.out;
        out.println(String.format("%s %s [%s] %s: %s",
                new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()), level,
                Thread.currentThread().getName(), _tag, message));
    }
}
