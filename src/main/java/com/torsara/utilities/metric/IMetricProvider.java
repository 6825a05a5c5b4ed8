package com.torsara.utilities.metric;

/**
 * Collects the player's metrics: counters, posted events and value metrics.
 */
public interface IMetricProvider {

    /** Registers a provider whose values are read whenever a heartbeat is built. */
    void addValueMetricProvider(IValueMetricProvider provider);

    /** Records an event with a message text. */
    void post(MetricCategory category, String name, String message);

    /** Adds one to a counter. */
    void increment(MetricCategory category, String name);

    /** Adds an amount to a counter. */
    void increment(MetricCategory category, String name, long amount);
}
