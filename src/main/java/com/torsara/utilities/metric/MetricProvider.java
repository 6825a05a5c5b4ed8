package com.torsara.utilities.metric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps counter totals and posted events in memory, and builds heartbeats from them and from the
 * registered value metric providers.
 */
@Singleton
public class MetricProvider implements IMetricProvider {
    private final List<IValueMetricProvider> _valueProviders = new ArrayList<>();
    private final Map<String, Long> _counters = new TreeMap<>();
    private final List<String> _events = new ArrayList<>();

    @Inject
    public MetricProvider() {
    }

    @Override
    public synchronized void addValueMetricProvider(final IValueMetricProvider provider) {
        _valueProviders.add(provider);
    }

    @Override
    public synchronized void post(final MetricCategory category, final String name, final String message) {
        _events.add(key(category, name) + ": " + message);
    }

    @Override
    public void increment(final MetricCategory category, final String name) {
        increment(category, name, 1L);
    }

    @Override
    public synchronized void increment(final MetricCategory category, final String name, final long amount) {
        final String key = key(category, name);
        final Long total = _counters.get(key);
        _counters.put(key, total == null ? amount : total + amount);
    }

    /**
     * Builds a heartbeat with the counter totals, the current value metrics and the events posted
     * since the previous heartbeat, which are then cleared.
     */
    public Heartbeat createHeartbeat(final String eduId) {
        final List<IValueMetricProvider> providers;
        final Map<String, Long> counters;
        final List<String> events;
        synchronized (this) {
            providers = new ArrayList<>(_valueProviders);
            counters = new TreeMap<>(_counters);
            events = new ArrayList<>(_events);
            _events.clear();
        }

        // Providers are read outside the lock, as they take their own locks.
        final List<ValueMetric> values = new ArrayList<>();
        for (final IValueMetricProvider provider : providers) {
            values.addAll(provider.getValues());
        }
        return new Heartbeat(eduId, System.currentTimeMillis(), counters, values, events);
    }

    private static String key(final MetricCategory category, final String name) {
        return category + "/" + name;
    }
}
