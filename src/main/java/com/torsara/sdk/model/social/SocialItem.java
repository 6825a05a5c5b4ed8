/*
 * Models the fields common to every social post and maps them to JSON. Because @JsonAutoDetect
 * turns off detection of fields, getters and setters, Jackson reads and writes only the
 * @JsonProperty fields; the getters and setters serve code alone and add no JSON keys. Both date
 * fields go through the WCF serializer and deserializer pair, so JSON written here reads back into
 * the same form. Equality and hashing use only _id, while ordering uses only _createdTime, so
 * compareTo returns 0 for different items created at the same instant.
 */
package com.torsara.sdk.model.social;

import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.torsara.sdk.util.json.JsonWCFStringToDateDeserializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One post of a social feed. The JSON names are the server's (PascalCase); the same JSON is kept
 * in the player's cache. Items are equal when their ids are equal, and sort oldest first.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialItem implements Comparable<SocialItem> {
    @JsonProperty("Id")
    private String _id;
    @JsonProperty("SocialItemId")
    private String _socialItemId;
    /**
     * Set by the subclass constructor and has no setter. Jackson may still overwrite it from the
     * SocialNetwork key, whose values must match the enum names.
     */
    @JsonProperty("SocialNetwork")
    private SocialNetwork _socialNetwork;
    @JsonProperty("MatchedFeedId")
    private String _matchedFeedId;
    @JsonProperty("CreatedTime")
    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    @JsonDeserialize(using = JsonWCFStringToDateDeserializer.class)
    private DateTime _createdTime;
    @JsonProperty("LastSaved")
    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    @JsonDeserialize(using = JsonWCFStringToDateDeserializer.class)
    private DateTime _lastSaved;
    /**
     * Read and written under the key Favorite, not IsFavorite like the other flags.
     */
    @JsonProperty("Favorite")
    private boolean _isFavorite;
    /**
     * There is no setter for this flag, the profanity count or the word list; only JSON gives them
     * values.
     */
    @JsonProperty("IsApproved")
    private boolean _isApproved;
    @JsonProperty("IsAllowed")
    private boolean _isAllowed;
    @JsonProperty("IsDeleted")
    private boolean _isDeleted;
    @JsonProperty("ProfanityCount")
    private int _profanityCount;
    /**
     * Starts empty, so an item with no ProfaneWords key returns an empty list rather than null.
     */
    @JsonProperty("ProfaneWords")
    private List<String> _profaneWords = new ArrayList<>();
    @JsonProperty("UserImageLocalPath")
    private String _userImageLocalPath;

    public SocialItem(SocialNetwork socialNetwork) {
        _socialNetwork = socialNetwork;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getSocialItemId() {
        return _socialItemId;
    }

    public void setSocialItemId(String socialItemId) {
        _socialItemId = socialItemId;
    }

    public SocialNetwork getSocialNetwork() {
        return _socialNetwork;
    }

    /**
     * The id of the feed this item was delivered for.
     */
    public String getMatchedFeedId() {
        return _matchedFeedId;
    }

    public void setMatchedFeedId(String matchedFeedId) {
        _matchedFeedId = matchedFeedId;
    }

    public DateTime getCreatedTime() {
        return _createdTime;
    }

    public void setCreatedTime(DateTime createdTime) {
        _createdTime = createdTime;
    }

    /**
     * When the server last changed the item; a later value replaces a stored copy.
     */
    public DateTime getLastSaved() {
        return _lastSaved;
    }

    public void setLastSaved(DateTime lastSaved) {
        _lastSaved = lastSaved;
    }

    public boolean isFavorite() {
        return _isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        _isFavorite = isFavorite;
    }

    /**
     * True when a moderator approved the item for feeds that need approval.
     */
    public boolean getIsApproved() {
        return _isApproved;
    }

    /**
     * True when a moderator allowed the item past the profanity filter.
     */
    public boolean getIsAllowed() {
        return _isAllowed;
    }

    public void setIsAllowed(boolean isAllowed) {
        _isAllowed = isAllowed;
    }

    public boolean getIsDeleted() {
        return _isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        _isDeleted = isDeleted;
    }

    public int getProfanityCount() {
        return _profanityCount;
    }

    public List<String> getProfaneWords() {
        return _profaneWords;
    }

    public String getUserImageLocalPath() {
        return _userImageLocalPath;
    }

    public void setUserImageLocalPath(String userImageLocalPath) {
        _userImageLocalPath = userImageLocalPath;
    }

    /**
     * Oldest first; an item without a created time counts as oldest.
     */
    @Override
    public int compareTo(SocialItem other) {
        // A null time sorts first. Null against a set time gives -1, a set time against null gives
        // 1, and two nulls give 0, which keeps the order consistent in both directions.
        if (_createdTime == null || other._createdTime == null) {
            return _createdTime == null ? (other._createdTime == null ? 0 : -1) : 1;
        }
        // Joda compares the instants' milliseconds, so the same moment in different zones compares
        // as 0.
        return _createdTime.compareTo(other._createdTime);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof accepts any subclass, so two items from different networks with the same id
        // are equal.
        if (!(other instanceof SocialItem)) {
            return false;
        }
        String otherId = ((SocialItem) other)._id;
        // Two items whose ids are both null count as equal.
        return _id == null ? otherId == null : _id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, otherwise the id's own hash is used.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s item %s (feed %s, created %s)", _socialNetwork, _id, _matchedFeedId, _createdTime);
    }
}
