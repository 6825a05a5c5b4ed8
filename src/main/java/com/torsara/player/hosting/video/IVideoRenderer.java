package com.torsara.player.hosting.video;

/**
 * Draws the hosted apps' videos; driven by the game host's render loop.
 */
public interface IVideoRenderer {
    void initialize();

    void renderVideo();

    void stopAllVideo();

    void resize(int width, int height);

    void dispose();
}
