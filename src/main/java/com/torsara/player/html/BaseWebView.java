/*
 * Renders a web view into a libGDX texture and feeds a page's settings to hooks that subclasses
 * implement. The texture is created and later replaced by runnables posted to the render thread,
 * and draw, resize and dispose each touch it while holding one shared lock, so drawing is skipped
 * until the texture exists. loadPage stores the page and applies its script, login, token, refresh
 * and mobile settings, then loads either its URL or its HTML. An optional executor calls refresh
 * on a fixed delay until it is replaced or disposed, and compareTo orders views by their page's
 * order.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.InvalidWebpageException;
import com.torsara.sdk.model.html.WebPage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base WebView implementation that holds logic common to all webview class implementations.
 */
public abstract class BaseWebView implements IWebView {

    private ScheduledExecutorService _executor;
    /**
     * Set only on the render thread, swapped for a new size by resize, and set to null by dispose.
     */
    private Texture _tex;
    /**
     * Shared by draw, resize and dispose, so a texture is never drawn while it is being disposed
     * or replaced.
     */
    protected final Object _lock = new Object();

    /**
     * The last page given to loadPage, and the only input compareTo reads.
     */
    private WebPage _page;

    public BaseWebView(final int width, final int height) {
        // The texture is built on the render thread, so it may not exist yet when the constructor
        // returns.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                print("Creating baseWebview...");
                BaseWebView.this._tex = new Texture(width, height, Pixmap.Format.RGBA8888);
            }
        });
    }

    public void loadPage(WebPage page) throws InvalidWebpageException {
        print("Loading page...");
        // The page is stored before it is validated, so a page that then throws still sets this
        // view's order in compareTo.
        _page = page;
        print("setting js");
        enableJavascript(page.isJavascriptEnabled());
        print("setting js function");
        setJavascript(page.getJavascriptOnload());
        print("setting login");
        setLogin(page.getUsername(), page.getPassword());
        print("setting token");
        setToken(page.getToken());
        print("setting refreshinterval");
        setRefreshInterval(page.getRefreshInterval());
        print("setting mobilesite");
        setMobile(page.useMobileSite());

        print("setting url");
        String url = page.getURL();
        print("setting html");
        String html = page.getHTML();

        // A non-empty URL wins over HTML. A page with both loads only the URL, and a page with
        // neither throws after all its settings are applied.
        if (url != null && !url.isEmpty()) {
            print("loading url: " + url);
            loadURL(url);
        } else if (html != null && !html.isEmpty()) {
            print("loading html");
            loadHTML(html);
        } else {
            print("Invalid webpage...");
            throw new InvalidWebpageException();
        }
    }

    /**
     * @see com.torsara.sdk.interfaces.IWebView#draw(com.badlogic.gdx.graphics.g2d.Batch, float, float)
     */
    @Override
    public void draw(Batch batch, float x, float y) {
        synchronized (_lock) {
            // Nothing is drawn until the texture has been created on the render thread.
            if (_tex == null) {
                print("Tex is null...");
                return;
            }
            if (batch == null) {
                print("Batch is null...");
                return;
            }
            // render fills the texture before the batch draws it with its lower-left corner at x,
            // y.
            render(_tex);
            batch.draw(_tex, x, y);
        }
    }

    /**
     * Schedules a periodic refresh of the view when the interval (in seconds) is positive.
     */
    public void setRefreshInterval(int refreshInterval) {
        // A previous page's refresh loop stops. An interval of zero or less schedules nothing.
        // With 30, refreshes run 30 s after start and then 30 s after each previous refresh ends.
        if (_executor != null) {
            _executor.shutdown();
        }
        if (refreshInterval > 0) {
            _executor = Executors.newSingleThreadScheduledExecutor();
            // Captures this view, so each scheduled run calls refresh on this object.
            final IWebView view = this;
            _executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    print("Refreshing view...");
                    view.refresh();
                }
            }, refreshInterval, refreshInterval, TimeUnit.SECONDS);
        }
    }

    private static void print(String s) {
        System.out.println(s);
    }

    /**
     * @see com.torsara.sdk.interfaces.IWebView#resize(int, int)
     */
    @Override
    public void resize(final int width, final int height) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    // A disposed view has no texture and gets none.
                    if (_tex == null) {
                        return;
                    }
                    print("disposing texture");
                    // The old texture is freed before the new one is made at the requested size,
                    // all under the lock, so draw never sees a disposed texture.
                    _tex.dispose();
                    _tex = new Texture(width, height, Pixmap.Format.RGBA8888);
                    print("created new texture");
                }
            }
        });
    }

    /**
     * @see com.torsara.sdk.interfaces.IWebView#dispose()
     */
    @Override
    public void dispose() {
        synchronized (_lock) {
            if (_executor != null) {
                _executor.shutdown();
                // Clearing the field lets a later setRefreshInterval start a fresh executor
                // without shutting this one down again.
                _executor = null;
            }
            try {
                if (_tex != null) {
                    _tex.dispose();
                    _tex = null;
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * @see com.torsara.sdk.interfaces.IWebView#compareTo(Object)
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof BaseWebView) {
            BaseWebView other = (BaseWebView) o;
            if (_page != null && other._page != null) {
                int otherOrderId = other._page.getOrder();
                // With orders 3 and 5 the result is -2, so the first view sorts first.
                return _page.getOrder() - otherOrderId;
            }
            // A view without a page comes before one with a page.
            if (other._page == null) {
                return _page == null ? 0 : 1;
            }
        } else {
            throw new ClassCastException("A BaseWebView object expected.");
        }
        // This view has no page but the other has one.
        return -1;
    }

    /**
     * These hooks are package-private, so implementing subclasses must be in this package.
     * loadPage calls the setters first, then exactly one of loadURL or loadHTML.
     */
    abstract void setMobile(boolean useMobileSite);

    abstract void setJavascript(String js);

    abstract void setLogin(String username, String password);

    abstract void setToken(String token);

    abstract void loadURL(String url);

    abstract void loadHTML(String html);

    abstract void enableJavascript(boolean enabled);

}
