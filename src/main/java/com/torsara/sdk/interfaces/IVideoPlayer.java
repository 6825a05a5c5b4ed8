package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.model.video.VideoPlayback;

/**
 * Plays a local video file in a region of the screen for a hosted app.
 */
public interface IVideoPlayer {
    void setVideo(VideoPlayback videoPlayback, float x, float y, float width, float height);

    void startPlayback(VideoPlayback videoPlayback, int duration);

    void stopPlayback(VideoPlayback videoPlayback);

    boolean isVideoComplete();

    Texture getFirstTexture();

    Texture getCurrentTexture();

    int getVideoDuration();

    void addVideoListener(IVideoListener listener);

    void removeVideoListener(IVideoListener listener);
}
