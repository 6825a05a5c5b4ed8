/*
 * Keeps an Android WebView off screen at a set width and height and copies its pictures into a
 * libGDX texture. The constructor builds the view on the UI thread, and the loading, showing,
 * hiding, reloading and resizing calls post their work there too. draw paints the view into a
 * Bitmap through a Canvas, and render uploads that Bitmap to a GL texture, both under the shared
 * _lock. Page events go to the listener, and an optional script runs once after the first page
 * finishes. With JavaScript on, a bridge named "webView" hands pages the stored login and token
 * only while the current page's origin matches that of the URL last given to loadURL.
 */
package com.torsara.player.html;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.IWebViewListener;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class AndroidWebView extends BaseWebView
{
    /**
     * Used only when _isMobile is false; loadURL sets it on the view's settings before loading.
     */
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36" +
            " (KHTML, like Gecko) Chrome/30.0.1599.17 Safari/537.36";

    private final ILog _log;

    private Activity _activity;
    private WebView _webView;
    private IWebCore _webCore;
    private IWebViewListener _listener;

    private String _user;
    private String _pass;
    private String _token;
    private String _javascript;

    /**
     * Both fields are volatile: loadURL writes the origin on the caller's thread, onPageStarted
     * writes the URL on the UI thread, and the bridge methods, which the WebView calls off the UI
     * thread, read both.
     */
    private volatile String _loadedOrigin;
    private volatile String _currentUrl;

    private int _width;
    private int _height;

    private boolean _jsEnabled;
    private boolean _isShowing;
    private boolean _pageLoaded;
    /**
     * The last URL that was reloaded after an error, so that the same URL is not reloaded again on
     * each of its failures.
     */
    private String _reloadedUrl;
    private boolean _isMobile = true;

    /**
     * draw paints into this Bitmap through _canvas, and render copies it to the texture.
     */
    private Bitmap _bitmap;
    private Canvas _canvas;


    public AndroidWebView(IWebCore webCore, Activity activity, ILog log, int width, int height)
    {
        super(width, height);

        _log = log.getSubLog(this);

        _webCore = webCore;
        _activity = activity;
        _width = width;
        _height = height;

        // Waits at most 500 ms for createWebView; the result of await is not checked, so the
        // constructor returns either way.
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               createWebView();
                latch.countDown();
            }
        });
        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt is logged only and not thrown again.
            _log.exception(e, "AndroidWebView::init");
        }
    }

    private void createWebView()
    {
        // Holding the lock keeps render and draw from seeing the Bitmap and Canvas while they are
        // half set.
        synchronized (_lock)
        {

            WebViewClient webClient = new WebViewClient()
            {
                // Each navigation is loaded again in this same view, and returning true tells the
                // WebView that the app has handled it.
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    _log.debug("Is loading redirected URL: " + url);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    // This is the URL whose origin the bridge methods compare with _loadedOrigin.
                    _currentUrl = url;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    _log.warn("Failed to load (%s) error code = %s: %s", failingUrl, Integer.toString(errorCode), description);

                    if (_listener != null)
                        _listener.onFailure(failingUrl, errorCode, description);

                    // A failing URL is reloaded once, not again on each of its failures; the page's
                    // refresh interval, when it has one, loads it again later.
                    if (!failingUrl.equals(_reloadedUrl))
                    {
                        _reloadedUrl = failingUrl;
                        view.reload();
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                public void onPageFinished(WebView view, String url)
                {
                    _log.info("Loaded (%s)", url);

                    if (_listener != null)
                        _listener.onPageLoaded(url);

                    // _pageLoaded is set only here and never cleared, so the script runs after the
                    // first finished page of this view's life and not after later pages or
                    // reloads.
                    if (!_pageLoaded && _javascript != null)
                    {
                        _pageLoaded = true;
                        view.loadUrl(wrapJS(_javascript));
                    }
                }
            };

            // The view is never added to a window, so the layout call below is what gives it its
            // size.
            _webView = new WebView(_activity.getApplicationContext());
            _webView.setClickable(false);
            _webView.setWebViewClient(webClient);
            _webView.setLayerType(View.LAYER_TYPE_NONE,null);
            WebSettings settings = _webView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            _webView.layout(0, 0, _width, _height);

            // ARGB_8888 uses 4 bytes a pixel, so a 1280 by 720 view needs 3,686,400 bytes.
            _bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(_bitmap);
        }
    }

    /**
     * Wraps the script so that it runs at once: it is loaded after the page has finished.
     */
    private static String wrapJS(String javascript)
    {
        // "f()" becomes "javascript: (function(){f()})();".
        return "javascript: (function(){" + javascript + "})();";
    }

    static String originOf(String url)
    {
        if (url == null)
            return null;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null)
            return null;

        return scheme.toLowerCase(Locale.ROOT) + "://" + host.toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }

    /**
     * False until loadURL has recorded an origin, and false whenever the current page's origin
     * differs.
     */
    private boolean isLoadedOrigin()
    {
        String origin = _loadedOrigin;
        return origin != null && origin.equals(originOf(_currentUrl));
    }

    public void enableJavascript(boolean value)
    {
        // This flag, like the mobile flag, takes effect at the next loadURL.
        _jsEnabled = value;
    }

    /**
     * Zero or less gives 100, and other values are held to 25..500: 10 gives 25, 150 stays 150 and
     * 800 gives 500.
     */
    void setScale(int percentage)
    {
        int amount = 100;
        if (percentage > 0)
            amount = Math.min(Math.max(25, percentage), 500);
        _webView.setInitialScale(amount);
    }

    public void setMobile(boolean value)
    {
        _isMobile = value;
    }

    public void setJavascript(String value)
    {
        _javascript = value;
    }

    public void setLogin(String user, String pass)
    {
        _user = user;
        _pass = pass;
    }

    public void setToken(String token)
    {
        _token = token;
    }

    public void loadURL(final String url)
    {
        _log.info("Loading URL: " + url);
        // Recorded before the load is posted, so the bridge can check against it as soon as the
        // first page starts.
        _loadedOrigin = originOf(url);
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                WebSettings settings = _webView.getSettings();
                settings.setJavaScriptEnabled(_jsEnabled);
                settings.setSavePassword(false);
                if (!_isMobile)
                    settings.setUserAgentString(DESKTOP_USER_AGENT);

                // Page scripts call the bridge by the name "webView", and dispose removes it by
                // the same name.
                if (_jsEnabled)
                    _webView.addJavascriptInterface(new JSObject(), "webView");

                _webView.loadUrl(url);
                // A newly loaded view starts paused and marked hidden, and draw skips it until
                // show() resumes it.
                _webView.onPause();
                _isShowing = false;
            }
        });
    }

    public void loadHTML(final String html)
    {
        _log.debug("Loading HTML: " + html);
        final String mimeType = "text/html";
        final String encoding = null;
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Loads with no base URL and leaves _loadedOrigin as it was.
                _webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
            }
        });
    }

    /**
     * Each call uploads the whole Bitmap to level 0 of the texture, then unbinds it; it must run
     * on the thread that owns the GL context.
     */
    public void render(Texture tex)
    {
        synchronized (_lock)
        {
            if (tex != null && _bitmap != null)
            {
                Gdx.gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.getTextureObjectHandle());
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _bitmap, 0);
                Gdx.gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            }
            else if(_isShowing && _bitmap == null)
            {
                // Rebuilds the Bitmap and Canvas when the view is showing but has no Bitmap.
                _bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                _canvas = new Canvas(_bitmap);
            }
        }
    }

    @Override
    public void dispose()
    {
        synchronized (_lock)
        {
            _isShowing = false;

            // _webCore is cleared at the end, so only the first call tears down, and later calls
            // do nothing.
            if (_webCore != null)
            {
                _webCore.dispose(this);

                _activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Teardown on the UI thread takes the lock so that it never overlaps draw
                        // or render.
                        synchronized (_lock)
                        {
                            if (_jsEnabled)
                                _webView.removeJavascriptInterface("webView");

                            _webView.setDrawingCacheEnabled(false);
                            _webView.removeAllViews();
                            _webView.destroy();
                            _webView = null;

                            _bitmap.recycle();
                            _bitmap = null;
                        }
                    }
                });

                _webCore = null;
                _activity = null;

                super.dispose();
            }
        }
    }

    protected void setListener(IWebViewListener value)
    {
        _listener = value;
    }

    @Override
    public void resize(int width, int height)
    {
        // The new size is stored at once, while the view's layout and the Bitmap change later on
        // the UI thread.
        _width = width;
        _height = height;
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (_lock)
                {
                    if (_webView != null)
                    {
                        _webView.layout(0, 0, _width, _height);

                        // resize bitmap by swapping for new and recycling old
                        _bitmap.recycle();
                        _bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                        // Points the same Canvas at the new Bitmap, so draw needs no other change.
                        _canvas.setBitmap(_bitmap);
                    }
                }
            }
        });

        super.resize(width, height);
    }

    public void show()
    {
        show(true);
    }

    public void hide()
    {
        show(false);
    }

    public void refresh()
    {
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Exceptions from the reload are ignored.
                    _webView.reload();
                }
                catch (RuntimeException ignore)
                {
                }
            }
        });
    }


    private void show(final boolean show)
    {
        // Posts only when the state changes; _isShowing is set at once on the caller's thread,
        // before the UI thread resumes or pauses the view.
        if (_isShowing != show)
        {
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (show)
                        _webView.onResume();
                    else
                        _webView.onPause();
                }
            });

            _isShowing = show;
        }
    }

    protected void draw()
    {
        // The fields are checked before the lock is taken; a RuntimeException from drawing is
        // swallowed, so that frame keeps the Bitmap's old contents.
        if (_isShowing && _webView != null && _canvas != null)
        {
            synchronized (_lock)
            {
                try
                {
                    _webView.draw(_canvas);
                }
                // swallow runtime exceptions
                catch (RuntimeException ignore)
                {
                }
            }
        }
    }


    /**
     * The bridge object given to page scripts; each method returns its stored value only while
     * isLoadedOrigin holds and null otherwise, so a page that has moved to another origin gets
     * nothing.
     */
    private class JSObject
    {
        @JavascriptInterface
        public String getUsername() { return isLoadedOrigin() ? _user : null; }

        @JavascriptInterface
        public String getPassword() { return isLoadedOrigin() ? _pass : null; }

        @JavascriptInterface
        public String getToken() { return isLoadedOrigin() ? _token : null; }
    }

}
