package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.social.SocialItem;

/**
 * Shows notifications on the player's notification bar.
 */
public interface INotificationPublisher {
    void post(SocialItem item);

    void post(String text);
}
