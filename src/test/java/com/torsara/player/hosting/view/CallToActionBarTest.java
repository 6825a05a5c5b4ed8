/*
 * Exercises CallToActionBar's tweens and disposal without loading native libraries. TestGdx
 * supplies a stub application and a 1920x1080 graphics proxy. Reflection fills the private fields
 * that setup() would set, and tween accessors let a TweenManager move sprites and font caches.
 * Each test then drives the manager by hand with chosen deltas, so positions can be checked at
 * exact moments.
 */
package com.torsara.player.hosting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torsara.player.hosting.view.util.Icon;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;
import com.torsara.testutil.TestGdx;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class CallToActionBarTest {

    /**
     * Reads a private CallToActionBar field by its exact declared name; a rename there makes this
     * throw NoSuchFieldException.
     */
    private static Object get(Object target, String name) throws Exception {
        Field field = CallToActionBar.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = CallToActionBar.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Before
    public void installGdx() {
        TestGdx.installApplication();
        // Only width and height answer with real sizes; every other Graphics call returns the
        // default value for its return type.
        Gdx.graphics = TestGdx.proxy(Graphics.class, (proxy, method, args) ->
                method.getName().equals("getWidth") ? 1920 : method.getName().equals("getHeight") ? 1080
                        : TestGdx.defaultValue(method.getReturnType()));
        // As GameHost registers them.
        Tween.registerAccessor(Sprite.class, new SpriteTween());
        Tween.registerAccessor(BitmapFontCache.class, new FontTween());
    }

    /**
     * The bar as setup() leaves it, with a glyph-less font and untextured sprites, since the
     * tests load no natives.
     */
    private static CallToActionBar prepare(TweenManager manager, BitmapFontCache text, Sprite icon) throws Exception {
        // The bar is 1920 by 184, matching the _barHeight of 184 set below, which is the slide
        // distance the assertions expect.
        Sprite bar = new Sprite();
        bar.setSize(1920, 184);
        icon.setSize(100, 100);
        Map<Icon, Sprite> icons = new HashMap<>();
        // The watched icon is the only entry in the icon map, under Icon.Twitter.
        icons.put(Icon.Twitter, icon);

        CallToActionBar callToAction = new CallToActionBar();
        set(callToAction, "_manager", manager);
        set(callToAction, "_font", text.getFont());
        set(callToAction, "_text", text);
        set(callToAction, "_callToActionSprite", bar);
        set(callToAction, "_icons", icons);
        set(callToAction, "_barHeight", 184);
        set(callToAction, "_showCallToAction", true);
        return callToAction;
    }

    private static BitmapFontCache glyphlessText() {
        // Empty font data and an empty region give a font that needs no texture or glyph files.
        return new BitmapFontCache(new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false));
    }

    @Test(timeout = 10000)
    public void slideHoldsAndReturnsWhenAFrameLandsOnTheEndOfTheHold() throws Exception {
        TweenManager manager = new TweenManager();
        BitmapFontCache text = glyphlessText();
        Sprite icon = new Sprite();
        CallToActionBar callToAction = prepare(manager, text, icon);

        callToAction.animate(SocialNetwork.Twitter, "#follow", true, true);
        // Start positions are captured before any update, so they are the resting positions the
        // bar must return to.
        float iconX = icon.getX(), iconY = icon.getY();

        // In after 0.5 s; then frames whose float sum is exactly the 4.5 s hold.
        manager.update(0.5f);
        // After the slide-in, both have moved by the bar height: the icon is 184 below its start
        // and the text is at y -184.
        assertEquals(iconY - 184, icon.getY(), 0.01f);
        assertEquals(-184, text.getY(), 0.01f);
        manager.update(4.483336926f);
        manager.update(0.016663073f);
        // Forty frames of 1/60 s add about 0.67 s after the hold, time for the return tween to
        // finish.
        for (int frame = 0; frame < 40; frame++) {
            manager.update(1 / 60f);
        }

        assertEquals(iconX, icon.getX(), 0.01f);
        assertEquals(iconY, icon.getY(), 0.01f);
        // The text's resting position is the origin.
        assertEquals(0, text.getX(), 0.01f);
        assertEquals(0, text.getY(), 0.01f);
    }

    /** resize() rebuilds the icons through disposeAll() while a hidden bar ignores the re-layout. */
    @Test(timeout = 10000)
    public void keepsNoDisposedIconForTheNextShow() throws Exception {
        // glGenTexture returns handle 1, so the texture starts with a non-zero handle; a deleted
        // libGDX texture has handle 0.
        Gdx.gl = TestGdx.proxy(GL20.class, (proxy, method, args) ->
                method.getName().equals("glGenTexture") ? 1 : TestGdx.defaultValue(method.getReturnType()));
        // The proxy data reports the Custom type, so the Texture can be built without pixel data.
        Texture texture = new Texture(TestGdx.proxy(TextureData.class, (proxy, method, args) ->
                method.getName().equals("getType") ? TextureData.TextureDataType.Custom
                        : TestGdx.defaultValue(method.getReturnType())));
        CallToActionBar callToAction = prepare(new TweenManager(), glyphlessText(), new Sprite(texture));
        callToAction.animate(SocialNetwork.Twitter, "#follow", true, false);

        callToAction.disposeAll();

        Sprite barIcon = (Sprite) get(callToAction, "_barIcon");
        // The bar icon must be either cleared or still backed by a texture whose handle is not 0,
        // that is, not a disposed one.
        assertTrue(barIcon == null || barIcon.getTexture().getTextureObjectHandle() != 0);
    }
}
