/*
 * Rotates messages in a call-to-action bar on a timer. Each tick picks one of four messages: a
 * no-internet notice, a queued social-network call to action, a powered-by line, or a generic
 * call-to-action prompt. Items are added per social network only when that network's setting
 * allows it, and connection state arrives through an Otto subscription. The item list, counters
 * and online flag are shared between the timer thread and callers, guarded by a single lock
 * object.
 */
package com.torsara.player.hosting;

import com.torsara.player.hosting.launcher.ConnectionChangedEvent;
import com.torsara.player.hosting.model.CallToAction;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.model.social.SocialNetwork;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CallToActionService {
    /**
     * Number of slots spent on items or the powered-by line before one generic prompt; with 2, the
     * cycle is item, item, prompt.
     */
    private static final int SOCIAL_NETWORK_FREQ = 2;
    private static final long ITEM_VIEW_TIME = 6000;

    private final CallToActionBar _callToActionBar;
    private final ILocalizer _localizer;
    private final Settings _settings;
    private final List<CallToAction> _callToActions;
    private final Object _lock;
    private final Map<SocialNetwork, String> _networkToSetting;
    /**
     * Slots shown since the last generic prompt; reset to 0 once it reaches SOCIAL_NETWORK_FREQ.
     */
    private int _counter;
    /**
     * Index of the next item to show; it wraps to 0 once it passes the end of the list.
     */
    private int _nextItem;
    /**
     * Starts false, so the no-internet message shows until a connection event reports online, when
     * ShowInternetStatus is on.
     */
    private boolean _isOnline;

    @Inject
    public CallToActionService(CallToActionBar callToActionBar, ILocalizer localizer, Settings settings) {
        _callToActionBar = callToActionBar;
        _localizer = localizer;
        _settings = settings;
        _callToActions = new ArrayList<CallToAction>();
        _lock = new Object();

        _networkToSetting = new EnumMap<SocialNetwork, String>(SocialNetwork.class);
        _networkToSetting.put(SocialNetwork.Twitter, "ShowTwitterCallToAction");
        _networkToSetting.put(SocialNetwork.Instagram, "ShowInstagramCallToAction");
        _networkToSetting.put(SocialNetwork.Facebook, "ShowFacebookCallToAction");
        _networkToSetting.put(SocialNetwork.Yelp, "ShowYelpCallToAction");
        _networkToSetting.put(SocialNetwork.Foursquare, "ShowFoursquareCallToAction");
    }

    /**
     * Each call starts a new Timer thread with its own task, which fires immediately and then
     * every ITEM_VIEW_TIME milliseconds.
     */
    public void startRotation() {
        final Timer timer = new Timer();
        timer.schedule(new ShowCallToActionTask(), 0, ITEM_VIEW_TIME);
    }

    private class ShowCallToActionTask extends TimerTask {

        @Override
        public void run() {
            synchronized (_lock) {
                final boolean showInternetStatus = _settings.getBoolean("ShowInternetStatus", true);
                final boolean showPoweredByTorsara = _settings.getBoolean("ShowPoweredByTorsara", true);

                // The offline notice takes priority over items, and an empty list clears the bar;
                // neither branch changes the counters.
                if (_callToActions.isEmpty() || (!_isOnline && showInternetStatus)) {
                    if (!_isOnline && showInternetStatus) {
                        final String text = _localizer.get("NoInternet");
                        _callToActionBar.animate(null, text, false, false);
                    } else {
                        _callToActionBar.clearMessage();
                    }
                    return;
                }

                if (_counter < SOCIAL_NETWORK_FREQ) {
                    // The end of the list inserts the powered-by line before wrapping. With items
                    // A, B, C the ticks go A, B, prompt, C, powered-by, prompt, A.
                    if (_nextItem >= _callToActions.size()) {
                        _nextItem = 0;
                        if (showPoweredByTorsara) {
                            final String text = _localizer.get("PoweredByTorsara");
                            _callToActionBar.animate(null, text, false, true);
                        } else {
                            showCallToAction();
                        }
                    } else {
                        showCallToAction();
                    }
                    _counter++;
                } else {
                    final String text = _localizer.get("CallToAction");
                    _callToActionBar.animate(null, text, true, true);
                    _counter = 0;
                }
            }
        }
    }

    private void showCallToAction() {
        final CallToAction callToAction = _callToActions.get(_nextItem);
        _callToActionBar.animate(callToAction.getSocialNetwork(), callToAction.getText(), true, true);
        _nextItem++;
    }

    public void addCallToAction(SocialNetwork socialNetwork, String text) {
        synchronized (_lock) {
            final String settingName = _networkToSetting.get(socialNetwork);
            // A network with no stored setting defaults to shown.
            final boolean showCallToAction = _settings.getBoolean(settingName, true);
            if (showCallToAction)
            _callToActions.add(new CallToAction(socialNetwork, text));
        }
    }

    /**
     * Returns the live list itself, read without taking the lock.
     */
    public List<CallToAction> getCallToActions() {
        return _callToActions;
    }

    public void clearCallToActions() {
        synchronized (_lock) {
            _callToActions.clear();
        }
    }

    public void showCallToAction(boolean showCallToAction) {
        if (showCallToAction)
            _callToActionBar.showCallToAction();
        else
            _callToActionBar.hideCallToAction();
    }

    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        synchronized (_lock) {
            // Written under the lock so the next timer tick sees the new state.
            _isOnline = event.isOnline();
        }
    }
}
