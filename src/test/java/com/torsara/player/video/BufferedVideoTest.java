/*
 * Tests BufferedVideo, which fills a frame buffer from a FrameSource in the background and hands
 * frames out by elapsed time at a set frame rate. A listener counts buffering and buffer-full
 * callbacks on semaphores so the tests can wait for them. One test traces frame timing and
 * skipping at 10 frames per second. The other drains the buffer so the video signals buffering,
 * then opens a gate so the source can refill it.
 */
package com.torsara.player.video;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Frames come from test sources (no javacv natives): numbered one-byte frames, written into one
 * reused buffer as a grabber does.
 */
public class BufferedVideoTest {

    /**
     * Each callback releases one permit, so tryAcquire waits for the next call and
     * availablePermits counts calls not yet taken.
     */
    private static class Listener implements BufferedVideo.IBufferListener {
        final Semaphore buffering = new Semaphore(0);
        final Semaphore full = new Semaphore(0);

        @Override
        public void buffering() {
            buffering.release();
        }

        @Override
        public void bufferFull() {
            full.release();
        }
    }

    /** Frames 0..count-1; frames from gateAt on wait for the gate. */
    private static BufferedVideo.FrameSource frames(final int count, final int gateAt, final CountDownLatch gate) {
        // The source overwrites one buffer with each frame number, as a grabber reuses its buffer.
        // copy must detach each frame before the next put overwrites it.
        final ByteBuffer reused = ByteBuffer.allocate(1);
        return new BufferedVideo.FrameSource() {
            int _next;

            @Override
            public ByteBuffer next() throws Exception {
                // With gateAt set to -1 the gate is never reached, so a null latch is never used.
                // At gateAt the source blocks until the latch opens.
                if (_next == gateAt) {
                    gate.await();
                }
                // null from next marks the end of the stream.
                if (_next == count) {
                    return null;
                }
                reused.put(0, (byte) _next++);
                return BufferedVideo.copy(reused);
            }
        };
    }

    private static int frame(ByteBuffer buffer) {
        return buffer.get(0);
    }

    @Test
    public void framesFollowTheFrameRate() throws Exception {
        Listener listener = new Listener();
        // At 10 frames per second each frame lasts 0.1 seconds.
        BufferedVideo video = new BufferedVideo(frames(5, -1, null), 10, listener);
        assertTrue(listener.full.tryAcquire(5, TimeUnit.SECONDS));
        // No frame is current before the first get.
        assertNull(video.getCurrent());

        // The first call shows frame 0. The times of later calls add up: 0.05 more stays under the
        // 0.1-second interval, while a further 0.06 passes it and gives frame 1.
        assertEquals(0, frame(video.get(0.02f)));
        assertEquals(0, frame(video.get(0.05f)));
        assertEquals(1, frame(video.get(0.06f)));
        // A zero step returns the very buffer that is already current.
        assertSame(video.getCurrent(), video.get(0f));
        // Late by two frames: frame 2 is skipped.
        assertEquals(3, frame(video.get(0.2f)));
        assertEquals(4, frame(video.get(0.1f)));
        // Once frame 4 is used up the stream has ended, so get gives null without any buffering
        // callback.
        assertNull(video.get(0.1f));
        assertEquals(0, listener.buffering.availablePermits());
    }

    @Test
    public void runningDryBuffersUntilTheReaderCatchesUp() throws Exception {
        Listener listener = new Listener();
        CountDownLatch gate = new CountDownLatch(1);
        // The source offers three frames more than the capacity but blocks at frame CAPACITY, so
        // exactly CAPACITY frames can be buffered before the reader stalls.
        int count = BufferedVideo.CAPACITY;
        BufferedVideo video = new BufferedVideo(frames(count + 3, count, gate), 10, listener);
        assertTrue(listener.full.tryAcquire(5, TimeUnit.SECONDS));
        for (int i = 0; i < count; i++) {
            assertEquals(i, frame(video.get(0.1f)));
        }
        assertEquals(0, listener.buffering.availablePermits());

        // With the buffer empty and the source blocked, get keeps returning the last frame, count
        // - 1, and signals buffering.
        assertEquals(count - 1, frame(video.get(0.1f)));
        assertTrue(listener.buffering.tryAcquire(5, TimeUnit.SECONDS));
        // Opening the gate lets the source go on, and the video reports full again before frame
        // count is handed out.
        gate.countDown();
        assertTrue(listener.full.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals(count, frame(video.get(0.1f)));
    }
}
