/*
 * Keeps one listener per feed id and lets test code push social items to it through post, which
 * calls the listener at once on the caller's thread.
 */
package com.torsara.apps.test;

import com.badlogic.gdx.Gdx;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.model.social.SocialItem;

import java.util.Hashtable;

public class SocialProvider implements ISocialProvider {

    private Hashtable<String, ISocialItemListener> _listeners = new Hashtable<String, ISocialItemListener>();

    @Override
    public void addListener(String feedId, ISocialItemListener listener) {

        Gdx.app.log("Test Launcher", "Initializing listener: " + listener.getClass().toString() + ", for feed ID: " + feedId);
        // Hashtable keeps one value per key, so a second listener for the same feed replaces the
        // first; a null feed id or listener throws.
        _listeners.put(feedId, listener);
    }

    @Override
    public void removeListener(String feedId, ISocialItemListener listener) {

        Gdx.app.log("Test Launcher", "Received listener removal request for feed id: " + feedId);
        // Removal goes by feed id only, so whatever listener is registered for that feed is
        // dropped, even if it differs from the argument.
        _listeners.remove(feedId);
    }

    /** Hands a new item to the listener of the feed, if one listens. */
    public void post(String feedId, SocialItem item) {
        ISocialItemListener listener = _listeners.get(feedId);
        if (listener != null) {
            listener.onNewItem(feedId, item);
        }
    }
}
