/*
 * Holds the author of a Yelp review as read from JSON: a name and a profile image address.
 * Auto-detection is off, so only the two annotated fields map. Unknown keys are ignored, and a
 * missing key leaves null.
 */
package com.torsara.sdk.model.social.yelp;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The author of a Yelp review.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class YelpUser {
    @JsonProperty("Name")
    private String _name;
    @JsonProperty("ProfileImageUrl")
    private String _profileImageUrl;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getProfileImageUrl() {
        return _profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        _profileImageUrl = profileImageUrl;
    }
}
