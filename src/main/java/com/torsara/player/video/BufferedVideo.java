package com.torsara.player.video;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacv.FrameGrabber;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads a video's frames ahead on a background thread and hands them out at the video's frame
 * rate. Each frame is a copy of the grabbed image's raw bytes (BGR, rows padded as grabbed).
 * The listener hears {@code buffering()} when playback has run ahead of the reader, and
 * {@code bufferFull()} once the buffer is full or the video has been read to its end.
 */
public class BufferedVideo {

    public interface IBufferListener {
        void buffering();

        void bufferFull();
    }

    /** Gives the next frame, or null at the end of the video. */
    interface FrameSource {
        ByteBuffer next() throws Exception;
    }

    /** Frames read ahead, about a second of video. */
    static final int CAPACITY = 30;

    private static final float DEFAULT_FRAME_RATE = 30f;

    private final BlockingQueue<ByteBuffer> _frames = new ArrayBlockingQueue<ByteBuffer>(CAPACITY);
    private final IBufferListener _listener;
    private final AtomicBoolean _buffering = new AtomicBoolean(true);
    private final float _frameTime;
    private volatile boolean _ended;

    private volatile ByteBuffer _current;
    /** Play time since the current frame was first shown, in seconds. */
    private float _time;

    /**
     * @param grabber  A started grabber; frames are read from it until it gives none or throws.
     * @param listener Told when buffering starts and when the buffer is full.
     */
    public BufferedVideo(final FrameGrabber grabber, IBufferListener listener) {
        this(new FrameSource() {
            @Override
            public ByteBuffer next() throws Exception {
                opencv_core.IplImage image = grabber.grab();
                return image == null ? null : copy(image.getByteBuffer());
            }
        }, grabber.getFrameRate(), listener);
    }

    BufferedVideo(FrameSource source, double frameRate, IBufferListener listener) {
        _listener = listener;
        _frameTime = 1f / (frameRate > 0 ? (float) frameRate : DEFAULT_FRAME_RATE);
        // The reader holds this object weakly, so it stops once the player has let go of it.
        Thread reader = new Thread(new Reader(source, _frames, new WeakReference<BufferedVideo>(this)), "BufferedVideo");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The frame last handed out, or null before the first.
     */
    public ByteBuffer getCurrent() {
        return _current;
    }

    /**
     * Advances play time and returns the frame for it; frames that are already late are skipped.
     * While the buffer is empty the current frame stays. Returns null once the video has ended.
     *
     * @param delta Seconds since the last call.
     */
    public synchronized ByteBuffer get(float delta) {
        _time += delta;
        while (_current == null || _time >= _frameTime) {
            boolean ended = _ended;
            ByteBuffer next = _frames.poll();
            if (next == null) {
                if (ended) {
                    return null;
                }
                _time = 0;
                if (_buffering.compareAndSet(false, true)) {
                    _listener.buffering();
                }
                break;
            }
            if (_current == null) {
                _time = 0;
            } else {
                _time -= _frameTime;
            }
            _current = next;
        }
        return _current;
    }

    private void onFull() {
        if (_buffering.compareAndSet(true, false)) {
            _listener.bufferFull();
        }
    }

    private void onEnd() {
        _ended = true;
        onFull();
    }

    /**
     * A copy of the whole buffer, in direct memory for the GL upload; the grabber reuses its own.
     */
    static ByteBuffer copy(ByteBuffer source) {
        ByteBuffer from = source.duplicate();
        from.clear();
        ByteBuffer result = ByteBuffer.allocateDirect(from.capacity());
        result.put(from);
        result.rewind();
        return result;
    }

    private static class Reader implements Runnable {
        private final FrameSource _source;
        private final BlockingQueue<ByteBuffer> _frames;
        private final WeakReference<BufferedVideo> _video;

        Reader(FrameSource source, BlockingQueue<ByteBuffer> frames, WeakReference<BufferedVideo> video) {
            _source = source;
            _frames = frames;
            _video = video;
        }

        @Override
        public void run() {
            try {
                ByteBuffer frame;
                while ((frame = _source.next()) != null) {
                    while (!_frames.offer(frame, 100, TimeUnit.MILLISECONDS)) {
                        if (!notifyFull()) {
                            return;
                        }
                    }
                    if (_frames.remainingCapacity() == 0 && !notifyFull()) {
                        return;
                    }
                }
            } catch (Exception ignore) {
                // A grabber that fails or has been released ends the video.
            }
            BufferedVideo video = _video.get();
            if (video != null) {
                video.onEnd();
            }
        }

        /** Returns false when the video is no longer used. */
        private boolean notifyFull() {
            BufferedVideo video = _video.get();
            if (video == null) {
                return false;
            }
            video.onFull();
            return true;
        }
    }
}
