/*
 * Models a Foursquare check-in as a user, a venue and a mayor flag on top of SocialItem, each
 * bound by its PascalCase key. The no-argument constructor fixes the network to Foursquare.
 * getUserName builds a display name from the nested user and never returns null.
 */
package com.torsara.sdk.model.social.foursquare;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Foursquare check-in.
 */
public class FoursquareItem extends SocialItem {
    @JsonProperty("User")
    private FoursquareUser _user;
    @JsonProperty("FoursquareVenue")
    private FoursquareVenue _foursquareVenue;
    @JsonProperty("IsMayor")
    private boolean _isMayor;

    public FoursquareItem() {
        super(SocialNetwork.Foursquare);
    }

    public FoursquareUser getUser() {
        return _user;
    }

    public void setUser(FoursquareUser user) {
        _user = user;
    }

    /**
     * The user's first and last name, as far as they are known.
     */
    public String getUserName() {
        // With no user, the name is empty rather than null.
        if (_user == null) {
            return "";
        }
        String first = _user.getFirstName() == null ? "" : _user.getFirstName();
        String last = _user.getLastName() == null ? "" : _user.getLastName();
        // Null parts count as empty, and trim drops the joining space. So first name Sam with no
        // last name gives Sam, and no names at all give an empty string.
        return (first + " " + last).trim();
    }

    public FoursquareVenue getFoursquareVenue() {
        return _foursquareVenue;
    }

    public void setFoursquareVenue(FoursquareVenue foursquareVenue) {
        _foursquareVenue = foursquareVenue;
    }

    /**
     * True when the user is the mayor of the venue.
     */
    public boolean getIsMayor() {
        return _isMayor;
    }

    public void setIsMayor(boolean isMayor) {
        _isMayor = isMayor;
    }
}
