/*
 * Builds the test-run activity under Robolectric and checks two things: its application listener
 * is an ExampleRun, and its test context reports memory usage in a fixed one-line format.
 */
package com.torsara.player.android;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.torsara.test.example.ExampleRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestRunActivityTest {

    @Test
    public void startsExampleRunWithTheAndroidContext() {
        // Set before the activity is built, so libGDX does not try to load its native libraries
        // while Robolectric creates the activity.
        GdxNativesLoader.disableNativesLoading = true;
        TestRunActivity activity = Robolectric.buildActivity(TestRunActivity.class).setup().get();

        assertTrue(activity.getApplicationListener() instanceof ExampleRun);
        String usage = activity.getTestContext().printMemoryUsage();
        // The pattern ends in a space, so the printed line must end with one. Passing the usage
        // string as the message shows the actual text when it does not match.
        assertTrue(usage, usage.matches("TotalPss: [0-9.]+ MB, DalvikPss [0-9.]+ MB, TotalAvailableMemory [0-9.]+ MB "));
    }
}
