package com.torsara.sdk.view.Tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

/**
 * Tween accessor for text in a BitmapFontCache: the position offset of the laid out text, and its
 * alpha.
 */
public class FontTween implements TweenAccessor<BitmapFontCache> {
    /** Offset of the cached text, as set with BitmapFontCache.setPosition. */
    public static final int POSITION_XY = 1;
    /** Alpha of the text. */
    public static final int ALPHA = 6;

    @Override
    public int getValues(BitmapFontCache target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case ALPHA:
                returnValues[0] = target.getColor().a;
                return 1;
            default:
                throw new IllegalArgumentException("Unknown font tween type " + tweenType);
        }
    }

    @Override
    public void setValues(BitmapFontCache target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_XY:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case ALPHA:
                final float alpha = Math.max(0, Math.min(1, newValues[0]));
                // The cache colour is kept in step, so text set later gets the same alpha.
                final Color color = target.getColor();
                target.setColor(color.r, color.g, color.b, alpha);
                target.setAlphas(alpha);
                break;
            default:
                throw new IllegalArgumentException("Unknown font tween type " + tweenType);
        }
    }
}
