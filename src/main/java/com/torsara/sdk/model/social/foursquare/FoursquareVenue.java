/*
 * Holds the venue name of a Foursquare check-in, bound only under the VenueName key; other keys
 * are ignored.
 */
package com.torsara.sdk.model.social.foursquare;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The venue of a Foursquare check-in.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoursquareVenue {
    /**
     * Null when the JSON lacks VenueName; getVenueName returns it unchanged.
     */
    @JsonProperty("VenueName")
    private String _venueName;

    public String getVenueName() {
        return _venueName;
    }

    public void setVenueName(String venueName) {
        _venueName = venueName;
    }
}
