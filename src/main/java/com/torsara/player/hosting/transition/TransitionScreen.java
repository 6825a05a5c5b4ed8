/*
 * Each frame renders both screens off-screen and draws the next over the current with rising
 * alpha. One tween drives that alpha from 0 to 1, and its COMPLETE callback ends the transition.
 * Buffers and the batch are made lazily on the first render. A resize drops the buffers so they
 * are rebuilt at the new size, and dispose frees the buffers and the batch.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.primitives.MutableFloat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.torsara.common.logging.ILog;

/**
 * Cross-fades from the current screen to the next one. Both screens render into frame buffers,
 * and the next one fades in over the current one. The callback gets COMPLETE when the fade ends.
 * The fade starts again on each setScreens and show.
 */
public class TransitionScreen implements Screen {
    /**
     * Seconds, since the tween is advanced by the frame delta.
     */
    private static final float DURATION = 1.0f;
    /**
     * Caps the step per frame, so a 0.5 s frame still moves the fade by only 0.1. The fade then
     * takes at least 10 frames.
     */
    private static final float MAX_STEP = 0.1f;

    private final TweenCallback _onFinished;
    private final ILog _log;
    private final TweenManager _manager;
    /** Alpha of the next screen, 0 to 1. */
    private final MutableFloat _fade;

    private Screen _current;
    private Screen _next;

    private SpriteBatch _batch;
    private FrameBuffer _currentBuffer;
    private FrameBuffer _nextBuffer;
    private Sprite _currentSprite;
    private Sprite _nextSprite;

    public TransitionScreen(TweenCallback onFinished, ILog log) {
        _onFinished = onFinished;
        _log = log.getSubLog(this);
        _manager = new TweenManager();
        _fade = new MutableFloat(0);
    }

    /**
     * Sets the screens to fade between and starts the fade.
     */
    public void setScreens(Screen current, Screen next) {
        _current = current;
        _next = next;
        restart();
    }

    @Override
    public void render(float delta) {
        // Nothing is drawn until setScreens has given both screens.
        if (_current == null || _next == null) {
            return;
        }
        ensureBuffers();

        renderInto(_currentBuffer, _current, delta);
        renderInto(_nextBuffer, _next, delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Only the next screen fades. The current one stays opaque underneath.
        _nextSprite.setAlpha(_fade.floatValue());
        _batch.begin();
        _currentSprite.draw(_batch);
        _nextSprite.draw(_batch);
        _batch.end();

        // Last, because the callback switches the host to the next game. A long first frame does
        // not skip the fade.
        _manager.update(Math.min(delta, MAX_STEP));
    }

    @Override
    public void resize(int width, int height) {
        if (_current != null) _current.resize(width, height);
        if (_next != null) _next.resize(width, height);
        // ensureBuffers rebuilds them at the new size on the next render.
        disposeBuffers();
    }

    @Override
    public void show() {
        restart();
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // Kills the tween first, so the callback cannot fire after disposal. The two screens are
        // not disposed here.
        _manager.killAll();
        disposeBuffers();
        if (_batch != null) {
            _batch.dispose();
            _batch = null;
        }
    }

    private void restart() {
        // Kills any running fade, so only one tween and one COMPLETE callback are ever pending.
        _manager.killAll();
        if (_current == null || _next == null) {
            return;
        }
        _log.debug("Starting transition.");
        _fade.setValue(0);
        Tween.to(_fade, 0, DURATION).target(1).ease(TweenEquations.easeInOutQuad)
             .setCallback(_onFinished).setCallbackTriggers(TweenCallback.COMPLETE).start(_manager);
    }

    private void ensureBuffers() {
        // Both buffers are made and dropped together, so checking one is enough.
        if (_currentBuffer != null) {
            return;
        }
        final int width = Gdx.graphics.getWidth();
        final int height = Gdx.graphics.getHeight();
        // The batch outlives resizes and is only freed in dispose.
        if (_batch == null) {
            _batch = new SpriteBatch();
        }
        // Centred at half the size, so drawing coordinates run from 0 to the screen size in
        // pixels.
        final OrthographicCamera camera = new OrthographicCamera(width, height);
        camera.position.set(width / 2f, height / 2f, 0);
        camera.update();
        _batch.setProjectionMatrix(camera.combined);

        _currentBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        _nextBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        _currentSprite = createSprite(_currentBuffer);
        _nextSprite = createSprite(_nextBuffer);
    }

    private static Sprite createSprite(FrameBuffer buffer) {
        final Sprite sprite = new Sprite(buffer.getColorBufferTexture());
        // Frame buffer textures are upside down.
        sprite.flip(false, true);
        return sprite;
    }

    private void renderInto(FrameBuffer buffer, Screen screen, float delta) {
        buffer.begin();
        try {
            screen.render(delta);
        } catch (RuntimeException e) {
            _log.exception(e, "render in transition");
        } finally {
            // Always ends the buffer, so later drawing goes to the screen and not into it.
            buffer.end();
        }
    }

    private void disposeBuffers() {
        if (_currentBuffer != null) {
            _currentBuffer.dispose();
            _currentBuffer = null;
        }
        if (_nextBuffer != null) {
            _nextBuffer.dispose();
            _nextBuffer = null;
        }
    }
}
