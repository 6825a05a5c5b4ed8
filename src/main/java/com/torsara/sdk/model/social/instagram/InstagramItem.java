/*
 * Maps one Instagram post from JSON onto ImageItem. The caption, author, and the picture and video
 * resolutions deserialize into the sibling Instagram classes, and the rest are plain values under
 * the PascalCase keys given. The network is fixed to Instagram in the constructor rather than read
 * from the data.
 */
package com.torsara.sdk.model.social.instagram;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

public class InstagramItem extends ImageItem {
    @JsonProperty("PostType")
    private String _postType;
    @JsonProperty("Caption")
    private InstagramCaption _caption;
    @JsonProperty("User")
    private InstagramUser _user;
    @JsonProperty("Images")
    private InstagramImages _images;
    /**
     * Reuses InstagramImages, so a video's standard resolution arrives as an InstagramImage whose
     * url is the video's.
     */
    @JsonProperty("Videos")
    private InstagramImages _videos;
    /**
     * A primitive long, so when the key is absent it stays 0 rather than null.
     */
    @JsonProperty("CreatedTimeTicks")
    private long _createdTimeTicks;
    @JsonProperty("GeographyId")
    private String _geographyId;

    /**
     * The no-argument constructor lets Jackson create the object; it passes
     * SocialNetwork.Instagram up to ImageItem.
     */
    public InstagramItem() {
        super(SocialNetwork.Instagram);
    }

    /**
     * "image" or "video".
     */
    public String getPostType() {
        return _postType;
    }

    public void setPostType(String postType) {
        _postType = postType;
    }

    public InstagramCaption getCaption() {
        return _caption;
    }

    public void setCaption(InstagramCaption caption) {
        _caption = caption;
    }

    public InstagramUser getUser() {
        return _user;
    }

    public void setUser(InstagramUser user) {
        _user = user;
    }

    public InstagramImages getImages() {
        return _images;
    }

    public void setImages(InstagramImages images) {
        _images = images;
    }

    /**
     * The video resolutions of a video post, else null.
     */
    public InstagramImages getVideos() {
        return _videos;
    }

    public void setVideos(InstagramImages videos) {
        _videos = videos;
    }

    public long getCreatedTimeTicks() {
        return _createdTimeTicks;
    }

    public void setCreatedTimeTicks(long createdTimeTicks) {
        _createdTimeTicks = createdTimeTicks;
    }

    public String getGeographyId() {
        return _geographyId;
    }

    public void setGeographyId(String geographyId) {
        _geographyId = geographyId;
    }
}
