/*
 * Holds the author of a tweet as read from JSON: a display name and the profile image address over
 * HTTP and over HTTPS. Auto-detection is off, so only the annotated fields map, and unknown keys
 * are ignored.
 */
package com.torsara.sdk.model.social.twitter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The author of a tweet.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterUser {
    /**
     * Each of the three keys maps to its own field, and a missing key leaves that field null.
     */
    @JsonProperty("DisplayName")
    private String _displayName;
    /**
     * The HTTP and HTTPS profile images are separate fields. Neither getter falls back to the
     * other when its own value is null.
     */
    @JsonProperty("ProfileImageHttp")
    private String _profileImageHttp;
    @JsonProperty("ProfileImageHttps")
    private String _profileImageHttps;

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getProfileImageHttp() {
        return _profileImageHttp;
    }

    public void setProfileImageHttp(String profileImageHttp) {
        _profileImageHttp = profileImageHttp;
    }

    public String getProfileImageHttps() {
        return _profileImageHttps;
    }

    public void setProfileImageHttps(String profileImageHttps) {
        _profileImageHttps = profileImageHttps;
    }
}
