package com.torsara.sdk.model.video;

/**
 * A video to play: its file path relative to the external storage path.
 */
public class VideoPlayback {
    private String _localPath;

    public String getLocalPath() {
        return _localPath;
    }

    public void setLocalPath(String localPath) {
        _localPath = localPath;
    }
}
