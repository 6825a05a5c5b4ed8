/*
 * Checks that NotificationBar's stop timer task, when it runs off the render thread, hands its
 * tween work to Gdx.app.postRunnable instead of changing the TweenManager itself. The Gdx.app
 * proxy collects posted runnables, and the test runs them to play the render thread. Reflection
 * fills the fields setup() would set, using a glyph-less font and untextured sprites.
 */
package com.torsara.player.hosting.view;

import static org.junit.Assert.assertEquals;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;
import com.torsara.testutil.TestGdx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class NotificationBarTest {

    /**
     * Gives reflective access to a private NotificationBar field by its exact declared name.
     */
    private static Field field(String name) throws Exception {
        Field field = NotificationBar.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The bar as setup() leaves it, with a glyph-less font and untextured sprites; posted
     * runnables wait for the test, which plays the render thread.
     */
    @Test(timeout = 10000)
    public void stopTimerLeavesTheBarToTheRenderThread() throws Exception {
        final List<Runnable> posted = new ArrayList<>();
        // postRunnable only records the runnable; every call returns its type's default value.
        Gdx.app = TestGdx.proxy(Application.class, (proxy, method, args) -> {
            if (method.getName().equals("postRunnable")) {
                posted.add((Runnable) args[0]);
            }
            return TestGdx.defaultValue(method.getReturnType());
        });
        Gdx.graphics = TestGdx.proxy(Graphics.class, (proxy, method, args) ->
                method.getName().equals("getWidth") ? 1920 : method.getName().equals("getHeight") ? 1080
                        : TestGdx.defaultValue(method.getReturnType()));
        Tween.registerAccessor(Sprite.class, new SpriteTween());
        Tween.registerAccessor(BitmapFontCache.class, new FontTween());

        TweenManager manager = new TweenManager();
        BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false);
        Sprite sprite = new Sprite();
        sprite.setSize(1920, 184);
        NotificationBar bar = new NotificationBar(null);
        field("_tweenManager").set(bar, manager);
        // The notification queue holds at most 5 entries.
        field("_notifications").set(bar, new LinkedBlockingQueue<Note>(5));
        field("_currentFont").set(bar, font);
        field("_notificationText").set(bar, new BitmapFontCache(font));
        field("_notificationSprite").set(bar, sprite);
        field("_overlaySprite").set(bar, new Sprite());

        bar.showNotification(null, "first");
        bar.showNotification(null, "second");
        TimerTask stop = (TimerTask) field("_currentTask").get(bar);
        // Cancelling keeps the real Timer from firing the task, so only the test's own run() call
        // below executes it; the tween count is taken as the baseline.
        stop.cancel();
        int tweens = manager.size();

        // The stop fires on the timer thread while the render thread owns the tweens.
        stop.run();
        // The manager is untouched and exactly one runnable is posted, so all tween work is
        // deferred to the render thread.
        assertEquals(tweens, manager.size());
        assertEquals(1, posted.size());

        posted.get(0).run();
        // Running the posted runnable adds exactly one tween.
        assertEquals(tweens + 1, manager.size());
        ((TimerTask) field("_currentTask").get(bar)).cancel();
    }
}
