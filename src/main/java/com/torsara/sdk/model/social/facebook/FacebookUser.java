/*
 * Models the author of a Facebook post as three strings, bound only through their @JsonProperty
 * fields because auto-detection of fields and accessors is off. Keys other than Username, Name and
 * ProfileImageHttps are ignored, and a missing key leaves its field null.
 */
package com.torsara.sdk.model.social.facebook;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The author of a Facebook post.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookUser {
    @JsonProperty("Username")
    private String _username;
    @JsonProperty("Name")
    private String _name;
    /**
     * Kept as the URL text given in the JSON; nothing here downloads or checks it.
     */
    @JsonProperty("ProfileImageHttps")
    private String _profileImageHttps;

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getProfileImageHttps() {
        return _profileImageHttps;
    }

    public void setProfileImageHttps(String profileImageHttps) {
        _profileImageHttps = profileImageHttps;
    }
}
