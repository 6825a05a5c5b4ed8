package com.torsara.sdk.interfaces;

/**
 * The theme (skin) values of a hosted app.
 */
public interface ISkinInfo {
    /** Returns the theme value of the given name as text, or null. */
    String getValue(String name);
}
