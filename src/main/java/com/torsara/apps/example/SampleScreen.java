/*
 * Each render call loads the stored colour as the GL clear colour and clears the colour buffer, so
 * the whole frame shows it; every other lifecycle method is empty.
 */
package com.torsara.apps.example;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

/**
 * Screen that clears the window to one colour.
 */
public class SampleScreen implements Screen {
    /**
     * Kept by reference, so later changes to the passed Color show in the next frame.
     */
    private final Color _color;

    public SampleScreen(Color color) {
        _color = color;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(_color.r, _color.g, _color.b, _color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
