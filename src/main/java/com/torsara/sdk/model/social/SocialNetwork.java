package com.torsara.sdk.model.social;

/**
 * The networks social items come from. The names are the "SocialNetwork" values of the server's
 * JSON.
 */
public enum SocialNetwork {
    Twitter,
    Instagram,
    Facebook,
    Foursquare,
    Yelp
}
