package com.torsara.player.hosting.view.util;

/**
 * Icons of the call-to-action bar: internal asset file and design size in pixels (at SCALE 1).
 */
public enum Icon {
    Twitter("icons/twitter.png", 100, 100),
    Instagram("icons/instagram.png", 100, 100),
    Foursquare("icons/foursquare.png", 100, 100),
    Yelp("icons/yelp.png", 100, 100),
    Facebook("icons/facebook.png", 100, 100),
    Loading("icons/loading.png", 100, 100);

    private final String _fileName;
    private final float _hSize;
    private final float _vSize;

    Icon(String fileName, float hSize, float vSize) {
        _fileName = fileName;
        _hSize = hSize;
        _vSize = vSize;
    }

    public String getFileName() {
        return _fileName;
    }

    /** Width at SCALE 1. */
    public float getHSize() {
        return _hSize;
    }

    /** Height at SCALE 1. */
    public float getVSize() {
        return _vSize;
    }
}
