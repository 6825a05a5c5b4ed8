/*
 * Checks that a reload action with a 5-second interval reloads the run each time the accumulated
 * play time reaches the interval. It uses a run whose reload only counts calls.
 */
package com.torsara.test.action;

import static org.junit.Assert.assertEquals;

import com.torsara.test.TestContext;
import com.torsara.test.TestRun;
import com.torsara.test.TestRunTest;
import com.torsara.testutil.TestGdx;

import org.junit.Test;

public class ReloadActionTest {

    @Test
    public void reloadsEveryIntervalOfPlayTime() {
        TestGdx.installApplication();
        final int[] reloads = new int[1];
        TestRun run = new TestRun(TestRunTest.RecordingGame.class, new TestContext() { }) {
            @Override
            public void reload() {
                reloads[0]++;
            }
        };
        ReloadAction action = new ReloadAction(5);

        action.update(run, 2f);
        action.update(run, 2.5f);
        // 2 + 2.5 = 4.5 s, still short of 5.
        assertEquals(0, reloads[0]);
        action.update(run, 1f);
        // 4.5 + 1 = 5.5 s reaches the interval.
        assertEquals(1, reloads[0]);
        // The time past the interval counts towards the next reload.
        action.update(run, 4.5f);
        // The 0.5 s carried over plus 4.5 = 5 s triggers the second reload.
        assertEquals(2, reloads[0]);
    }
}
