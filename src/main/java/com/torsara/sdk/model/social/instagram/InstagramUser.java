/*
 * Holds the author of an Instagram post as three strings read from JSON: user name, full name and
 * profile picture. Auto-detection is off, so only these annotated fields map. Unknown keys are
 * ignored, and a missing key leaves its field null.
 */
package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The author of an Instagram post.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramUser {
    @JsonProperty("UserName")
    private String _userName;
    @JsonProperty("FullName")
    private String _fullName;
    /**
     * Kept exactly as the JSON string; nothing here parses or checks it.
     */
    @JsonProperty("ProfilePicture")
    private String _profilePicture;

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getFullName() {
        return _fullName;
    }

    public void setFullName(String fullName) {
        _fullName = fullName;
    }

    public String getProfilePicture() {
        return _profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        _profilePicture = profilePicture;
    }
}
