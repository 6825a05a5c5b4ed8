/*
 * Groups the resolutions of an Instagram picture or video as read from JSON. Auto-detection is
 * off, so only the annotated field maps, and unknown keys are ignored.
 */
package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The resolutions of an Instagram picture or video.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramImages {
    /**
     * Only the standard resolution is mapped. Any other resolution key in the JSON falls under
     * ignoreUnknown and is dropped.
     */
    @JsonProperty("StandardResolution")
    private InstagramImage _standardResolution;

    public InstagramImage getStandardResolution() {
        return _standardResolution;
    }

    public void setStandardResolution(InstagramImage standardResolution) {
        _standardResolution = standardResolution;
    }
}
