/*
 * Holds one value metric: its category, its name and its value as text. The int constructor passes
 * Integer.toString(value) to the String constructor, so 42 is stored as "42", and both
 * constructors set the same three fields.
 */
package com.torsara.utilities.metric;

/**
 * A named value read at the time a heartbeat is built.
 */
public class ValueMetric {
    private final MetricCategory _category;
    private final String _name;
    private final String _value;

    public ValueMetric(final MetricCategory category, final String name, final int value) {
        this(category, name, Integer.toString(value));
    }

    public ValueMetric(final MetricCategory category, final String name, final String value) {
        _category = category;
        _name = name;
        _value = value;
    }

    public MetricCategory getCategory() {
        return _category;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
