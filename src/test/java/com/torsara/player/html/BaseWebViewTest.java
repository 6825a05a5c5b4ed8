/*
 * Checks BaseWebView's draw guard and refresh scheduling through View, a subclass whose platform
 * hooks do nothing and which counts render and refresh calls. Gdx.app is swapped for a proxy that
 * returns null for every call, so posted render work never runs and no texture is ever made. The
 * real Gdx.app is saved before each test and put back after it.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.model.html.WebPage;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * BaseWebView with a render thread that never runs (so no texture exists, and no GL is needed).
 */
public class BaseWebViewTest {
    /**
     * Holds the real Gdx.app, which tearDown puts back so other tests see it.
     */
    private Application _app;

    private static class View extends BaseWebView {
        /**
         * Atomic counters, since refreshes can come from another thread while the test reads them.
         */
        final AtomicInteger refreshes = new AtomicInteger();
        final AtomicInteger renders = new AtomicInteger();

        View() {
            super(4, 4);
        }

        @Override void setMobile(boolean useMobileSite) { }
        @Override void setJavascript(String js) { }
        @Override void setLogin(String username, String password) { }
        @Override void setToken(String token) { }
        @Override void loadURL(String url) { }
        @Override void loadHTML(String html) { }
        @Override void enableJavascript(boolean enabled) { }
        @Override public void render(Texture texture) { renders.incrementAndGet(); }
        @Override public void show() { }
        @Override public void hide() { }
        @Override public void refresh() { refreshes.incrementAndGet(); }
    }

    @Before
    public void setUp() {
        _app = Gdx.app;
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] { Application.class }, (proxy, method, args) -> null);
    }

    @After
    public void tearDown() {
        Gdx.app = _app;
    }

    @Test
    public void drawWaitsForTheTexture() {
        View view = new View();
        // With no texture, draw must not call render, even with a null batch.
        view.draw(null, 0, 0);
        assertEquals(0, view.renders.get());
    }

    @Test
    public void aNewPageReplacesTheRefreshLoop() throws Exception {
        View view = new View();
        WebPage page = new WebPage();
        page.setHTML("<p>x</p>");
        page.setRefreshInterval(1);
        // Loading a second page must replace the first refresh loop. If both loops ran, the wait
        // would count more than one refresh.
        view.loadPage(page);
        view.loadPage(page);
        Thread.sleep(1500);
        // Disposing before the assertion stops further refreshes, so the count is final.
        view.dispose();
        assertEquals(1, view.refreshes.get());
    }
}
