package com.torsara.utilities.metric;

import java.util.List;

/**
 * Gives the current values of a component's value metrics.
 */
public interface IValueMetricProvider {
    List<ValueMetric> getValues();
}
