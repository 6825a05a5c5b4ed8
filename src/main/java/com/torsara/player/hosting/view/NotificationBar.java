/*
 * Shows a bar that slides down from the top edge of the screen with a name line and a message for
 * a social item, then slides back out. setup must run first: it stores the tween manager and font
 * generator, creates a five-slot queue and builds the screen-sized textures, sprites and font
 * through update, which resize repeats. showNotification either displays a request at once through
 * setupNotification or queues it while a bar is shown. animateNotification starts the tween
 * timeline and schedules a StopRender task on a shared Timer, which later clears _render on the
 * render thread and drains the queue. render draws the three layers only while _render is set.
 */
package com.torsara.player.hosting.view;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;

import java.util.Queue;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

//-----------------------------------------------------------------------------------------------
@Singleton
public class NotificationBar
{
    // Private constants
    private static final float NOTIFICATION_DURATION = 6.0f;
    /**
     * NOTIFICATION_HEIGHT and FONT_SIZE are base sizes multiplied by ScreenTool.SCALE in update;
     * the scaled FONT_SIZE also sets the text margins.
     */
    private static final float NOTIFICATION_HEIGHT = 184.0f;
    private static final float FONT_SIZE = 50.0f;

    private final ILocalizer _localizer;

    // Private variables
    private TweenManager _tweenManager;
    private IFontGenerator _fontGenerator;
    private Texture _notificationTexture;
    private Texture _overlayTexture;
    private Sprite _notificationSprite;
    private Sprite _overlaySprite;
    /**
     * Holds requests that arrive while a bar is shown; it is created in setup with capacity 5, and
     * offer drops a request when all five slots are taken.
     */
    private Queue<Note> _notifications;

    private BitmapFont _currentFont;
    private BitmapFontCache _notificationText;

    /**
     * True from animateNotification until StopRender or resize clears it; it gates drawing in
     * render and makes showNotification queue a request instead of replacing the shown bar.
     */
    private boolean _render;
    /**
     * Text origin and wrap width, recomputed by update from the current screen size.
     */
    private float _textX, _textY;
    private float _bound;

    /**
     * Static, so the timer thread and both locks are shared by every instance; _lock guards
     * _currentTask, while _notificationLock guards the show-or-queue decision.
     */
    private static final Timer _timer = new Timer();
    private static final Object _lock = new Object();
    private static final Object _notificationLock = new Object();
    private TimerTask _currentTask;


    //-----------------------------------------------------------------------------------------------
    @Inject
    public NotificationBar(ILocalizer localizer)
    {
        _localizer = localizer;
    }


    //-----------------------------------------------------------------------------------------------
    public void setup(TweenManager manager, IFontGenerator fontGenerator)
    {
        _tweenManager = manager;
        _fontGenerator = fontGenerator;
        _notifications = new LinkedBlockingQueue<>(5);

        // update calls the font generator, so it must come after the assignments above; it also
        // builds every sprite that render and setupNotification use.
        update();
    }


    //-----------------------------------------------------------------------------------------------
    public void render(SpriteBatch batch)
    {
        if (_render) {
            // Drawn back to front: bar, then text, then overlay, so while the overlay is opaque it
            // covers the text beneath it.
            _notificationSprite.draw(batch);
            _notificationText.draw(batch);
            _overlaySprite.draw(batch);
        }
    }


    //-----------------------------------------------------------------------------------------------
    public void showNotification(SocialItem item, String text)
    {
        synchronized (_notificationLock) {
            if (_render) {
                _notifications.offer(new Note(item, text));
            }
            else {
                setupNotification(item, text);
            }
        }
    }


    //-----------------------------------------------------------------------------------------------
    public void setupNotification(SocialItem item, String text)
    {
        // Create the notification sprite and animate it
        _tweenManager.killTarget(_overlaySprite);
        // Stopping any running tweens on all three targets lets the new notification reuse them
        // without an older timeline still moving them.
        _tweenManager.killTarget(_notificationSprite);
        _tweenManager.killTarget(_notificationText);

        String notification = "";

        // Pull out the name out of the social item
        String name = getName(item);

        // Just in case text was passed it stomp the message
        String message = text != null ? text : getMessage(item);

        // When neither text nor the item yields a message, nothing is shown and _render keeps its
        // value; the tweens stopped above stay stopped.
        if (message == null) { return; }

        // Without a name the message may take two lines
        if ("".equals(name)) {
            // wrapOnce breaks at most once and trims the second line with "...", so the bar never
            // gets more than two lines of message.
            notification = wrapOnce(message);
        }
        else {
            // With a name, the first line is the name and the message is trimmed to a single line,
            // e.g. "@abc", a newline, then the shortened text.
            notification = String.format("%s\n%s", name, shortenText(message));
        }

        // The text is laid out one bar height above its resting place, matching the sprites placed
        // above the top edge below; the text tween then targets (0, -bar height).
        _notificationText.setWrappedText(notification, _textX, _textY + _notificationSprite.getHeight(), _bound);

        // Move the sprites out of sight
        _notificationSprite.setPosition(0, Gdx.graphics.getHeight());
        // These off-screen positions must be set before animateNotification, because its
        // slide-back tweens read getX/getY when the timeline is built and return the bar there.
        _overlaySprite.setPosition(0, Gdx.graphics.getHeight());

        animateNotification();
    }

    //-----------------------------------------------------------------------------------------------
    public void resize(float width, float height, SpriteBatch batch)
    {

        // Centering an orthographic camera of width by height at half its size puts (0,0) at the
        // bottom-left corner, so sprite positions are in pixels with y growing upwards.
        Camera camera = new OrthographicCamera(width, height);
        camera.position.set(width / 2.0f, height / 2.0f, 0.0f);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Rebuilds textures and sprites at the new size; the new sprites start above the top edge,
        // and the pending StopRender task is left scheduled, so it still runs later and may start
        // a queued note.
        update();

        //////On Resize stop rendering if resize happens while notification is happening////
        _render = false;
    }


    //-----------------------------------------------------------------------------------------------
    private void update()
    {
        // Need to move text according to new width and height
        _textX = FONT_SIZE * ScreenTool.SCALE;
        // Example with SCALE 1 on a 1920x1080 screen: _textX is 50, _textY is 1030 and _bound is
        // 1920 - 100 = 1820, leaving a 50-pixel margin on each side.
        _textY = Gdx.graphics.getHeight() - (FONT_SIZE * ScreenTool.SCALE);

        // Determine bounds for text (used to wrap around the width of the screen)
        _bound = (Gdx.graphics.getWidth() - (_textX * 2));

        // With SCALE 1 this gives a 184-pixel bar and a 50-pixel font; both are rounded to whole
        // pixels.
        int notificationHeight = Math.round(NOTIFICATION_HEIGHT * ScreenTool.SCALE);
        int fontSize = Math.round(FONT_SIZE * ScreenTool.SCALE);

        // Releases the previous textures and font before they are replaced; on the first call from
        // setup all three are null and nothing is released.
        dispose();

        // Create the notification background
        Pixmap notification = new Pixmap(Gdx.graphics.getWidth(), notificationHeight, Pixmap.Format.RGBA8888);
        notification.setColor(Color.valueOf("f15a24"));

        // Create the texture
        notification.fill();
        _notificationTexture = new Texture(notification);
        // Once the Texture is built from it, the Pixmap is no longer needed here and is released.
        notification.dispose();

        // Create the main sprite
        _notificationSprite = new Sprite(_notificationTexture);
        // Starts above the top edge, out of view until a notification slides it down.
        _notificationSprite.setPosition(0, Gdx.graphics.getHeight());

        // Create the overlay background
        Pixmap overlay = new Pixmap(Gdx.graphics.getWidth(), notificationHeight, Pixmap.Format.RGBA8888);
        overlay.setColor(Color.valueOf("F99A00"));

        // Create the texture
        overlay.fill();
        _overlayTexture = new Texture(overlay);
        overlay.dispose();

        // Create the overlay sprite - wraps the notification so we have a flash of overlay
        _overlaySprite = new Sprite(_overlayTexture);
        // Alpha 0 keeps the overlay invisible until animateNotification makes it opaque for the
        // flash.
        _overlaySprite.setColor(1, 1, 1, 0);
        _overlaySprite.setPosition(0, Gdx.graphics.getHeight());

        // Update the size of the font used for notification
        _currentFont = _fontGenerator.generateDefaultFont(fontSize, FontType.NORMAL);
        // The cache holds the laid-out text drawn in render; _currentFont also measures text in
        // wrapOnce and shortenText and is disposed on the next update.
        _notificationText = new BitmapFontCache(_currentFont);
    }

    private String getName(SocialItem item)
    {
        if (item == null) {
            return "";
        }

        String name = "";
        try {
            switch (item.getSocialNetwork()) {
                case Facebook: {
                    name = ((FacebookItem) item).getUser().getName();
                    break;
                }
                case Instagram: {
                    name = ((InstagramItem) item).getUser().getFullName();
                    break;
                }
                case Foursquare: {
                    name = ((FoursquareItem) item).getUserName();
                    break;
                }
                case Twitter: {
                    name = String.format("@%s", ((TwitterItem) item).getUser().getDisplayName());
                    break;
                }
            }
        }
        catch (Exception ignored) {}

        return name;
    }

    /**
     * Returns null when the item is null or any step throws, since the exception is swallowed; for
     * Foursquare the localized "FoursquareNotification" format string is filled with the user's
     * home city and the venue name.
     */
    private String getMessage(SocialItem item)
    {
        String message = null;
        try {
            switch (item.getSocialNetwork()) {
                case Facebook: {
                    message = ((FacebookItem) item).getMessage();
                    break;
                }
                case Instagram: {
                    message = ((InstagramItem) item).getCaption().getText();
                    break;
                }
                case Foursquare: {
                    FoursquareItem foursquareItem = (FoursquareItem) item;
                    message = String.format(_localizer.get("FoursquareNotification"), foursquareItem.getUser().getHomeCity(), foursquareItem.getFoursquareVenue().getVenueName());
                    break;
                }
                case Twitter: {
                    message = ((TwitterItem) item).getText();
                    break;
                }
            }
        }
        catch (Exception ignored) {}

        return message;
    }


    //-----------------------------------------------------------------------------------------------
    private void animateNotification()
    {
        // Set before the timeline starts, so from here on showNotification queues new requests.
        _render = true;
        _notificationText.setColors(1, 1, 1, 1);
        // In the timeline all four parts run in parallel: the overlay and bar slide in over 0.5 s,
        // the overlay then fades to alpha 0 over 0.3 s as a flash, and bar and text wait 6 s
        // before sliding back over 0.5 s, 7 s in total.
        _overlaySprite.setColor(1, 1, 1, 1);

        // Slide everything in, fade the overlay flash out, and slide back after NOTIFICATION_DURATION
        Timeline.createSequence()
            .beginParallel()
            .push(Tween.to(_overlaySprite, SpriteTween.POSITION_XY, .5f).target(0, Gdx.graphics.getHeight() - _overlaySprite.getHeight()))
            .push(Tween.to(_overlaySprite, SpriteTween.ALPHA, .3f).delay(.5f).target(0))

            .push(Timeline.createSequence().push(Tween.to(_notificationSprite, SpriteTween.POSITION_XY, .5f)
                    .setCallbackTriggers(TweenCallback.COMPLETE).target(0, Gdx.graphics.getHeight() - _notificationSprite.getHeight()))
                    .pushPause(NOTIFICATION_DURATION)
                    .push(Tween.to(_notificationSprite, SpriteTween.POSITION_XY, .5f).target(_notificationSprite.getX(), _notificationSprite.getY())))

            .push(Timeline.createSequence().push(Tween.to(_notificationText, FontTween.POSITION_XY, .5f).
                    target(0, -_notificationSprite.getHeight()))
                    .pushPause(NOTIFICATION_DURATION)
                    .push(Tween.to(_notificationText, FontTween.POSITION_XY, .5f).target(_notificationText.getX(), _notificationText.getY())))
            .end()
            .start(_tweenManager);


        // Render the notification for NOTIFICATION_DURATION + extra time
        startDelayedStop();
    }

    /**
     * Releases both textures and the font; the sprites and text cache still point at them, so
     * nothing should be drawn until update builds new ones.
     */
    public void dispose()
    {
        if (_notificationTexture != null) {
            _notificationTexture.dispose();
        }
        if (_overlayTexture != null) {
            _overlayTexture.dispose();
        }
        if (_currentFont != null) {
            _currentFont.dispose();
        }
    }

    /**
     * Runs on the timer thread and hands the stop to the render thread, which draws the bar and
     * updates its tweens. There it clears _render and then shows the next queued note that has a
     * message, which sets _render again.
     */
    private class StopRender extends TimerTask
    {
        @Override
        public void run()
        {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _render = false;
                    Note note;
                    while (!_render && (note = _notifications.poll()) != null) {
                        setupNotification(note.getSocialItem(), note.getText());
                    }
                }
            });
        }
    }
    /**
     * Only one stop is ever pending: an earlier task is cancelled first, so a new notification
     * restarts the full delay.
     */
    private void startDelayedStop()
    {
        synchronized (_lock) {
            cancelDelayedStop();

            // Math.round(6.0f + 1) = 7, so the stop fires after 7000 ms, as the 0.5 s slide-in, 6
            // s pause and 0.5 s slide-out end.
            int delay = Math.round(NOTIFICATION_DURATION + 1) * 1000; // our text animation duration plus 1 sec.
            _currentTask = new StopRender();
            _timer.schedule(_currentTask, delay);
        }
    }

    /**
     * Re-entering _lock from startDelayedStop is allowed since Java monitors are reentrant;
     * _currentTask is not cleared, and cancelling a task that already ran has no effect, while
     * purge removes cancelled tasks from the shared timer's queue.
     */
    private void cancelDelayedStop()
    {
        synchronized (_lock) {
            if (_currentTask != null) {
                _currentTask.cancel();
                _timer.purge();
            }
        }
    }

    /**
     * Returns str unchanged if it fits within _bound; otherwise it breaks once after the last word
     * that still fits and trims the rest with shortenText. For "hello world again", where adding
     * "again" overflows, the result is "hello world ", a newline, then "again". It needs
     * _currentFont, so update must have run.
     */
    public String wrapOnce(String str)
    {
        if (_currentFont.getBounds(str).width > _bound) {

            int breakPoint = 0;
            String currentLine = "";
            String nextWord = "";

            StringTokenizer tokenizer = new StringTokenizer(str, " ");
            while(tokenizer.hasMoreTokens()) {
                nextWord = tokenizer.nextToken();
                // A single word wider than the line is split mid-word: characters are added until
                // the next one would overflow, and the line breaks at that point.
                if (_currentFont.getBounds(nextWord).width > _bound) {
                    for (int i = 0; i < nextWord.length(); i++) {
                        if(_currentFont.getBounds(currentLine + nextWord.charAt(i)).width > _bound) {
                            breakPoint = currentLine.length();
                            return String.format("%s\n%s", str.substring(0, breakPoint),
                                    shortenText(str.substring(breakPoint, str.length())));
                        }
                        currentLine += nextWord.charAt(i);
                    }
                    nextWord = currentLine;
                }
                if (_currentFont.getBounds(currentLine + " " + nextWord).width < _bound) {
                    currentLine += nextWord;
                    currentLine += " ";
                }
                else {
                    breakPoint = currentLine.length();
                    return String.format("%s\n%s", str.substring(0, breakPoint), shortenText(str.substring(breakPoint, str.length())));
                }
            }
        }
        return str;
    }

    /**
     * Returns text unchanged if it fits; otherwise it keeps the longest prefix whose width plus
     * the width of "..." stays under _bound and appends "...". An empty string fits and comes back
     * as is.
     */
    private String shortenText(String text)
    {
        String currentLine = "";
        if (_currentFont.getBounds(text).width > _bound) {
            int i = 0;
            while (i < text.length() && _currentFont.getBounds(currentLine + text.charAt(i)).width + _currentFont.getBounds("...").width < _bound) {
                currentLine += text.charAt(i);
                i++;
            }
            currentLine += "...";
            return currentLine;
        }
        return text;
    }

}
