/*
 * Log severities, from most to least detailed in declaration order.
 */
package com.torsara.common.logging;

public enum LogLevel {
    Verbose,
    Debug,
    Info,
    Warning,
    Error
}
