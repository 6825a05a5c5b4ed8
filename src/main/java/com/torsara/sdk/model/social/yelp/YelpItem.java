/*
 * Maps one Yelp review from JSON onto SocialItem. The Instagram and Twitter items extend
 * ImageItem, but this one does not. The network is fixed to Yelp in the constructor, and the
 * author deserializes into YelpUser.
 */
package com.torsara.sdk.model.social.yelp;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Yelp review.
 */
public class YelpItem extends SocialItem {
    @JsonProperty("User")
    private YelpUser _user;
    @JsonProperty("ReviewText")
    private String _reviewText;
    @JsonProperty("YelpVenueId")
    private String _yelpVenueId;
    /**
     * A primitive int, so a missing Rating key leaves 0, which cannot be told apart from a rating
     * sent as 0.
     */
    @JsonProperty("Rating")
    private int _rating;

    /**
     * Jackson creates the review through this no-argument constructor.
     */
    public YelpItem() {
        super(SocialNetwork.Yelp);
    }

    public YelpUser getUser() {
        return _user;
    }

    public void setUser(YelpUser user) {
        _user = user;
    }

    public String getReviewText() {
        return _reviewText;
    }

    public void setReviewText(String reviewText) {
        _reviewText = reviewText;
    }

    public String getYelpVenueId() {
        return _yelpVenueId;
    }

    public void setYelpVenueId(String yelpVenueId) {
        _yelpVenueId = yelpVenueId;
    }

    public int getRating() {
        return _rating;
    }

    public void setRating(int rating) {
        _rating = rating;
    }
}
