package com.torsara.utilities.metric;

/**
 * The area a metric belongs to.
 */
public enum MetricCategory {
    Messaging,
    Player,
    Social,
    Apps,
    Download,
}
