/*
 * Maps one tweet from JSON onto ImageItem, with the network fixed to Twitter in the constructor.
 * It carries the text, the author, the attached media and the retweet count.
 */
package com.torsara.sdk.model.social.twitter;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TwitterItem extends ImageItem {
    @JsonProperty("Text")
    private String _text;
    @JsonProperty("User")
    private TwitterUser _user;
    /**
     * Null when the JSON has no Media key. Otherwise Jackson builds TwitterMedia elements from the
     * declared generic type.
     */
    @JsonProperty("Media")
    private List<TwitterMedia> _media;
    /**
     * A primitive int, so an absent key reads as 0.
     */
    @JsonProperty("RetweetedCount")
    private int _retweetedCount;

    /**
     * Jackson creates the item through this no-argument constructor.
     */
    public TwitterItem() {
        super(SocialNetwork.Twitter);
    }

    public String getText() {
        return _text;
    }

    /**
     * The text of the tweet; the same value as getText().
     */
    public String getTweetText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public TwitterUser getUser() {
        return _user;
    }

    public void setUser(TwitterUser user) {
        _user = user;
    }

    public List<TwitterMedia> getMedia() {
        return _media;
    }

    public void setMedia(List<TwitterMedia> media) {
        _media = media;
    }

    public int getRetweetedCount() {
        return _retweetedCount;
    }

    public void setRetweetedCount(int retweetedCount) {
        _retweetedCount = retweetedCount;
    }
}
