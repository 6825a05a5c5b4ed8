package com.torsara.sdk.model.advertisement;

/**
 * The kinds of advertisement. AdProvider keeps one list per constant.
 */
public enum AdvertisementType {
    Graphics,
    Tweet,
    Instagram
}
