/*
 * Draws the setup splash screen: a solid background, a logo, three pulsing circles and up to five
 * lines of text, and switches between SetupState values as wifi-setup callbacks and a
 * schedule-loaded event arrive. setup must run once with the asset resolver, font generator and
 * tween manager before render, resize or any transition, because it builds the textures, sprites
 * and SetupText objects that everything else uses. Layout values come from update, which create
 * assets and resize both depend on. A state change fades the main text group out on the shared
 * TweenManager, swaps the text in the fade-out callback, then fades the group back in.
 */
package com.torsara.player.hosting.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.setup.IWifiSetupListener;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;
import javax.inject.Singleton;

import static com.torsara.player.hosting.view.util.ScreenTool.SCALE;

/**
 * View that shows all phases of the initial setup flow including hotspot, wifi setup,
 * connecting to the cloud, then loading Apps.
 */
@Singleton
public class SplashScreen implements IWifiSetupListener {

    /**
     * Shared length of every text fade and of each half of a circle pulse.
     */
    private static final float ANIMATION_DURATION = 1.0f;
    /**
     * Unscaled sizes; every use multiplies them by SCALE.
     */
    private static final float _circleSize = 30.0f;
    private static final float _logoHSize = 129.0f;
    private static final float _logoWSize = 456.0f;

    /**
     * Changed instantly by setState, or with a fade by transitionState.
     */
    private SetupState _state;
    /**
     * True from the end of startSetup's fade-out until the end of finishSetup's fade-out; gates
     * drawing of the phrase box and setup code, and whether update creates the box visible.
     */
    private boolean _isInSetup;
    /**
     * Set by onConnected and never cleared here; once set, startSetup does nothing and the phrase
     * box is no longer drawn.
     */
    private boolean _wifiSetupMode;
    /**
     * Set by onAPFailed; afterwards onWifiSetup no longer moves to DISCOVERY.
     */
    private boolean _failedHotspot;

    private Texture _backgroundTexture;
    private Texture _logoTexture;
    private Texture _circleTexture;
    private Sprite _circle1;
    private Sprite _circle2;
    private Sprite _circle3;
    private Sprite _phraseBoxSprite;

    private SetupText _primaryText;
    private SetupText _secondaryText;
    private SetupText _tertiaryText;
    private SetupText _setupCodeText;
    private SetupText _idText;

    /**
     * Counted by onNoConnection; any nonzero value stops onWifiSetup and onAPEnabled from leaving
     * the error state.
     */
    private int _failedConnections = 0;
    private float _spacing;
    private float _circleHeight;
    /**
     * Top edge of the logo; render subtracts the logo height from it.
     */
    private float _logoHeight;

    private TweenManager _manager;
    private IFontGenerator _fontGenerator;
    private FileHandleResolver _assetResolver;

    @Inject
    public SplashScreen() {
        // Starts BLANK, so setup shows empty text unless setState ran earlier.
        _state = SetupState.BLANK;
    }

    public synchronized void setup(FileHandleResolver assetResolver, IFontGenerator fontGenerator, TweenManager manager) {
        _manager = manager;
        _fontGenerator = fontGenerator;
        _assetResolver = assetResolver;
        _isInSetup = false;

        // Order matters: update creates the text objects and sets _spacing and _circleHeight,
        // which createAssets needs to place the circles, and tween needs those circles.
        update();
        createAssets();
        tween();
        // Shows the state set before setup (runSetup); a transition to it would do nothing.
        setText(_state);
    }

    public void render(Batch batch) {
        batch.draw(_backgroundTexture, 0, 0);
        // Logo is centred horizontally. For example, with SCALE 1 on a 1920-wide landscape screen
        // it is drawn at x 732, y 679.394.
        batch.draw(_logoTexture, Gdx.graphics.getWidth() / 2f - _logoWSize*SCALE / 2, _logoHeight - _logoHSize*SCALE,
                _logoWSize*SCALE, _logoHSize*SCALE);
        _circle1.draw(batch);
        _circle2.draw(batch);
        _circle3.draw(batch);

        _primaryText.draw(batch);
        _secondaryText.draw(batch);
        _tertiaryText.draw(batch);
        _idText.draw(batch);

        // The phrase box and code appear only while a code is being shown and wifi mode has not
        // begun.
        if (_isInSetup && !_wifiSetupMode) {
            _phraseBoxSprite.draw(batch);
            _setupCodeText.draw(batch);
        }
    }

    public void resize(float width, float height, SpriteBatch batch) {
        // Camera with one unit per pixel and the origin at the bottom-left corner.
        OrthographicCamera camera = new OrthographicCamera(width, height);
        camera.position.set(width / 2, height / 2, 0);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Saved because update replaces every SetupText with a new, empty one.
        String wifi = _idText.getText();
        String setupCode = _setupCodeText.getText();
        // The id text keeps its fade, for example after onConnecting faded it out.
        Color idColor = new Color(_idText.getCache().getColor());

        // Must come before update, which overwrites the references to the old fonts and phrase-box
        // texture.
        disposeSetupAssets();
        update();
        // The old circles pulse forever, so their tweens go before new circles replace them.
        _manager.killTarget(_circle1);
        _manager.killTarget(_circle2);
        _manager.killTarget(_circle3);
        createAssets();
        tween();
        // Relays out the three main lines for the new screen; the new caches start opaque white.
        setText(_state);
        // Colour is set before the text, so the restored id text keeps the saved alpha.
        _idText.getCache().setColor(idColor);
        _idText.setText(wifi);
        _setupCodeText.setText(setupCode);
    }

    public void dispose() {
        if (_backgroundTexture != null) _backgroundTexture.dispose();
        if (_logoTexture != null) _logoTexture.dispose();
        if (_circleTexture != null) _circleTexture.dispose();
        disposeSetupAssets();
    }

    /**
     * Frees the fonts and the phrase-box texture that update creates; the three circle sprites
     * share _circleTexture, which dispose frees separately.
     */
    private void disposeSetupAssets() {
        if (_primaryText != null) _primaryText.dispose();
        if (_secondaryText != null) _secondaryText.dispose();
        if (_tertiaryText != null) _tertiaryText.dispose();
        if (_setupCodeText != null) _setupCodeText.dispose();
        if (_idText != null) _idText.dispose();
        if (_phraseBoxSprite != null) _phraseBoxSprite.getTexture().dispose();
    }

    /**
     * Recomputes sizes from SCALE and orientation, then builds the phrase box and five new
     * SetupText objects. Sizes are rounded, so SCALE 0.5 gives a large font of 33 (from 32.5) and
     * an id font of 23.
     */
    private void update() {
        int largeSize = Math.round(65 * SCALE);
        int mediumSize = Math.round(55 * SCALE);
        int smallSize = Math.round(55 * SCALE);
        int phraseSize = Math.round(55 * SCALE);
        int idSize = Math.round(45 * SCALE);
        float idPaddingX = 20;
        // The y value is used as the top of the text, so adding the font size keeps about 20
        // unscaled pixels between the id line and the bottom edge.
        float idPaddingY = 20 + idSize;

        _spacing = 70 * SCALE;
        float textBoxWidth;
        float textBoxHeight;
        float setupCodeTextHeight;
        float textHeight;
        float phraseYPosition;

        // Landscape layout; a square screen takes the portrait branch.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            _circleHeight = 618.532f * SCALE;
            _logoHeight = 808.394f * SCALE;

            textBoxWidth = 670 * SCALE;
            textBoxHeight = 150 * SCALE;
            phraseYPosition = 70 * SCALE;

            textHeight = 505 * SCALE;
            setupCodeTextHeight = 165 * SCALE;
        } else {
            _circleHeight = 1051.536f * SCALE;
            _logoHeight = 1241.397f * SCALE;

            textBoxWidth = 710 * SCALE;
            textBoxHeight = 190 * SCALE;
            phraseYPosition = 380 * SCALE;

            textHeight = 887 * SCALE;
            setupCodeTextHeight = 492 * SCALE;
        }

        Pixmap pixmap = new Pixmap(Math.round(textBoxWidth), Math.round(textBoxHeight), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("4db7e2"));
        pixmap.fill();
        _phraseBoxSprite = new Sprite(new Texture(pixmap));
        // Stays opaque if update runs during setup, as in resize; otherwise fadeTo later raises
        // its alpha.
        if (!_isInSetup) {
            _phraseBoxSprite.setColor(1, 1, 1, 0);
        }
        _phraseBoxSprite.setPosition((Gdx.graphics.getWidth() - _phraseBoxSprite.getWidth()) / 2, phraseYPosition);
        pixmap.dispose();

        _primaryText = new SetupText(_fontGenerator, FontType.NORMAL, largeSize, false, textHeight);
        _secondaryText = new SetupText(_fontGenerator, FontType.NORMAL, mediumSize, true, textHeight);
        _tertiaryText = new SetupText(_fontGenerator, FontType.BOLD, smallSize, true, textHeight);
        _setupCodeText = new SetupText(_fontGenerator, FontType.NORMAL, phraseSize, false, setupCodeTextHeight);
        // Passing x makes the id text left-aligned at 20 pixels instead of centred.
        _idText = new SetupText(_fontGenerator, FontType.NORMAL, idSize, false, idPaddingY, idPaddingX);
    }

    private void createAssets() {
        // create primary background and set color:
        Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("22abe2"));
        pixmap.fill();
        // Old textures are freed before replacement, so calls from resize do not leak them.
        if (_backgroundTexture != null) _backgroundTexture.dispose();
        _backgroundTexture = new Texture(pixmap);
        pixmap.dispose();

        if (_logoTexture != null) _logoTexture.dispose();
        if (_circleTexture != null) _circleTexture.dispose();

        _logoTexture = new Texture(_assetResolver.resolve("torsara_logo_loading.png"));
        _logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        _circleTexture = new Texture(_assetResolver.resolve("loading_circle.png"));
        _circleTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        _circle1 = createCircle(_circleTexture, _circleSize * SCALE);
        // Three circles sit a spacing apart around the centre. With SCALE 1 on a 1920-wide screen
        // they start at x 860, 945 and 1030, leaving 55-pixel gaps.
        _circle1.setPosition((Gdx.graphics.getWidth() / 2) - (_circle1.getWidth() / 2) - _spacing - _circle1.getWidth() / 2, _circleHeight);

        _circle2 = createCircle(_circleTexture, _circleSize * SCALE);
        _circle2.setPosition((Gdx.graphics.getWidth() / 2) - _circle2.getHeight() / 2, _circleHeight);

        _circle3 = createCircle(_circleTexture, _circleSize * SCALE);
        _circle3.setPosition((Gdx.graphics.getWidth() / 2) - (_circle3.getWidth() / 2) + _spacing + _circle3.getWidth() / 2, _circleHeight);
    }

    private Sprite createCircle(Texture texture, float size) {
        Sprite circle = new Sprite(texture);
        circle.setSize(size, size);
        // Centred origin makes the scale tween shrink each circle about its centre.
        circle.setOrigin(circle.getWidth() / 2, circle.getHeight() / 2);
        return circle;
    }

    private void tween() {
        // Staggered delays of 0, 0.2 and 0.4 make the pulses move across the circles as a wave.
        circleTween(_circle1, 0);
        circleTween(_circle2, 0.2f);
        circleTween(_circle3, 0.4f);
    }

    private void circleTween(Sprite circle, float delay) {
        // repeatYoyo(Tween.INFINITY, 0) runs forward and back forever with no pause between cycles.
        Tween.to(circle, SpriteTween.SCALE_XY, ANIMATION_DURATION).target(0.66f, 0.66f).ease(TweenEquations.easeOutCubic).repeatYoyo(Tween.INFINITY, 0).delay(delay).start(_manager);
        // Uses the same duration and delay as the scale tween, so fading and shrinking stay in
        // step.
        Tween.to(circle, SpriteTween.ALPHA, ANIMATION_DURATION).target(0.5f).ease(TweenEquations.easeOutCubic).repeatYoyo(Tween.INFINITY, 0).delay(delay).start(_manager);
    }

    public SetupState getState() {
        return _state;
    }

    /**
     * Changes the state without a fade or a text update; setup then shows it.
     */
    public synchronized void setState(SetupState state) {
        _state = state;
    }

    public synchronized void transitionState(SetupState state) {
        transitionState(state, null);
    }

    // change view state, and do something when finished changing
    private void transitionState(final SetupState state, final Runnable runnable) {
        // Repeating the current state does nothing, so repeated callbacks do not restart the
        // fades. _state changes at once, but the text changes only after the fade-out; if a second
        // transition comes during the fade, both callbacks show the latest state, though each
        // runnable still runs.
        if (_state != state) {
            _state = state;

            changeText(new Runnable() {
                @Override
                public void run() {
                    setText(_state);
                    if (runnable != null) runnable.run();
                }
            });
        }
    }

    /**
     * Stacks the lines downward. Secondary sits below primary by primary's height plus its font
     * size, and tertiary sits below secondary by secondary's height plus a quarter of its size.
     * For example, primary at 505 with height 40 and size 65 puts secondary at 400. Each line's
     * text must be set before its bounds are read.
     */
    private void setText(SetupState state) {
        _primaryText.setText(state.getText(0));
        _secondaryText.y = _primaryText.y - _primaryText.getCache().getBounds().height - _primaryText.size();
        _secondaryText.setText(state.getText(1));
        _tertiaryText.y = _secondaryText.y - _secondaryText.getCache().getBounds().height - _secondaryText.size()/4f;
        _tertiaryText.setText(state.getText(2));
    }

    public void startSetup(final String code) {
        // A second call before the fade-out ends passes this check, but transitionState ignores it
        // because the state is already PHRASE.
        if (!_isInSetup && !_wifiSetupMode) {
            transitionState(SetupState.PHRASE, new Runnable() {
                @Override
                public void run() {
                    _isInSetup = true;
                    _setupCodeText.setText(code);
                }
            });
        }
    }

    public void finishSetup() {
        transitionState(SetupState.LOADING, new Runnable() {
            @Override
            public void run() {
                // From here the box and code are no longer drawn, even though fadeTo(1) then
                // raises their alpha.
                _isInSetup = false;
                _setupCodeText.setText("");
            }
        });
    }

    private void fadeIdTo(float value, TweenCallback callback) {
        // Fades only the id line; a callback given here runs when the tween completes.
        Tween tween = Tween.to(_idText.getCache(), FontTween.ALPHA, ANIMATION_DURATION).ease(TweenEquations.easeOutCubic).target(value);
        if (callback != null) {
            tween = tween.setCallback(callback);
        }
        tween.start(_manager);
    }

    private void fadeTo(float value, TweenCallback callback) {
        // Five parallel tweens in one timeline, so a callback runs only after all have finished;
        // the id text and circles are not included.
        Timeline timeline = Timeline.createSequence().beginParallel()
                .push(Tween.to(_primaryText.getCache(), FontTween.ALPHA, ANIMATION_DURATION).ease(TweenEquations.easeOutCubic).target(value))
                .push(Tween.to(_secondaryText.getCache(), FontTween.ALPHA, ANIMATION_DURATION).ease(TweenEquations.easeOutCubic).target(value))
                .push(Tween.to(_tertiaryText.getCache(), FontTween.ALPHA, ANIMATION_DURATION).ease(TweenEquations.easeOutCubic).target(value))
                .push(Tween.to(_setupCodeText.getCache(), FontTween.ALPHA, ANIMATION_DURATION).ease(TweenEquations.easeOutCubic).target(value))
                .push(Tween.to(_phraseBoxSprite, SpriteTween.ALPHA, ANIMATION_DURATION).ease(TweenEquations.easeOutCubic).target(value))
                .end();

        if (callback != null) {
            timeline = timeline.setCallback(callback);
        }
        timeline.start(_manager);
    }

    /**
     * Fades the id line out, swaps its text while it is invisible, then fades it back in.
     */
    public void changeIdText(final String text) {
        fadeIdTo(0, new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> baseTween) {
                _idText.setText(text);
                fadeIdTo(1, null);
            }
        });
    }

    /**
     * The runnable must not be null; transitionState always passes one.
     */
    private void changeText(final Runnable runnable) {
        fadeTo(0, new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> baseTween) {
                runnable.run();
                fadeTo(1, null);
            }
        });
    }

    @Override
    public void onWifiSetup() {
        if (!_failedHotspot && _failedConnections == 0) {
            transitionState(SetupState.DISCOVERY);
        }
    }

    @Override
    public void onAPEnabled(String hotspotSSID) {
        // The SSID is shown whatever the state; the state moves to SETUP only if no connection has
        // failed yet.
        changeIdText(hotspotSSID);
        if (_failedConnections == 0) {
            transitionState(SetupState.SETUP);
        }
    }

    @Override
    public void onAPFailed() {
        _failedHotspot = true;
        transitionState(SetupState.AP_ERROR);
    }

    @Override
    public void onPhoneDetected() {
        transitionState(SetupState.DEVICE);
    }

    @Override
    public void onPhoneFailure() {
        transitionState(SetupState.DEVICE_FAILURE);
    }

    @Override
    public void onConnecting() {
        // The id line is not faded back in here; only changeIdText restores it.
        fadeIdTo(0, null);
        transitionState(SetupState.CONNECTING);
    }

    @Override
    public void onConnected() {
        // Set before the fade, so the phrase box stops being drawn at once.
        _wifiSetupMode = true;
        transitionState(SetupState.CONNECTED);
    }

    @Override
    public void onNoConnection(final String reason) {
        // The reason replaces the state's secondary text after setText. A failure while already in
        // NO_INTERNET leaves the earlier reason on screen.
        transitionState(SetupState.NO_INTERNET, new Runnable() {
            @Override
            public void run() {
                _secondaryText.setText(reason);
            }
        });
        // Counted at once, not when the fade finishes.
        _failedConnections++;
    }

    @Subscribe
    public void onScheduleLoaded(ScheduleLoadedEvent event) {
        // An empty app list shows EMPTY_SCHEDULE; any other schedule returns to BLANK.
        final SetupState newState = event.getSchedule().getApps().isEmpty() ? SetupState.EMPTY_SCHEDULE : SetupState.BLANK;
        if (newState != _state) {
            transitionState(newState);
        }
    }

    /**
     * One line or block of text, with its own font and cache, placed at a fixed y; an x below zero
     * means centred horizontally.
     */
    private static final class SetupText {
        private final BitmapFontCache _cache;
        private BitmapFont _font;
        private final int _size;
        private final float x;
        /**
         * Not final, so the outer class can restack secondary and tertiary; a new value applies on
         * the next setText.
         */
        private float y;
        private final boolean _multiLine;
        private String _text;

        private SetupText(IFontGenerator fontGenerator, FontType fontType, int size, boolean multiLine, float y) {
            this(fontGenerator, fontType, size, multiLine, y, -1);
        }

        private SetupText(IFontGenerator fontGenerator, FontType fontType, int size, boolean multiLine, float y, float x) {
            _size = size;
            this.x = x;
            this.y = y;
            // The font belongs to this object and is freed in dispose, after which the cache must
            // not be drawn.
            _font = fontGenerator.generateDefaultFont(size, fontType);
            _cache = new BitmapFontCache(_font);
            _cache.setColor(Color.WHITE);
            _multiLine = multiLine;
            // Sets up the cache for an empty string, so draw works before any text is given.
            setText("");
        }

        public void setText(String text) {
            _text = text;
            if (_multiLine) {
                // Wraps within the screen width and centres each line, ignoring x.
                _cache.setMultiLineText(text, 0, y, Gdx.graphics.getWidth(), BitmapFont.HAlignment.CENTER);
            } else {
                // Centred text starts at half the screen minus half its width. For example,
                // 400-pixel text on a 1920-wide screen starts at 760.
                float textX = x < 0 ? (Gdx.graphics.getWidth() / 2f - _cache.getFont().getBounds(text).width / 2)
                        : x;
                _cache.setText(text, textX, y);
            }
        }

        public String getText() {
            return _text;
        }

        public BitmapFontCache getCache() {
            return _cache;
        }

        public void dispose() {
            if (_font != null) {
                _font.dispose();
                // Cleared so a second dispose does nothing.
                _font = null;
            }
        }

        public void draw(Batch batch) {
            _cache.draw(batch);
        }

        public int size() {
            return _size;
        }
    }

}
