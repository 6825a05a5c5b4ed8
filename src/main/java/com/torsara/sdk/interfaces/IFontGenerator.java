package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Builds fonts for the player and hosted apps.
 */
public interface IFontGenerator {
    /**
     * Builds the default font at the given pixel size. The caller owns the font and disposes it.
     */
    BitmapFont generateDefaultFont(int size, FontType type);
}
