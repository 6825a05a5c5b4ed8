package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.model.html.WebPage;

/**
 * A web page rendered off screen into a texture that a hosted app draws. Views sort by their
 * page's order.
 */
@SuppressWarnings("rawtypes")
public interface IWebView extends Comparable {
    void loadPage(WebPage page) throws InvalidWebpageException;

    void draw(Batch batch, float x, float y);

    /** Uploads the view's current pixels into the texture. */
    void render(Texture texture);

    void resize(int width, int height);

    void show();

    void hide();

    void refresh();

    void dispose();
}
