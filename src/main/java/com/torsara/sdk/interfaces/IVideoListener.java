package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.video.VideoPlayback;

/**
 * Told when a video is ready to play and when it has ended.
 */
public interface IVideoListener {
    void onVideoPrepared(VideoPlayback videoPlayback);

    void onVideoComplete(VideoPlayback videoPlayback);
}
