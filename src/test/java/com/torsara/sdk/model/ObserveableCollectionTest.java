/*
 * Checks that an observable list notifies a registered observer once for each call that actually
 * changes it, and that no notices arrive after the observer is removed.
 */
package com.torsara.sdk.model;

import static org.junit.Assert.assertEquals;

import com.torsara.sdk.view.list.IObserver;

import org.junit.Test;

public class ObserveableCollectionTest {

    private static class Counter implements IObserver<String> {
        int changes;

        @Override
        public void onCollectionChanged() {
            changes++;
        }
    }

    @Test
    public void notifiesObserversOfEachRealChange() {
        ObserveableCollection<String> items = new ObserveableCollection<>();
        Counter counter = new Counter();
        items.addObserver(counter);

        items.add("a");
        items.add("b");
        items.add("c");
        items.add(null);
        // Moving index 0 to 2 turns [a, b, c] into [b, c, a]; the null add before it left the list
        // unchanged, as the final contents show.
        items.move(0, 2);
        items.updateItem("B", 0);
        items.remove("missing");
        items.move(0, 3);
        items.updateItem("x", -1);
        assertEquals("[B, c, a]", items.getItems().toString());
        // Five notices come from the three adds, the move and the update; the null add, the
        // missing remove and the out-of-range move and update change nothing and notify no one.
        assertEquals(5, counter.changes);

        items.removeObserver(counter);
        items.remove("a");
        assertEquals("[B, c]", items.getItems().toString());
        assertEquals(5, counter.changes);
    }
}
