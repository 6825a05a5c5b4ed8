/*
 * Models a Facebook post by adding a message, picture URL, post type, like count and author to the
 * image fields of ImageItem. The no-argument constructor fixes the network to Facebook and gives
 * Jackson a way to create the item. Each field binds to its PascalCase key through @JsonProperty.
 */
package com.torsara.sdk.model.social.facebook;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookItem extends ImageItem {
    @JsonProperty("Message")
    private String _message;
    /**
     * Holds a remote URL; the path of the downloaded copy lives in the inherited ImageLocalPath
     * field.
     */
    @JsonProperty("Picture")
    private String _picture;
    @JsonProperty("PostType")
    private String _postType;
    /**
     * Stays 0 when the JSON has no LikeCount.
     */
    @JsonProperty("LikeCount")
    private int _likeCount;
    @JsonProperty("User")
    private FacebookUser _user;

    public FacebookItem() {
        super(SocialNetwork.Facebook);
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    /**
     * The URL of the post's picture, if any.
     */
    public String getPicture() {
        return _picture;
    }

    public void setPicture(String picture) {
        _picture = picture;
    }

    public String getPostType() {
        return _postType;
    }

    public void setPostType(String postType) {
        _postType = postType;
    }

    public int getLikeCount() {
        return _likeCount;
    }

    public void setLikeCount(int likeCount) {
        _likeCount = likeCount;
    }

    public FacebookUser getUser() {
        return _user;
    }

    public void setUser(FacebookUser user) {
        _user = user;
    }
}
