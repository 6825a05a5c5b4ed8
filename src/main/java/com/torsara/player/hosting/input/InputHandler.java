/*
 * Changes the window size from the keyboard. Number keys and F pick a full-screen or preset
 * windowed size, and Escape restores the default. Each change is applied to the graphics system
 * and stored in the display settings. Only key presses are handled; every other input callback
 * returns false, so those events pass on.
 */
package com.torsara.player.hosting.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.torsara.player.DisplaySettings;

public class InputHandler implements InputProcessor {

    private static final int HD_WIDTH = 1920, HD_HEIGHT = 1080;
    private static final int SMALL_WIDTH = 960, SMALL_HEIGHT = 540;

    private final DisplaySettings _displaySettings;

    public InputHandler(DisplaySettings displaySettings) {
        _displaySettings = displaySettings;
    }

    @Override
    public boolean keyDown(int keycode) {
        // A zero width or height means no size was chosen, which is how unmapped keys leave the
        // display unchanged.
        int newWidth = 0, newHeight = 0;
        boolean fullScreen = false;
        switch (keycode) {
            case Keys.NUM_1: /* fallthrough */
            case Keys.F:
                // Keys 1 and F use the desktop's current resolution in full screen with the cursor
                // captured; every other key stays windowed.
                Graphics.DisplayMode displayMode = Gdx.graphics.getDesktopDisplayMode();

                newWidth = displayMode.width;
                newHeight = displayMode.height;
                fullScreen = true;
                break;
            case Keys.NUM_2:
                newWidth = SMALL_WIDTH;
                newHeight = SMALL_HEIGHT;
                break;
            case Keys.NUM_3:
                // Keys 3 and 5 swap width and height for portrait, for example 540 wide by 960
                // high.
                newWidth = SMALL_HEIGHT;
                newHeight = SMALL_WIDTH;
                break;
            case Keys.NUM_4:
                newWidth = HD_WIDTH;
                newHeight = HD_HEIGHT;
                break;
            case Keys.NUM_5:
                newWidth = HD_HEIGHT;
                newHeight = HD_WIDTH;
                break;
            case Keys.ESCAPE:
                // The default size is read as width at index 0 and height at index 1.
                int[] dimensions = _displaySettings.getDefaultDimensions();
                newWidth = dimensions[0];
                newHeight = dimensions[1];
                break;
        }

        if (newWidth != 0 && newHeight != 0) {
            Gdx.input.setCursorCatched(fullScreen);
            Gdx.graphics.setDisplayMode(newWidth, newHeight, fullScreen);

            _displaySettings.set(newWidth, newHeight, fullScreen);
        }

        // Returns true for every key press, unmapped ones included, so this processor consumes all
        // key-down events.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

}
