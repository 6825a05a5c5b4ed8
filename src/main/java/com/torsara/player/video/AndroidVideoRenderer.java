/*
 * Plays one local video file at a time with Android's MediaPlayer and draws it with libGDX.
 * initialize, on the render thread, creates an external OES texture wrapped by a SurfaceTexture
 * and Surface for the player to decode into. setVideo creates and asynchronously prepares a new
 * player, startPlayback starts it once prepared, and renderVideo latches each new frame and draws
 * a quad with a shader that samples it. Player callbacks arrive on other threads, so the state
 * they change is guarded by _lock or held in volatile flags. Completion, error, stopAllVideo and
 * resize mark the video complete and ask the next render to copy the drawn region into _lastFrame.
 */
package com.torsara.player.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ScreenUtils;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays local video files with Android's MediaPlayer. The player decodes into a SurfaceTexture
 * whose external GL texture is drawn at the video's rectangle every frame; when the video ends the
 * last drawn image is kept as the current texture.
 */
public class AndroidVideoRenderer implements IVideoRenderer, IVideoPlayer {

    /**
     * Maps the quad's 0..1 texture coordinates through the SurfaceTexture's transform matrix and
     * places the vertex with the orthographic projection.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "uniform mat4 u_texMatrix;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  v_texCoord = (u_texMatrix * vec4(a_texCoord0, 0.0, 1.0)).xy;\n"
            + "  gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    /**
     * An external OES texture can only be sampled through samplerExternalOES, and that sampler
     * needs this extension line first.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform samplerExternalOES u_texture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_texture, v_texCoord);\n"
            + "}\n";

    private final ILog _log;
    private final List<IVideoListener> _videoListeners = new CopyOnWriteArrayList<IVideoListener>();
    /**
     * Guards _player and the prepared, complete and rendering transitions shared between callers
     * and the MediaPlayer callback threads.
     */
    private final Object _lock = new Object();

    private MediaPlayer _player;
    private VideoPlayback _playback;
    private float _x;
    private float _y;
    private float _width;
    private float _height;
    /**
     * Milliseconds from getDuration. It is not reset by setVideo, so it keeps the previous video's
     * value until the new one is prepared.
     */
    private int _duration;

    private volatile boolean _isPrepared;
    private volatile boolean _isRendering;
    private volatile boolean _isComplete;
    /**
     * Set on the SurfaceTexture listener's thread. renderVideo clears it before updateTexImage, so
     * a frame that arrives during the update sets it again for the next render.
     */
    private volatile boolean _frameAvailable;
    /**
     * Screen capture is deferred to renderVideo because reading the framebuffer needs the GL
     * thread.
     */
    private volatile boolean _captureLastFrame;

    private int _textureId;
    private SurfaceTexture _surfaceTexture;
    private Surface _surface;
    private ShaderProgram _shader;
    private Mesh _mesh;
    /**
     * The transform filled in by getTransformMatrix on each new frame. It is all zeros until the
     * first frame is latched.
     */
    private final float[] _texMatrix = new float[16];
    private final Matrix4 _projection = new Matrix4();
    private Texture _firstFrame;
    private Texture _lastFrame;

    public AndroidVideoRenderer(ILog log) {
        _log = log.getSubLog(this);
    }

    /** Creates the external texture the player decodes into. Called on the render thread. */
    @Override
    public void initialize() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        _textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // updateTexImage later copies decoded frames into this texture id; the listener only flags
        // that a frame is waiting.
        _surfaceTexture = new SurfaceTexture(_textureId);
        _surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                _frameAvailable = true;
            }
        });
        _surface = new Surface(_surfaceTexture);
        _shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // A compile failure is only logged, and initialize continues.
        if (!_shader.isCompiled()) {
            _log.error("Video shader: %s", _shader.getLog());
        }
        // Four vertices of x, y, u, v with no indices, drawn as a triangle fan in renderVideo.
        _mesh = new Mesh(false, 4, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        // Sets the projection to the current window size. The resize also runs stopAllVideo, which
        // does nothing while no video is rendering.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Opens the file at the external storage path plus the playback's local path and prepares it;
     * listeners get onVideoPrepared when it is ready to start.
     */
    @Override
    public void setVideo(VideoPlayback videoPlayback, float x, float y, float width, float height) {
        // Plain concatenation, so the joining slash must come from one of the two parts. For
        // example, "/sdcard/" plus "clips/a.mp4" gives "/sdcard/clips/a.mp4".
        String path = Gdx.files.getExternalStoragePath() + videoPlayback.getLocalPath();
        synchronized (_lock) {
            // Only one player exists at a time. The old one is released before the fields are
            // replaced, and its late callbacks fail the identity checks below.
            releasePlayer();
            _playback = videoPlayback;
            _x = x;
            _y = y;
            _width = width;
            _height = height;
            _isPrepared = false;
            _isComplete = false;
            _isRendering = false;
            try {
                final MediaPlayer player = new MediaPlayer();
                // Set before the listeners are attached, so the callbacks' player != _player
                // checks match this player.
                _player = player;
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        onPlayerPrepared(player);
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onPlayerComplete(player);
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        _log.error("Video %s failed: %s, %s", path, Integer.toString(what), Integer.toString(extra));
                        onPlayerComplete(player);
                        // Returning true marks the error as handled, so Android does not also call
                        // the completion listener. onPlayerComplete is called directly instead.
                        return true;
                    }
                });
                player.setDataSource(path);
                // Before initialize there is no surface, so the video is prepared with no output
                // target.
                if (_surface != null) {
                    player.setSurface(_surface);
                }
                // Preparation finishes asynchronously and then calls onPlayerPrepared.
                player.prepareAsync();
            } catch (Exception e) {
                // If the failure comes after the player was created, _player stays set but is
                // never prepared, so startPlayback does nothing for it.
                _log.exception(e, "setVideo " + path);
            }
        }
    }

    private void onPlayerPrepared(MediaPlayer player) {
        synchronized (_lock) {
            // Ignores a callback from a player that has since been replaced or released.
            if (player != _player) {
                return;
            }
            _duration = player.getDuration();
            _isPrepared = true;
        }
        // Listeners run outside the lock. The copy-on-write list lets them add or remove listeners
        // during the loop.
        for (IVideoListener listener : _videoListeners) {
            listener.onVideoPrepared(_playback);
        }
    }

    private void onPlayerComplete(MediaPlayer player) {
        synchronized (_lock) {
            // _isComplete makes completion report at most once per video.
            if (player != _player || _isComplete) {
                return;
            }
            _isComplete = true;
            _isRendering = false;
            // The capture happens on the next renderVideo call, before that call returns for a
            // video that is no longer rendering.
            _captureLastFrame = true;
        }
        notifyComplete();
    }

    private void notifyComplete() {
        for (IVideoListener listener : _videoListeners) {
            listener.onVideoComplete(_playback);
        }
    }

    @Override
    public void startPlayback(VideoPlayback videoPlayback, int duration) {
        synchronized (_lock) {
            // Before preparation finishes, this does nothing and reports no error; the caller has
            // to call again after onVideoPrepared.
            if (_player != null && _isPrepared) {
                _player.start();
                _isRendering = true;
            }
        }
    }

    @Override
    public void stopPlayback(VideoPlayback videoPlayback) {
        synchronized (_lock) {
            _isRendering = false;
            // Unlike stopAllVideo, this reports no completion and captures no last frame.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (_player != null) {
            try {
                // Any exception from release is logged, and the reference is cleared either way.
                _player.release();
            } catch (Exception e) {
                _log.exception(e, "release");
            }
            _player = null;
        }
    }

    @Override
    public boolean isVideoComplete() {
        return _isComplete;
    }

    @Override
    public Texture getFirstTexture() {
        return _firstFrame;
    }

    @Override
    public Texture getCurrentTexture() {
        // Null until a completed or stopAllVideo-stopped video has been captured by a render, and
        // null again if that capture fails.
        return _lastFrame;
    }

    /** The length of the prepared video in milliseconds. */
    @Override
    public int getVideoDuration() {
        return _duration;
    }

    @Override
    public void addVideoListener(IVideoListener listener) {
        _videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(IVideoListener listener) {
        _videoListeners.remove(listener);
    }

    /** Draws the newest decoded frame; the first frame drawn and the last are kept as textures. */
    @Override
    public void renderVideo() {
        // There is nothing to draw before initialize has run.
        if (_surfaceTexture == null) {
            return;
        }
        // Checked before the rendering test, because the step that requests the capture also turns
        // rendering off.
        if (_captureLastFrame) {
            _captureLastFrame = false;
            _lastFrame = captureFrame(_lastFrame);
        }
        if (!_isRendering) {
            return;
        }
        // Without a new frame, the previously latched image is drawn again.
        if (_frameAvailable) {
            _frameAvailable = false;
            _surfaceTexture.updateTexImage();
            _surfaceTexture.getTransformMatrix(_texMatrix);
        }
        // Holds x, y, u, v for each corner, counter-clockwise from bottom-left. For example,
        // x=100, y=50, width=640, height=360 spans (100,50) to (740,410) in window pixels.
        float[] vertices = {
                _x, _y, 0, 0,
                _x + _width, _y, 1, 0,
                _x + _width, _y + _height, 1, 1,
                _x, _y + _height, 0, 1 };
        _mesh.setVertices(vertices);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textureId);
        _shader.begin();
        _shader.setUniformMatrix("u_projTrans", _projection);
        _shader.setUniformMatrix("u_texMatrix", new Matrix4(_texMatrix));
        _shader.setUniformi("u_texture", 0);
        _mesh.render(_shader, GL20.GL_TRIANGLE_FAN);
        _shader.end();
        // The first frame is grabbed right after the first draw, from the region just drawn.
        if (_firstFrame == null) {
            _firstFrame = captureFrame(null);
        }
    }

    /**
     * The old texture is disposed first, so on failure the caller's field becomes null instead of
     * pointing at a disposed texture.
     */
    private Texture captureFrame(Texture old) {
        if (old != null) {
            old.dispose();
        }
        try {
            // Reads the framebuffer at the video rectangle, truncating the float bounds to ints.
            // This must run on the GL thread.
            return new Texture(ScreenUtils.getFrameBufferPixmap((int) _x, (int) _y, (int) _width, (int) _height));
        } catch (Exception e) {
            _log.exception(e, "captureFrame");
            return null;
        }
    }

    /** Stops a playing video and reports it complete. */
    @Override
    public void stopAllVideo() {
        // Only a video that is rendering is stopped; a prepared but unstarted player is kept.
        boolean wasRendering;
        synchronized (_lock) {
            wasRendering = _isRendering;
            _isRendering = false;
            if (wasRendering) {
                _isComplete = true;
                _captureLastFrame = true;
                releasePlayer();
            }
        }
        if (wasRendering) {
            // Listeners are told outside the lock, as in onPlayerComplete.
            notifyComplete();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Window pixels with the origin at bottom-left, matching the vertex rectangle in
        // renderVideo.
        _projection.setToOrtho2D(0, 0, width, height);
        // Any resize ends a playing video, which is then reported complete.
        stopAllVideo();
    }

    @Override
    public void dispose() {
        synchronized (_lock) {
            // The player is released before the surface it decodes into.
            releasePlayer();
        }
        if (_firstFrame != null) {
            _firstFrame.dispose();
        }
        if (_lastFrame != null) {
            _lastFrame.dispose();
        }
        if (_mesh != null) {
            _mesh.dispose();
        }
        if (_shader != null) {
            _shader.dispose();
        }
        if (_surface != null) {
            _surface.release();
        }
        if (_surfaceTexture != null) {
            _surfaceTexture.release();
        }
    }
}
