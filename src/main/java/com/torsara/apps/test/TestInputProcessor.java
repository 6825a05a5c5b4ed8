/*
 * Turns key presses into test actions on the launcher's schedule, which is read again on every key
 * so it follows schedule changes. Number keys index the schedule's app list; function keys pick a
 * network from NETWORKS and post generated mock items through the social provider, which must be
 * the test SocialProvider or the cast throws.
 */
package com.torsara.apps.test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.List;

/**
 * Keys of the TestBase runs. 1 to 9 ask the launcher to show that app of the schedule; F1 to F5
 * post a sample Twitter, Facebook, Instagram, Foursquare or Yelp item to every feed of that
 * network in the schedule.
 */
public class TestInputProcessor extends InputAdapter {
    /**
     * Order matters: F1 plus the array index picks the network, so Twitter is F1 and Yelp is F5.
     */
    private static final SocialNetwork[] NETWORKS = {
            SocialNetwork.Twitter, SocialNetwork.Facebook, SocialNetwork.Instagram, SocialNetwork.Foursquare, SocialNetwork.Yelp };

    private final ISocialProvider _social;
    private final AppLauncher _launcher;

    public TestInputProcessor(ISocialProvider social, AppLauncher launcher) {
        _social = social;
        _launcher = launcher;
    }

    @Override
    public boolean keyDown(int keycode) {
        List<AppDefinition> apps = _launcher.getSchedule().getApps();
        if (keycode >= Input.Keys.NUM_1 && keycode <= Input.Keys.NUM_9) {
            // NUM_1 maps to index 0, so NUM_3 gives 2; a key past the list's end is still consumed
            // but shows nothing.
            int index = keycode - Input.Keys.NUM_1;
            if (index < apps.size()) {
                _launcher.requestShow(apps.get(index).getId());
            }
            return true;
        }
        if (keycode >= Input.Keys.F1 && keycode < Input.Keys.F1 + NETWORKS.length) {
            postItem(apps, NETWORKS[keycode - Input.Keys.F1]);
            return true;
        }
        return false;
    }

    private void postItem(List<AppDefinition> apps, SocialNetwork network) {
        for (AppDefinition app : apps) {
            for (SocialFeedDefinition feed : app.getFeeds()) {
                if (feed.getSocialNetwork() != network) {
                    continue;
                }
                // A fresh mock batch is made for each matching feed; only its first item of that
                // network is tagged with the feed id and posted.
                for (SocialItem item : new com.torsara.test.mock.SocialProvider("").generateSocialItems()) {
                    if (item.getSocialNetwork() == network) {
                        item.setMatchedFeedId(feed.getId());
                        ((SocialProvider) _social).post(feed.getId(), item);
                        break;
                    }
                }
            }
        }
    }
}
