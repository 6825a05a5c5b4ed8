/*
 * Drives CallToActionService's rotation by running its private timer task by hand against a bar
 * double that logs each animate or clearMessage call as a string. A localizer that wraps keys in
 * angle brackets makes localized prompts easy to spot in the log. In-memory-backed Settings let
 * each test switch features off between ticks. Each assertion compares the exact sequence of
 * entries that one batch of ticks produced.
 */
package com.torsara.player.hosting;

import static org.junit.Assert.assertEquals;

import com.torsara.apps.test.TestSettingsProvider;
import com.torsara.player.database.TestLog;
import com.torsara.player.hosting.launcher.ConnectionChangedEvent;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.util.network.ConnectionStatus;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.model.social.SocialNetwork;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;

public class CallToActionServiceTest {

    /** Records what the service shows instead of drawing it. */
    private static class RecordingBar extends CallToActionBar {
        /**
         * Each entry has the form "network:message:useIcon:useSlide", or is just "clear"; a null
         * network prints as "null".
         */
        final List<String> shown = new ArrayList<>();

        @Override
        public void animate(SocialNetwork network, String message, boolean useIcon, boolean useSlide) {
            shown.add(network + ":" + message + ":" + useIcon + ":" + useSlide);
        }

        @Override
        public void clearMessage() {
            shown.add("clear");
        }
    }

    private RecordingBar _bar;
    private Settings _settings;
    private CallToActionService _service;
    private TimerTask _tick;

    @Before
    public void setUp() throws Exception {
        _bar = new RecordingBar();
        _settings = new Settings(true, Environment.Production, new TestSettingsProvider(), new TestLog());
        ILocalizer localizer = new ILocalizer() {
            @Override
            public String get(String key) {
                return "<" + key + ">";
            }
        };
        _service = new CallToActionService(_bar, localizer, _settings);
        // The rotation's timer task, run by hand instead of every 6 seconds.
        Constructor<?> constructor = Class.forName(CallToActionService.class.getName() + "$ShowCallToActionTask")
                .getDeclaredConstructor(CallToActionService.class);
        // Class.forName needs the binary name with "$". The task's non-public constructor takes
        // the enclosing service as its only argument, so renaming the nested class or changing
        // that constructor breaks setUp.
        constructor.setAccessible(true);
        _tick = (TimerTask) constructor.newInstance(_service);
    }

    private List<String> ticks(int count) {
        // The log is cleared first, so the returned list holds only what these ticks produced; it
        // is the bar's live list, so the next call empties it too.
        _bar.shown.clear();
        for (int i = 0; i < count; i++) {
            _tick.run();
        }
        return _bar.shown;
    }

    @Test
    public void offlineShowsTheNoticeUnlessTurnedOff() {
        _service.addCallToAction(SocialNetwork.Twitter, "#a");
        // No connection event has been posted yet, so the tick is expected to show the no-internet
        // notice (null network, no icon, no slide) instead of the queued Twitter item.
        assertEquals("[null:<NoInternet>:false:false]", ticks(1).toString());

        _settings.setBoolean("ShowInternetStatus", false);
        assertEquals("[Twitter:#a:true:true]", ticks(1).toString());

        _service.clearCallToActions();
        // With no items left, a tick is expected only to clear the bar.
        assertEquals("[clear]", ticks(1).toString());
    }

    @Test
    public void rotatesItemsPoweredByAndGenericPromptSkippingTurnedOffNetworks() {
        // The handler is called directly instead of through a bus, so the service counts as online
        // and rotates items rather than showing the offline notice.
        _service.onConnectionChanged(new ConnectionChangedEvent(ConnectionStatus.OK));
        _settings.setBoolean("ShowFacebookCallToAction", false);
        _service.addCallToAction(SocialNetwork.Twitter, "#a");
        _service.addCallToAction(SocialNetwork.Facebook, "like");
        _service.addCallToAction(SocialNetwork.Instagram, "#b");

        // Facebook's setting is off before it is added, so only the Twitter and Instagram items
        // are expected to be kept.
        assertEquals(2, _service.getCallToActions().size());
        // Six ticks are expected to give both items, the generic prompt, the powered-by line (no
        // icon), then Twitter and the prompt again.
        assertEquals("[Twitter:#a:true:true, Instagram:#b:true:true, null:<CallToAction>:true:true, "
                + "null:<PoweredByTorsara>:false:true, Twitter:#a:true:true, null:<CallToAction>:true:true]",
                ticks(6).toString());

        _settings.setBoolean("ShowPoweredByTorsara", false);
        // With powered-by switched off, the next three ticks carry on the rotation without any
        // powered-by entry.
        assertEquals("[Instagram:#b:true:true, Twitter:#a:true:true, null:<CallToAction>:true:true]",
                ticks(3).toString());
    }
}
