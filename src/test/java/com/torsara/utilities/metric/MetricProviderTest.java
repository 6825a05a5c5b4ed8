/*
 * Checks that a heartbeat carries the counters, the value metrics from registered providers and
 * the posted events, each keyed as "Category/name". Counters keep growing across heartbeats, while
 * the second heartbeat holds none of the events already reported in the first.
 */
package com.torsara.utilities.metric;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MetricProviderTest {

    @Test
    public void heartbeatHoldsCountersValueMetricsAndEventsSinceTheLastOne() {
        MetricProvider metrics = new MetricProvider();
        metrics.addValueMetricProvider(new IValueMetricProvider() {
            @Override
            public List<ValueMetric> getValues() {
                return Collections.singletonList(new ValueMetric(MetricCategory.Messaging, "MessagesPending", 3));
            }
        });
        metrics.increment(MetricCategory.Messaging, "TotalMessagesSent");
        metrics.increment(MetricCategory.Messaging, "TotalMessagesSent");
        // This overload adds 500 at once instead of 1.
        metrics.increment(MetricCategory.Download, "BytesDownloaded", 500L);
        metrics.post(MetricCategory.Player, "FailedToPlay", "TV is off");

        Heartbeat first = metrics.createHeartbeat("42");
        assertEquals("42", first.getEduId());
        assertEquals(Long.valueOf(2), first.getCounters().get("Messaging/TotalMessagesSent"));
        assertEquals(Long.valueOf(500), first.getCounters().get("Download/BytesDownloaded"));
        // The value 3 from the provider arrives as the string "3".
        assertEquals("3", first.getValues().get(0).getValue());
        // A posted event is rendered as "Category/name: text".
        assertEquals(Collections.singletonList("Player/FailedToPlay: TV is off"), first.getEvents());

        metrics.increment(MetricCategory.Messaging, "TotalMessagesSent");
        Heartbeat second = metrics.createHeartbeat("42");
        // 2 + 1 = 3, so createHeartbeat does not reset counters.
        assertEquals(Long.valueOf(3), second.getCounters().get("Messaging/TotalMessagesSent"));
        // Nothing was posted since the first heartbeat, so it has no events.
        assertEquals(0, second.getEvents().size());
    }
}
