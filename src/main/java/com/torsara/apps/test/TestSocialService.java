/*
 * SocialService built with only a log, its other six dependencies null, that reports every feed
 * connection as successful.
 */
package com.torsara.apps.test;

import com.torsara.common.logging.ILog;
import com.torsara.player.social.SocialService;

public class TestSocialService extends SocialService {
    
    public TestSocialService(ILog log) {
        super(null, null, null, null, null, null, log);
    }

    @Override
    public boolean connectToSocialFeed(String feedId) {
        return true;
    }
}
