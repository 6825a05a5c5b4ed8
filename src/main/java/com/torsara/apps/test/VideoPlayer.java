/*
 * IVideoPlayer that shows nothing: the set, playback and listener methods have empty bodies, so
 * listeners are never stored or called, and it never reports a video as complete.
 */
package com.torsara.apps.test;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

public class VideoPlayer implements IVideoPlayer {

    @Override
    public void setVideo(VideoPlayback videoPlayback, float x, float y, float width, float height) {
    }

    @Override
    public void startPlayback(VideoPlayback videoPlayback, int roundNumber) {
    }

    @Override
    public void stopPlayback(VideoPlayback videoPlayback) {
    }

    @Override
    public boolean isVideoComplete() {
        return false;
    }

    @Override
    public Texture getFirstTexture() {
        // Both texture getters return null, so a caller that draws a frame from this player must
        // allow for null.
        return null;
    }

    @Override
    public Texture getCurrentTexture() {
        return null;
    }

    @Override
    public int getVideoDuration() {
        return 15;
    }

    @Override
    public void addVideoListener(IVideoListener videoCompleteListener) {
    }

    @Override
    public void removeVideoListener(IVideoListener videoCompleteListener) {
    }
}
