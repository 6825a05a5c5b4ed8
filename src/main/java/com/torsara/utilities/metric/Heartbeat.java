package com.torsara.utilities.metric;

import java.util.List;
import java.util.Map;

/**
 * The payload of a heartbeat message: the player's metrics at one moment.
 */
public class Heartbeat {
    private final String _eduId;
    private final long _time;
    private final Map<String, Long> _counters;
    private final List<ValueMetric> _values;
    private final List<String> _events;

    public Heartbeat(final String eduId, final long time, final Map<String, Long> counters,
                     final List<ValueMetric> values, final List<String> events) {
        _eduId = eduId;
        _time = time;
        _counters = counters;
        _values = values;
        _events = events;
    }

    public String getEduId() {
        return _eduId;
    }

    /** Milliseconds since the epoch at which the heartbeat was built. */
    public long getTime() {
        return _time;
    }

    /** Counter totals since start, keyed "Category/Name". */
    public Map<String, Long> getCounters() {
        return _counters;
    }

    public List<ValueMetric> getValues() {
        return _values;
    }

    /** Events posted since the previous heartbeat, as "Category/Name: message". */
    public List<String> getEvents() {
        return _events;
    }
}
