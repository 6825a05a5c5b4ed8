/*
 * Holds one picture attached to a tweet: the HTTPS address of the media, read from the JSON
 * "MediaUrlHttps" key. Auto-detection is off, so that annotated field is the only mapping, and
 * unknown keys are ignored.
 */
package com.torsara.sdk.model.social.twitter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A picture attached to a tweet.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterMedia {
    @JsonProperty("MediaUrlHttps")
    private String _mediaUrlHttps;

    public String getMediaUrlHttps() {
        return _mediaUrlHttps;
    }

    public void setMediaUrlHttps(String mediaUrlHttps) {
        _mediaUrlHttps = mediaUrlHttps;
    }
}
