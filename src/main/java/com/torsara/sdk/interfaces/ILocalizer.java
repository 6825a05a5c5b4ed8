package com.torsara.sdk.interfaces;

/**
 * Looks up localized strings by key.
 */
public interface ILocalizer {
    /**
     * Returns the text for the key in the current language.
     */
    String get(String key);
}
