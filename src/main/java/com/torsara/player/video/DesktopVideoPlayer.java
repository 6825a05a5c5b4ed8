/*
 * Plays a local video file through FFmpeg using JavaCV and draws its frames with a SpriteBatch.
 * setVideo opens a grabber and a target texture. The next renderVideo call prepares: it starts the
 * grabber, keeps the first frame as a texture, hands the grabber to a BufferedVideo and tells
 * listeners the video is prepared, leaving rendering off until startPlayback turns it back on.
 * Later calls upload either the buffer's current frame while it reports buffering or the frame it
 * returns for the elapsed time. A null frame or a draw failure ends playback: the drawn screen
 * area is captured as a texture and listeners are told the video is complete.
 */
package com.torsara.player.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;
import org.bytedeco.javacpp.swresample;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

public class DesktopVideoPlayer implements IVideoRenderer, IVideoPlayer, BufferedVideo.IBufferListener {

    /**
     * Listeners receive onVideoPrepared and onVideoComplete in the order they were added.
     */
    private final List<IVideoListener> _videoListeners = new ArrayList<IVideoListener>();

    private FrameGrabber _grabber;
    /**
     * Set only by getLastFrame, from pixels read off the screen where the video was drawn.
     */
    private Sprite _currentFrame;

    private float _x;
    private float _y;
    private float _width;
    private float _height;
    private int _align;
    private int _imgWidth;
    /**
     * Alignment and frame size are read from the first grabbed frame, and drawFrame applies them
     * to every upload.
     */
    private int _imgHeight;

    private boolean _isRendering;
    private boolean _isPrepared;
    private boolean _isBuffering;
    private boolean _lastFrame;
    private boolean _isComplete;

    private VideoPlayback _playback;

    private SpriteBatch _spriteBatch;
    private Texture _tex;
    private Texture _firstFrameTexture;
    private Pixmap _firstFramePixmap;

    /**
     * Receives the current GL unpack alignment so that drawFrame can restore it after its upload.
     */
    private final IntBuffer _unpackAlignment = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    private final IntBuffer _unpackRowLength = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    /**
     * Row length in pixels of the decoded frames: the image's row stride divided by its channel
     * count. For example, a 3-channel frame with a 1920-byte stride gives 640.
     */
    private int _newUnpackRowLength;
    private BufferedVideo _videoBuffer;

    private static final int GL_BGR = 32992;

    @Override
    public void setVideo(VideoPlayback videoPlayback, float x, float y, float width, float height) {
        // The playback's local path is resolved relative to libGDX external storage.
        String path = Gdx.files.getExternalStoragePath() + videoPlayback.getLocalPath();

        this._x = x;
        this._y = y;
        this._width = width;
        this._height = height;
        this._playback = videoPlayback;
        _isComplete = false;
        try {
            // Releases any grabber left from an earlier video before replacing it.
            tryDispose(_grabber);
            // javacpp 0.9 does not load libswresample, on which the bundled libavcodec depends.
            Loader.load(swresample.class);
            FrameGrabber.init();
            _grabber = new FFmpegFrameGrabber(path);

            tryDispose(_tex);
            // Sized to the display rectangle, truncated to int; drawFrame later replaces the image
            // with one at the video's own size.
            _tex = new Texture((int)_width, (int)_height, Pixmap.Format.RGBA8888);

            _isBuffering = false;
            _isPrepared = false;
            _lastFrame = false;
            // Rendering is turned on so that the next renderVideo call runs prepare.
            _isRendering = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPlayback(VideoPlayback videoPlayback, int duration) {
        _isRendering = true;
    }

    @Override
    public void stopPlayback(VideoPlayback videoPlayback) {
        try {
            _isRendering = false;
            // Any exception thrown while stopping or releasing is printed and ignored.
            _grabber.stop();
            _grabber.release();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isVideoComplete() {
        return _isComplete;
    }

    @Override
    public Texture getFirstTexture() {
        return _firstFrameTexture;
    }

    @Override
    public Texture getCurrentTexture() {
        return _currentFrame.getTexture();
    }

    @Override
    public int getVideoDuration() {
        return (int)_grabber.getLengthInTime();
    }

    @Override
    public void addVideoListener(IVideoListener listener) {
        _videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(IVideoListener listener) {
        _videoListeners.remove(listener);
    }

    @Override
    public void renderVideo() {
        if(!_isRendering) {
            return;
        }

        // While the buffer reports it is filling, the frame it currently holds is redrawn, and a
        // null from it is skipped rather than ending playback.
        if(_isBuffering) {
            ByteBuffer buffer = _videoBuffer.getCurrent();
            if(buffer != null) {
                renderFrame(buffer);
            }
        } else if(_isPrepared) {
            // The raw frame delta is passed to the buffer; a null result ends playback in
            // renderFrame.
            renderFrame(_videoBuffer.get(Gdx.graphics.getRawDeltaTime()));
        } else {
            prepare();
        }
    }

    private void renderFrame(ByteBuffer buffer) {
        try {
            // end runs in finally, so the batch is not left open when the upload or draw throws.
            _spriteBatch.begin();

            if (buffer != null) {
                drawFrame(buffer, _tex);
            } else {
                _lastFrame = true;
            }

            // The texture is drawn even on the final null frame, so the previous image stays on
            // screen for getLastFrame to capture.
            _spriteBatch.draw(_tex, _x, _y);
        } catch(Exception ignore) {
            _lastFrame = true;
        } finally {
            _spriteBatch.end();
        }

        // Runs after end, so getLastFrame reads the framebuffer with the batch closed; rendering
        // is then turned off and listeners hear completion.
        if(_lastFrame) {
            _isRendering = false;
            getLastFrame();
            notifyComplete();
        }
    }

    private void prepare() {
        // Rendering stays off until startPlayback. A failed start reports completion and leaves
        // _isPrepared false, so prepare only runs again once rendering is turned back on.
        _isRendering = false;
        try {
            _grabber.start();
        } catch (Exception e) {
            e.printStackTrace();
            notifyComplete();
            return;
        }
        getFirstFrame();
        // Starts in buffering mode, so frames come from getCurrent until bufferFull is called.
        _isBuffering = true;
        _videoBuffer = new BufferedVideo(_grabber, this);
        notifyPrepared();
        _isPrepared = true;
    }

    private void getFirstFrame() {
        try {
            tryDispose(_firstFrameTexture);
            tryDispose(_firstFramePixmap);
            // This grab takes the first frame from the stream before BufferedVideo reads from the
            // same grabber.
            opencv_core.IplImage image = _grabber.grab();
            _align = image.align();
            _imgWidth = image.width();
            _imgHeight = image.height();
            // widthStep is bytes per row including padding, so dividing it by the channel count
            // gives the GL row length in pixels.
            _newUnpackRowLength = image.widthStep() / image.nChannels();
            _firstFramePixmap = imageToPixmap(image);
            _firstFrameTexture = new Texture(_firstFramePixmap);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void getLastFrame() {
        try {
            tryDispose(_currentFrame);
            // Copies the on-screen area at the video's position and size, truncated to int, into a
            // new sprite texture; the pixmap is freed once the texture has been built from it.
            Pixmap frame = ScreenUtils.getFrameBufferPixmap((int)_x, (int)_y, (int)_width, (int)_height);
            _currentFrame = new Sprite(new Texture(frame));
            frame.dispose();
        } catch(Exception e) {
            _lastFrame = true;
        }
    }

    private static Pixmap imageToPixmap(opencv_core.IplImage img) {
        //openCV uses BGR so we must convert to RGB for rendering
        opencv_core.cvFlip(img);
        // The flip above and this conversion both change the grabbed image in place.
        opencv_imgproc.cvCvtColor(img, img, opencv_imgproc.CV_BGR2RGB);
        ByteBuffer buf = img.getByteBuffer();
        final byte[] data = new byte[buf.capacity()];
        buf.get(data);
        // The pixel format depends on the OS, RGBA8888 on macOS and RGB888 elsewhere; the raw
        // bytes are copied in either way.
        Pixmap p = new Pixmap(img.width(), img.height(), SystemUtils.IS_OS_MAC ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGB888);
        p.getPixels().put(data);
        // Rewinds the pixel buffer so the Texture built from this Pixmap reads from its start.
        p.getPixels().position(0);
        return p;
    }

    private void drawFrame(ByteBuffer buffer, Texture texture) {
        texture.bind();
        try {
            // The current unpack state is saved first so the finally block can restore it for
            // other GL users.
            Gdx.gl.glGetIntegerv(GL20.GL_UNPACK_ALIGNMENT, _unpackAlignment);
            Gdx.gl.glGetIntegerv(GL30.GL_UNPACK_ROW_LENGTH, _unpackRowLength);

            Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, _align);
            Gdx.gl.glPixelStorei(GL30.GL_UNPACK_ROW_LENGTH, _newUnpackRowLength);

            // Frames upload at the video's own size as BGR bytes into an RGB texture, with the row
            // length covering any row padding. The buffer is rewound so GL reads from its start.
            Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, GL20.GL_RGB, _imgWidth, _imgHeight, 0, GL_BGR, GL20.GL_UNSIGNED_BYTE, buffer.rewind());
        } finally {
            Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, _unpackAlignment.get(0));
            Gdx.gl.glPixelStorei(GL30.GL_UNPACK_ROW_LENGTH, _unpackRowLength.get(0));
            // clear resets the positions so the next save writes at index 0 again.
            _unpackAlignment.clear();
            _unpackRowLength.clear();
        }
    }

    private void notifyPrepared() {
        for (IVideoListener videoListener : _videoListeners) {
            videoListener.onVideoPrepared(_playback);
        }
    }

    private void notifyComplete() {
        // Set before the listeners run, so a listener that checks isVideoComplete already sees
        // true.
        _isComplete = true;
        for (IVideoListener videoListener : _videoListeners) {
            videoListener.onVideoComplete(_playback);
        }
    }

    @Override
    public void stopAllVideo() {
        // With a live grabber, the on-screen frame is captured and the grabber released; without
        // one, only completion is reported. Nothing happens when rendering is off.
        if(_isRendering && _grabber != null) {
            getLastFrame();
            _isRendering = false;
            tryDispose(_grabber);
            _grabber = null;
            notifyComplete();
        } else if (_isRendering) {
            _isRendering = false;
            notifyComplete();
        }
    }

    @Override
    public void dispose() {
        tryDispose(_firstFrameTexture);
        tryDispose(_firstFramePixmap);
        tryDispose(_tex);
        tryDispose(_currentFrame);
        tryDispose(_grabber);
        tryDispose(_spriteBatch);
    }

    @Override
    public void initialize() {
        _spriteBatch = new SpriteBatch();
    }

    @Override
    public void resize(int width, int height) {
        // Centers an orthographic camera on the new size, so the batch draws in pixel units with
        // the origin at the bottom-left; any playing video is then stopped.
        Camera camera = new OrthographicCamera(width, height);
        camera.position.set(width / 2f, height / 2f, 0);
        camera.update();
        _spriteBatch.setProjectionMatrix(camera.combined);
        stopAllVideo();
    }

    /**
     * Each of the three overloads frees a resource and swallows any Throwable; the Sprite form
     * disposes only its texture, and the grabber form calls release.
     */
    private static void tryDispose(Disposable disposable) {
        if(disposable != null) {
            try { disposable.dispose(); } catch (Throwable ignore) { }
        }
    }

    private static void tryDispose(Sprite sprite) {
        if(sprite != null) {
            try { sprite.getTexture().dispose(); } catch (Throwable ignore) { }
        }
    }

    private static void tryDispose(FrameGrabber grabber) {
        if(grabber != null) {
            try { grabber.release(); } catch (Throwable ignore) { }
        }
    }

    @Override
    public void buffering() {
        // Called by BufferedVideo to switch renderVideo to its current-frame path; bufferFull
        // switches it back.
        _isBuffering = true;
    }

    @Override
    public void bufferFull() {
        _isBuffering = false;
    }
}
