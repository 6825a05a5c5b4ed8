package com.torsara.sdk.model.social;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A social item that carries a picture (or video), downloaded to a local file.
 */
public abstract class ImageItem extends SocialItem {
    @JsonProperty("ImageLocalPath")
    private String _imageLocalPath;

    protected ImageItem(SocialNetwork socialNetwork) {
        super(socialNetwork);
    }

    public String getImageLocalPath() {
        return _imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        _imageLocalPath = imageLocalPath;
    }
}
