package com.torsara.player.hosting.view.util;

import com.badlogic.gdx.Gdx;

/**
 * Scale of the screen against the 1920x1080 design size (1080x1920 in portrait). The views
 * multiply their design sizes by SCALE.
 */
public final class ScreenTool {
    private static final float DESIGN_LONG_SIDE = 1920f;
    private static final float DESIGN_SHORT_SIDE = 1080f;

    /** Set by update(); 1 until then. */
    public static float SCALE = 1f;

    private ScreenTool() { }

    /**
     * Recomputes SCALE from the current Gdx.graphics size, so that the whole design fits.
     */
    public static void update() {
        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        final float longSide = Math.max(width, height);
        final float shortSide = Math.min(width, height);
        SCALE = Math.min(longSide / DESIGN_LONG_SIDE, shortSide / DESIGN_SHORT_SIDE);
    }
}
