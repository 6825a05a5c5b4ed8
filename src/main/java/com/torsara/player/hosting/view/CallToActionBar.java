/*
 * Draws a translucent bar along the top of the screen with an optional icon and a one-line
 * message, and animates them with a shared TweenManager. setup must run before the other methods:
 * it stores the resolver, tween manager, font generator and batch, then calls update to build the
 * font, the bar texture and the icon sprites, all scaled by ScreenTool.SCALE. showCallToAction and
 * hideCallToAction slide the bar in and out. While either slide runs, _waitForCTA blocks animate
 * until the shared completion callback clears it. animate places the icon and text one bar height
 * above their spots in the bar, then either slides them down and back or snaps them down. resize
 * rebuilds everything at the new size.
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
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.player.hosting.view.util.Icon;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class to animate the presence of the Call to Action bar.
 */
@Singleton
public class CallToActionBar
{
    /**
     * One full turn of the loading icon, made over ROTATE_DURATION.
     */
    private static final float ICON_ROTATION_ANGLE = -360;

    private static final float DISPLAY_DELAY = 4.5f;
    private static final float TRANSITION_DURATION = .5f;
    private static final float ROTATE_DURATION = 6;
    /**
     * Works out to 1.5, three times the icon and text slide.
     */
    private static final float HIDE_SHOW_DURATION = TRANSITION_DURATION * 3;
    /**
     * Unscaled height of 184. update rounds it times SCALE into _barHeight; for example, SCALE 0.5
     * gives 92.
     */
    private static final float BAR_HEIGHT = 92 * 2;
    private static final float FONT_SIZE = 74;
    /**
     * Alpha of the black fill, so whatever is behind the bar shows through.
     */
    private static final float BAR_ALPHA = 0.4f;
    /**
     * Unscaled gap of 36 between the icon's right edge and the text.
     */
    private static final float ICON_TEXT_BUFFER = 18 * 2;

    private int _barHeight;
    private int _fontSize;

    private Map<Icon, Sprite> _icons;

    private TweenManager _manager;
    private SpriteBatch _batch;
    private IFontGenerator _fontGenerator;
    private FileHandleResolver _assetResolver;
    private BitmapFont _font;
    private Camera _camera;

    /**
     * Shared by the show and hide slides. It clears _waitForCTA, and after a hide it also stops
     * drawing.
     */
    private TweenCallback _ctabarComplete;

    private Texture _callToActionTexture;
    private Sprite _callToActionSprite;
    private Sprite _barIcon;
    /**
     * The icon's rest position one bar height above its spot in the bar. The hide slide and the
     * slide-back both return it here.
     */
    private float _iconX, _iconY;
    private BitmapFontCache _text;
    private String _message;
    private boolean _showCallToAction;
    private boolean _hideCTA;
    private boolean _waitForCTA;

    @Inject
    public CallToActionBar()
    { }

    public void setup(final FileHandleResolver assetResolver, final TweenManager tweenManager, final IFontGenerator fontGenerator, final SpriteBatch batch)
    {
        _manager = tweenManager;
        _batch = batch;
        _fontGenerator = fontGenerator;
        _assetResolver = assetResolver;

        _icons = new HashMap<Icon, Sprite>();

        // Starts as shown, so showCallToAction does nothing until hideCallToAction has run.
        _showCallToAction = true;
        _waitForCTA = false;
        _hideCTA = false;

        _ctabarComplete = new TweenCallback()
        {
            @Override
            public void onEvent(final int type, final BaseTween<?> source)
            {
                _waitForCTA = false;

                if (_hideCTA)
                {
                    _showCallToAction = false;
                }
            }
        };

        // _icons must be created before this call, because update calls disposeAll, which iterates
        // over it.
        update();
    }

    public void render()
    {
        // _batch is null until setup, so render draws nothing before then.
        if (_showCallToAction && _batch != null)
        {
            if (_callToActionSprite != null)
            {
                _callToActionSprite.draw(_batch);
            }

            if (_barIcon != null)
            {
                _barIcon.draw(_batch);
            }

            if (_text != null)
            {
                _text.draw(_batch);
            }
        }
    }

    /**
     * Shows the Call to Action bar
     */
    public void showCallToAction()
    {
        if (!_showCallToAction)
        {
            _waitForCTA = true;
            _hideCTA = false;
            // Stops any running icon or text tweens and parks those objects before the bar comes
            // back.
            resetAnimation();
            _showCallToAction = true;
            // The bar slides from y equal to the screen height (where a hide leaves it) down to
            // its resting y of screen height minus bar height.
            Tween.to(_callToActionSprite, SpriteTween.POSITION_XY, HIDE_SHOW_DURATION)
                 .target(0, Gdx.graphics.getHeight() - _callToActionSprite.getHeight()).ease(TweenEquations.easeNone)
                 .setCallback(_ctabarComplete).setCallbackTriggers(TweenCallback.COMPLETE).start(_manager);
        }
    }

    /**
     * Hides the Call to Action bar
     */
    public void hideCallToAction()
    {
        if (_showCallToAction)
        {
            _waitForCTA = true;
            // Makes the shared callback turn _showCallToAction off, so drawing goes on until the
            // slide-out ends.
            _hideCTA = true;
            // A show slide still running must not complete into the shared callback.
            _manager.killTarget(_callToActionSprite);

            if (_barIcon != null)
            {
                // The icon goes back to its rest position above the screen, and the text offset
                // goes back to 0 below.
                Tween.to(_barIcon, SpriteTween.POSITION_XY, HIDE_SHOW_DURATION).target(_iconX, _iconY)
                     .ease(TweenEquations.easeNone).start(_manager);
            }

            if (_text != null)
            {
                Tween.to(_text, FontTween.POSITION_XY, HIDE_SHOW_DURATION).target(0, 0)
                     .ease(TweenEquations.easeNone).start(_manager);
            }

            Tween.to(_callToActionSprite, SpriteTween.POSITION_XY, HIDE_SHOW_DURATION)
                 .target(0, Gdx.graphics.getHeight()).ease(TweenEquations.easeNone).setCallback(_ctabarComplete)
                 .setCallbackTriggers(TweenCallback.COMPLETE).start(_manager);
        }
    }

    /**
     * Clears the animation message
     */
    public void clearMessage()
    {
        // Only the field is cleared. The font cache keeps the text it was last given.
        _message = null;
    }

    /**
     * Shows the message, optionally with the icon of the social network,
     *      or a rotating loading icon if no social network is given
     * @param socialNetwork
     *          the social network whose logo is displayed, or null for the loading icon
     * @param message
     *          the message to display; nothing is shown if null
     * @param useIcon
     *          Flag if an icon should be shown
     * @param useSlide
     *          Flag if the icon and message animation should be 
     *          slide on or static
     */
    public void animate(final SocialNetwork socialNetwork, final String message, final boolean useIcon, final boolean useSlide)
    {
        // Ignored while the bar is hidden or one of its slides is still running.
        if (!_showCallToAction || _waitForCTA)
        {
            return;
        }

        // This runs before the null check, so a null message still stops the running icon and text
        // tweens.
        resetAnimation();

        if (message == null)
        {
            return;
        }
        // Set before initializeBarIcon, which measures the message to place the icon.
        _message = message;

        if (useIcon)
        {
            initializeBarIcon(socialNetwork);
        }
        else
        {
            _barIcon = null;
        }

        // Create the stringCache complete with the message
        initializeMessage();

        // The slide moves the items down into the bar, holds them, and moves them back; the static
        // path leaves them in the bar.
        if (useSlide)
        {
            slideAnimation();
        }
        else
        {
            staticAnimation();
        }
    }

    public void resize(final float width, final float height, final SpriteBatch batch)
    {
        // The camera is centred so that world units map to pixels, with (0, 0) at the bottom left.
        _camera = new OrthographicCamera(width, height);
        _camera.position.set(width / 2, height / 2, 0);
        _camera.update();
        batch.setProjectionMatrix(_camera.combined);

        update();
        // Replays an empty, iconless message so the rebuilt text cache sits at its in-bar offset.
        // The early guard in animate skips this while the bar is hidden or sliding.
        this.animate(null, "", false, false);
    }

    public void disposeAll()
    {
        // Dispose the loaded content before loading it in again
        if (_callToActionTexture != null)
        {
            _callToActionTexture.dispose();
        }

        // _icons must exist, so this throws if called before setup.
        for (final Sprite icon : _icons.values())
        {
            if (icon != null && icon.getTexture() != null)
            {
                icon.getTexture().dispose();
            }
        }

        if (_barIcon != null)
        {
            _barIcon.getTexture().dispose();
            // The next animate picks a sprite from the rebuilt icons.
            _barIcon = null;
        }

        if (_text != null)
        {
            // The cache's font is the one update generated into _font.
            _text.getFont().dispose();
        }
    }

    private void update()
    {
        _barHeight = Math.round(BAR_HEIGHT * ScreenTool.SCALE);
        // Example: FONT_SIZE 74 at SCALE 1.5 rounds to 111.
        _fontSize = Math.round(FONT_SIZE * ScreenTool.SCALE);

        // Frees the old textures and font before new ones replace them.
        disposeAll();

        // Generate the font
        _font = _fontGenerator.generateDefaultFont(_fontSize, FontType.NORMAL);
        _text = new BitmapFontCache(_font);
        // Starts the cache empty so later bounds and position calls have text to work on.
        _text.setText("", 0, 0);

        // Load pixmap for shading in Call to Action area 
        final Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(), _barHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, BAR_ALPHA);
        pixmap.fill();
        _callToActionTexture = new Texture(pixmap);
        _callToActionSprite = new Sprite(_callToActionTexture);
        // With the y-up camera, this puts the bar flush with the top edge.
        _callToActionSprite.setPosition(0, Gdx.graphics.getHeight() - _barHeight);
        // The texture has its own copy of the pixels, so the pixmap can be freed.
        pixmap.dispose();

        // Load icons
        for (final Icon icon : Icon.values())
        {
            final Texture texture = new Texture(_assetResolver.resolve(icon.getFileName()));
            // Set the filtering of the icon
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            final Sprite sprite = new Sprite(texture);
            sprite.setSize(icon.getHSize() * ScreenTool.SCALE, icon.getVSize() * ScreenTool.SCALE);
            // Replaces the sprite left from an earlier update under the same key.
            _icons.put(icon, sprite);
        }

        // The rotation origin uses half the scaled vertical size for both axes, which is the
        // centre when the icon is square.
        _icons.get(Icon.Loading).setOrigin((Icon.Loading.getVSize() * ScreenTool.SCALE) / 2,
                                           (Icon.Loading.getVSize() * ScreenTool.SCALE) / 2);
    }

    private void initializeBarIcon(final SocialNetwork socialNetwork)
    {
        // If the social network is defined then use its icon, otherwise use the loading icon
        if (socialNetwork != null)
        {
            // A network with no case leaves _barIcon as it was.
            switch (socialNetwork)
            {
                case Twitter:
                    _barIcon = _icons.get(Icon.Twitter);
                    break;
                case Instagram:
                    _barIcon = _icons.get(Icon.Instagram);
                    break;
                case Foursquare:
                    _barIcon = _icons.get(Icon.Foursquare);
                    break;
                case Yelp:
                    _barIcon = _icons.get(Icon.Yelp);
                    break;
                case Facebook:
                    _barIcon = _icons.get(Icon.Facebook);
                    break;
                default:
                    break;
            }
        }
        else
        {
            _barIcon = _icons.get(Icon.Loading);
            // Rotation restarts from 0 each time, and the tween turns the icon once over 6.
            _barIcon.setRotation(0);
            Tween.to(_barIcon, SpriteTween.ROTATION, ROTATE_DURATION).target(ICON_ROTATION_ANGLE).start(_manager);
        }

        if (_barIcon == null)
        {
            return;
        }

        // If there is a text message, then make room for it, 
        //      else the icon is by itself and centered
        if (_message != null)
        {
            float messageWidth = _font.getBounds(_message).width;

            // Centres the icon and the text as one group. Example at SCALE 1: width 1000, icon
            // 100, message 300 gives 500 + (-100 - 118) = 282, and initializeMessage puts the text
            // at 418. The halving of the screen width uses int division.
            _iconX = (Gdx.graphics.getWidth() / 2) + (((_barIcon.getWidth() - messageWidth) / 2) - (_barIcon.getWidth() + (ICON_TEXT_BUFFER * ScreenTool.SCALE) / 2));
        }
        else
        {
            _iconX = (Gdx.graphics.getWidth() / 2) - (_barIcon.getWidth() / 2);
        }

        // One bar height above the icon's centred spot in the bar. Example: height 800, bar 184,
        // icon 100 gives 800 - 92 - 50 + 184 = 842; the slide target is 658.
        _iconY = Gdx.graphics.getHeight() - (_callToActionSprite.getHeight() / 2) - (_barIcon.getHeight() / 2)
                + _callToActionSprite.getHeight();
        _barIcon.setPosition(_iconX, _iconY);
    }

    private void initializeMessage()
    {
        // Like the icon, the text starts one bar height above the bar's vertical centre.
        final float textY = Gdx.graphics.getHeight() - (_barHeight / 2) + (_text.getBounds().height / 2) + _barHeight;

        // If there is an icon to position next to the text, then make room for it, 
        //      else the text is by itself and centered
        float x = 0;
        // animate must set or clear _barIcon before this runs, because this check decides the
        // layout.
        if (_barIcon != null)
        {
            final float messageWidth = _font.getBounds(_message).width;
            final float width = ((messageWidth + _barIcon.getWidth() + (ICON_TEXT_BUFFER * ScreenTool.SCALE)) / 2);

            // Same example: 500 - 218 + 136 = 418, so the text starts 36 past the icon's right
            // edge at 382.
            x = (Gdx.graphics.getWidth() / 2) - width + (_barIcon.getWidth() + (ICON_TEXT_BUFFER * ScreenTool.SCALE));
        }
        else
        {
            x = (Gdx.graphics.getWidth() / 2) - (_font.getBounds(_message).width / 2);
        }

        _text.setText(_message, x, textY);
    }

    private void slideAnimation()
    {
        // Tween the text and icon slide into view and back. The hold is a pause in a Timeline, not
        // the engine's repeat delay, whose end can step back and forth forever.
        if (_barIcon != null)
        {
            // The icon moves down one bar height, holds, and returns to the position it had when
            // this timeline was built. That takes 0.5 + 4.5 + 0.5 = 5.5 in all.
            Timeline.createSequence()
                 .push(Tween.to(_barIcon, SpriteTween.POSITION_XY, TRANSITION_DURATION)
                            .target(_iconX, _iconY - _callToActionSprite.getHeight()).ease(TweenEquations.easeNone))
                 .pushPause(DISPLAY_DELAY)
                 .push(Tween.to(_barIcon, SpriteTween.POSITION_XY, TRANSITION_DURATION)
                            .target(_barIcon.getX(), _barIcon.getY()).ease(TweenEquations.easeNone))
                 .start(_manager);
        }
        if (_text != null)
        {
            // The text cache offset goes from its current value to -_barHeight and back to the
            // offset it had when this timeline was built.
            Timeline.createSequence()
                 .push(Tween.to(_text, FontTween.POSITION_XY, TRANSITION_DURATION).target(0, -_barHeight).ease(TweenEquations.easeNone))
                 .pushPause(DISPLAY_DELAY)
                 .push(Tween.to(_text, FontTween.POSITION_XY, TRANSITION_DURATION)
                            .target(_text.getX(), _text.getY()).ease(TweenEquations.easeNone))
                 .start(_manager);
        }
    }

    private void staticAnimation()
    {
        if (_barIcon != null)
        {
            _barIcon.setPosition(_iconX, _iconY - _barHeight);
        }
        if (_text != null)
        {
            // This offset shifts the whole cache, so the text lands at its in-bar spot.
            _text.setPosition(0, -_barHeight);
        }
    }

    private void resetAnimation()
    {
        // Only objects with live tweens are touched. They are parked at y equal to the screen
        // height; for the text this is the cache offset.
        if (_barIcon != null && _manager.containsTarget(_barIcon))
        {
            _manager.killTarget(_barIcon);
            _barIcon.setPosition(0, Gdx.graphics.getHeight());
        }

        if (_text != null && _manager.containsTarget(_text))
        {
            _manager.killTarget(_text);
            _text.setPosition(0, Gdx.graphics.getHeight());
        }
    }
}
