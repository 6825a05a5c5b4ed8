package com.torsara.apps.test;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

/**
 * Writes to the libGDX app log under the tag "TorsaraTest/" followed by the level's toString.
 */
public class Log implements ILog {

    private static final String TAG = "TorsaraTest";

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
        // The message is logged as it is, and the stack trace goes to standard error.
        log(LogLevel.Error, "%s", message);
        exception.printStackTrace();
    }

    public void log(LogLevel logLevel, String format, String... params) {
        // Messages are silently dropped while Gdx.app is null, for example before the application
        // starts.
        if (Gdx.app != null) {
            Gdx.app.log(String.format("%s/%s", TAG, logLevel.toString()), String.format(format, params));
        }
    }

    /**
     * Tags are ignored; every sub-log is this same instance, so all output shares one tag.
     */
    @Override
    public ILog getSubLog(String tag) {
        return this;
    }

    @Override
    public ILog getSubLog(Object tag) {
        return this;
    }
}
