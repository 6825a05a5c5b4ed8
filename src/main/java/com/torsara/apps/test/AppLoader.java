/*
 * Test loader that reports each load as finished at once by posting a Loaded state event on the
 * bus. It returns its default app until resetSchedule clears it.
 */
package com.torsara.apps.test;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.sdk.hosting.AppState;
import com.squareup.otto.Bus;

import java.util.List;

import org.joda.time.ReadableInstant;

public class AppLoader implements IAppLoader {

    private AppDefinition _defaultApp;

    private Bus _bus;

    public AppLoader(AppDefinition defaultApp, Bus bus) {
        this._defaultApp = defaultApp;
        this._bus = bus;
        _bus.register(this);
    }

    @Override
    public void initialize(String homePath) {

    }

    @Override
    public void loadApp(AppDefinition app) {
        String userPath = System.getProperty("user.home");
        String appPath = System.getProperty("user.dir");

        // Takes the working directory relative to the home directory and removes every "assets"
        // substring. For example, home /home/u and working directory /home/u/proj/assets give
        // proj/. The working directory path must be longer than the home path, or substring
        // throws.
        String assetPath = appPath.substring(userPath.length() + 1, appPath.length());
        assetPath = assetPath.replace("assets", "");

        _bus.post(new AppStateChangedEvent(app.getId(), AppState.Loaded, assetPath));
    }

    @Override
    public void resetSchedule(List<AppDefinition> apps) {
        // The new app list is not kept; only the default app is dropped, so getDefaultApp returns
        // null afterwards.
        this._defaultApp = null;
    }

    @Override
    public void removeOldApps(ReadableInstant cutoffTime) {

    }

    @Override
    public AppDefinition getDefaultApp() {
        return this._defaultApp;
    }
}
