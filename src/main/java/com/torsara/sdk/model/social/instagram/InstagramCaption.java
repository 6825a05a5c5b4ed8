/*
 * Holds the caption text of an Instagram post read from JSON. Jackson auto-detection is off, so
 * only the field marked @JsonProperty maps, to the "Text" key. Any other key is skipped, and a
 * missing key leaves the text null.
 */
package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The caption of an Instagram post.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramCaption {
    @JsonProperty("Text")
    private String _text;

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }
}
