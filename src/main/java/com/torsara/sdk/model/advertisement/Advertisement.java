/*
 * Carries one advertisement's data as a plain mutable bean with no checks or logic of its own.
 * Jackson fills it through the public setters, since the private underscored fields are not
 * visible to it by default, and it skips JSON keys that have no setter. The three time setters run
 * their value through JsonWCFStringToDateDeserializer, which turns the server's string form into a
 * Joda DateTime. Code that calls a setter directly passes a DateTime as is.
 */
package com.torsara.sdk.model.advertisement;

import com.torsara.sdk.util.json.JsonWCFStringToDateDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.joda.time.DateTime;

/**
 * An advertisement pushed by the server (JSON from the broker) and served to apps by the
 * IAdProvider. The local paths are filled once the media is downloaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement {
    private String _id;
    private AdvertisementType _advertisementType;
    /**
     * Names where the avatar comes from. _avatarLocalPath stays null until something sets it, so
     * callers must test it before use.
     */
    private String _avatarResourcePath;
    private String _avatarLocalPath;
    /**
     * Names the source of the ad's media. _resourceLocalPath is its local counterpart and is
     * likewise null until set.
     */
    private String _resourceUrl;
    private String _resourceLocalPath;
    private String _proofOfPlayReferenceId;
    /**
     * Both counters default to 0 when the JSON lacks them, which by getShowings' rule means no
     * servings are left.
     */
    private int _showings;
    private int _impressions;
    /**
     * Each time field stays null when its JSON key is missing. For the two below, that leaves the
     * serving window open on that side.
     */
    private DateTime _lastPlayedTime;
    private DateTime _startAfterTime;
    private DateTime _endBeforeTime;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public AdvertisementType getAdvertisementType() {
        return _advertisementType;
    }

    public void setAdvertisementType(AdvertisementType advertisementType) {
        _advertisementType = advertisementType;
    }

    public String getAvatarResourcePath() {
        return _avatarResourcePath;
    }

    public void setAvatarResourcePath(String avatarResourcePath) {
        _avatarResourcePath = avatarResourcePath;
    }

    public String getAvatarLocalPath() {
        return _avatarLocalPath;
    }

    public void setAvatarLocalPath(String avatarLocalPath) {
        _avatarLocalPath = avatarLocalPath;
    }

    public String getResourceUrl() {
        return _resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        _resourceUrl = resourceUrl;
    }

    public String getResourceLocalPath() {
        return _resourceLocalPath;
    }

    public void setResourceLocalPath(String resourceLocalPath) {
        _resourceLocalPath = resourceLocalPath;
    }

    public String getProofOfPlayReferenceId() {
        return _proofOfPlayReferenceId;
    }

    public void setProofOfPlayReferenceId(String proofOfPlayReferenceId) {
        _proofOfPlayReferenceId = proofOfPlayReferenceId;
    }

    /**
     * How many more times the ad may be served.
     */
    public int getShowings() {
        return _showings;
    }

    public void setShowings(int showings) {
        _showings = showings;
    }

    public int getImpressions() {
        return _impressions;
    }

    public void setImpressions(int impressions) {
        _impressions = impressions;
    }

    public DateTime getLastPlayedTime() {
        return _lastPlayedTime;
    }

    @JsonDeserialize(using = JsonWCFStringToDateDeserializer.class)
    public void setLastPlayedTime(DateTime lastPlayedTime) {
        _lastPlayedTime = lastPlayedTime;
    }

    /**
     * Null means the ad may be served from now on.
     */
    public DateTime getStartAfterTime() {
        return _startAfterTime;
    }

    @JsonDeserialize(using = JsonWCFStringToDateDeserializer.class)
    public void setStartAfterTime(DateTime startAfterTime) {
        _startAfterTime = startAfterTime;
    }

    /**
     * Null means the ad never expires.
     */
    public DateTime getEndBeforeTime() {
        return _endBeforeTime;
    }

    @JsonDeserialize(using = JsonWCFStringToDateDeserializer.class)
    public void setEndBeforeTime(DateTime endBeforeTime) {
        _endBeforeTime = endBeforeTime;
    }
}
