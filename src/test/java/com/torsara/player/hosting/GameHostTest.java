/*
 * Checks that GameHost.dispose ends the watchdog thread that its private
 * startRenderThreadCheckTimer starts, without needing a GL context. The test takes a snapshot of
 * live threads and starts the timer by reflection. It then picks out the one new thread with
 * java.util.Timer's default "Timer-" name prefix, disposes the host and waits for that thread to
 * end.
 */
package com.torsara.player.hosting;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.apps.test.VideoRenderer;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.hosting.view.SplashScreen;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import static com.torsara.player.hosting.HostingTestSupport.LOG;
import static org.junit.Assert.*;

/**
 * GameHost without GL: the render-thread watchdog that create() starts ends with dispose().
 */
public class GameHostTest {

    @Test
    public void disposeStopsTheRenderThreadWatchdog() throws Exception {
        // Reading ROOT runs HostingTestSupport's static setup, which installs the Gdx doubles
        // before GameHost is built.
        assertNotNull(HostingTestSupport.ROOT); // the Gdx doubles
        CallToActionBar bar = new CallToActionBar() {
            @Override public void disposeAll() { } // nothing was set up
        };
        // Nulls are enough here because create() is never called; only the watchdog timer is
        // started.
        GameHost host = new GameHost(null, bar, null, null, new SplashScreen(), new VideoRenderer(), new Bus(ThreadEnforcer.ANY), LOG);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Method start = GameHost.class.getDeclaredMethod("startRenderThreadCheckTimer");
        start.setAccessible(true);
        start.invoke(host);
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        // Exactly one new timer thread must appear, which pins the watchdog down as the thread to
        // watch after dispose.
        assertEquals(1, timers.size());

        host.dispose();
        Thread watchdog = timers.iterator().next();
        // join waits up to five seconds because a cancelled Timer's thread ends on its own
        // schedule, not at once.
        watchdog.join(5000);
        assertFalse(watchdog.isAlive());
    }
}
