/*
 * Lets the Universal Tween Engine read and write a Sprite's position, scale, alpha or rotation,
 * chosen by the tween type constant. The engine calls getValues to copy the current values into
 * its array, interpolates, then calls setValues with the new values. The two switches must list
 * the same types, because a code missing from either throws.
 */
package com.torsara.sdk.view.Tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Tween accessor for Sprites: position, scale, alpha and rotation.
 */
public class SpriteTween implements TweenAccessor<Sprite> {
    /** x and y of the bottom-left corner. */
    public static final int POSITION_XY = 1;
    /** Scale along x and y. */
    public static final int SCALE_XY = 2;
    /** Alpha of the sprite colour. */
    public static final int ALPHA = 4;
    /** Rotation in degrees. */
    public static final int ROTATION = 6;

    /**
     * The returned count tells the engine how many slots of returnValues are filled: 2 for
     * position and scale, 1 for alpha and rotation.
     */
    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case SCALE_XY:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case ALPHA:
                returnValues[0] = target.getColor().a;
                return 1;
            case ROTATION:
                returnValues[0] = target.getRotation();
                return 1;
            // An unknown type code fails at once instead of tweening nothing.
            default:
                throw new IllegalArgumentException("Unknown sprite tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_XY:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case SCALE_XY:
                target.setScale(newValues[0], newValues[1]);
                break;
            // Interpolated alpha can leave 0..1 with overshooting easings, so it is clamped first.
            // For example, 1.2 is written as 1 and -0.1 as 0.
            case ALPHA:
                target.setAlpha(Math.max(0, Math.min(1, newValues[0])));
                break;
            // Rotation is not wrapped, so a tween from 0 to 720 degrees turns the sprite twice.
            case ROTATION:
                target.setRotation(newValues[0]);
                break;
            default:
                throw new IllegalArgumentException("Unknown sprite tween type " + tweenType);
        }
    }
}
