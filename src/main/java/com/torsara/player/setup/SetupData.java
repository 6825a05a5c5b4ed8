/*
 * Mutable bean of string-only setup fields that Jackson maps to and from JSON keys written in
 * PascalCase. Each getter carries the key name, and the plain setter of the same property is used
 * when reading JSON, so renaming a key means changing only its annotation.
 */
package com.torsara.player.setup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SetupData {
    /**
     * All fields start null, and a key absent from the JSON leaves its field null rather than an
     * empty string.
     */
    private String _eduId;
    private String _macAddress;
    private String _state;
    private String _token;
    private String _venueName;

    private String _eduName;
    private String _tvCommandSet;

    private String _environment;

    /**
     * Holds the zone ID string exactly as received; nothing here checks that it names a real time
     * zone.
     */
    private String _venueOlsonTimeZoneId;

    private String _screenOrientation;
    private String _setupPhrase;

    @JsonProperty("EduId")
    public String getEduId() {
        return _eduId;
    }
    public void setEduId(String value) {
        _eduId = value;
    }

    @JsonProperty("MacAddress")
    public String getMacAddress() {
        return _macAddress;
    }
    /**
     * Same kind of setter as the others, written on one line; it is still the write side of the
     * MacAddress property.
     */
    public void setMacAddress(String value) { _macAddress = value;}

    @JsonProperty("State")
    public String getState() {
        return _state;
    }
    public void setState(String value) {
        _state = value;
    }

    @JsonProperty("Token")
    public String getToken() {
        return _token;
    }
    public void setToken(String value) {
        _token = value;
    }

    @JsonProperty("VenueName")
    public String getVenueName() {
        return _venueName;
    }
    public void setVenueName(String value) {
        _venueName = value;
    }

    @JsonProperty("EduName")
    public String getEduName() {
        return _eduName;
    }
    public void setEduName(String value) {
        _eduName = value;
    }

    @JsonProperty("TvCommandSet")
    public String getTvCommandSet() {
        return _tvCommandSet;
    }
    public void setTvCommandSet(String value) {
        _tvCommandSet = value;
    }

    @JsonProperty("Environment")
    public String getEnvironment() { return _environment; }
    public void setEnvironment(String value) { _environment = value; }

    @JsonProperty("VenueOlsonTimeZoneId")
    public String getVenueOlsonTimeZoneId() {
        return _venueOlsonTimeZoneId;
    }
    public void setVenueOlsonTimeZoneId(String value) {
        _venueOlsonTimeZoneId = value;
    }

    @JsonProperty("ScreenOrientation")
    public String getScreenOrientation() {
        return _screenOrientation;
    }
    public void setScreenOrientation(String value) {
        _screenOrientation = value;
    }

    @JsonProperty("SetupPhrase")
    public String getSetupPhrase() {
        return _setupPhrase;
    }
    public void setSetupPhrase(String value) {
        _setupPhrase = value;
    }
}
