/*
 * A contract for things a list lays out and draws. The list sets their bounds or position, reads
 * back their size, calls draw with a SpriteBatch, and frees them through Disposable.
 */
package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

/**
 * Something a list can place and draw.
 */
public interface IDrawable extends Disposable {
    void draw(SpriteBatch batch);

    void setDimensions(Rectangle dimensions);

    void setPosition(Vector2 position);

    void setPosition(float x, float y);

    Vector2 getDrawableSize();
}
