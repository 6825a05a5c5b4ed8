package com.torsara.sdk.interfaces;

/**
 * Lets a hosted app listen to its social feeds.
 */
public interface ISocialProvider {
    void addListener(String feedId, ISocialItemListener listener);

    void removeListener(String feedId, ISocialItemListener listener);
}
