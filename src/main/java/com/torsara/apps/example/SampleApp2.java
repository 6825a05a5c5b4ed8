/*
 * Hosted app, version 1. It keeps the service provider passed to initialize, reports Ready right
 * away, and on create shows a ListScreen built from that provider.
 */
package com.torsara.apps.example;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

public class SampleApp2 extends HostedGame {

    private IServiceProvider _serviceProvider;

    @Override
    public void initialize(IServiceProvider serviceProvider, List<SocialFeedDefinition> feeds, boolean isLandscape, String language) {
        _serviceProvider = serviceProvider;

        serviceProvider.getAppStatusListener().onStateChanged(AppState.Ready);
    }

    @Override
    public void create() {
        // initialize must run first, because ListScreen reads its log, font and asset services
        // from this provider.
        setScreen(new ListScreen(_serviceProvider));
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
