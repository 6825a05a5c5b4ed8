package com.torsara.sdk.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The one source of the current time for the player and its apps.
 */
public final class Clock {

    private Clock() {
    }

    /**
     * The current time in UTC.
     */
    public static DateTime now() {
        return new DateTime(DateTimeZone.UTC);
    }
}
