package com.torsara.sdk.hosting;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

/**
 * Base class of an app hosted by the player. Like libGDX's Game it forwards the life cycle calls to
 * the current Screen. The launcher calls initialize() once the app is loaded, before create().
 */
public abstract class HostedGame implements ApplicationListener {

    protected Screen _screen;
    protected boolean _isCreated;
    protected IServiceProvider _serviceProvider;

    /**
     * Hands the app its services and settings. This default keeps the provider and reports the app
     * Ready, so an app that needs no preparation gets shown.
     */
    public void initialize(IServiceProvider serviceProvider, List<SocialFeedDefinition> feeds, boolean isLandscape, String language) {
        _serviceProvider = serviceProvider;
        serviceProvider.getAppStatusListener().onStateChanged(AppState.Ready);
    }

    /** Returns the version of the app. */
    public abstract int getVersion();

    /** Whether the launcher may switch away from this app now. */
    public boolean canInterrupt() {
        return true;
    }

    public boolean isCreated() {
        return _isCreated;
    }

    public void setIsCreated(boolean isCreated) {
        _isCreated = isCreated;
    }

    /** Hides the current screen, shows the new one and sizes it to the window. */
    public void setScreen(Screen screen) {
        if (_screen != null) {
            _screen.hide();
        }
        _screen = screen;
        if (_screen != null) {
            _screen.show();
            _screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    public Screen getScreen() {
        return _screen;
    }

    @Override
    public void create() {
    }

    @Override
    public void render() {
        if (_screen != null) {
            _screen.render(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resize(int width, int height) {
        if (_screen != null) {
            _screen.resize(width, height);
        }
    }

    @Override
    public void pause() {
        if (_screen != null) {
            _screen.pause();
        }
    }

    @Override
    public void resume() {
        if (_screen != null) {
            _screen.resume();
        }
    }

    @Override
    public void dispose() {
        if (_screen != null) {
            _screen.hide();
        }
    }
}
