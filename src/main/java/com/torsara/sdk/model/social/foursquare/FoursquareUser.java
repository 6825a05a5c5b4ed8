/*
 * Models the person behind a Foursquare check-in as four strings, bound only through the
 * @JsonProperty fields because auto-detection is off; unknown keys are ignored. Any key missing
 * from the JSON leaves its field null. FoursquareItem.getUserName treats a null first or last name
 * as empty, while photo and home city are returned as stored.
 */
package com.torsara.sdk.model.social.foursquare;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user who checked in on Foursquare.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoursquareUser {
    @JsonProperty("FirstName")
    private String _firstName;
    @JsonProperty("LastName")
    private String _lastName;
    /**
     * Kept as the text the JSON gives; nothing here loads or checks it.
     */
    @JsonProperty("Photo")
    private String _photo;
    @JsonProperty("HomeCity")
    private String _homeCity;

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getPhoto() {
        return _photo;
    }

    public void setPhoto(String photo) {
        _photo = photo;
    }

    public String getHomeCity() {
        return _homeCity;
    }

    public void setHomeCity(String homeCity) {
        _homeCity = homeCity;
    }
}
