/*
 * IVideoRenderer whose every method is empty, letting TestBase build a GameHost that renders,
 * resizes and disposes no video.
 */
package com.torsara.apps.test;

import com.torsara.player.hosting.video.IVideoRenderer;

public class VideoRenderer implements IVideoRenderer {

    @Override
    public void renderVideo() {
    }

    @Override
    public void stopAllVideo() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void resize(int width, int height) {
    }
}
