/*
 * Shows social items or plain text in the notification bar. Each request is posted to the libGDX
 * main thread, so the bar is updated on that thread rather than on the caller's.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.Gdx;
import com.torsara.player.hosting.view.NotificationBar;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.model.social.SocialItem;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationPublisher implements INotificationPublisher {
    private final NotificationBar _notificationBar;

    @Inject
    public NotificationPublisher(NotificationBar notificationBar) {
        _notificationBar = notificationBar;
    }

    @Override
    public void post(SocialItem item) {
        post(item, null);
    }

    @Override
    public void post(String text) {
        post(null, text);
    }

    /**
     * Each one-argument overload leaves the other value null; both values are captured as final
     * for the posted runnable.
     */
    public void post(final SocialItem item, final String text) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                _notificationBar.showNotification(item, text);
            }
        });
    }
}
