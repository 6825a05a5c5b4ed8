package com.torsara.player.html;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.torsara.common.logging.ILog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AndroidWebView extends BaseWebView {
    private static final String TAG = "AndroidWebView";

    private final ILog _log;
    private final Object _bitmapLock = new Object();

    private WebView _webView;
    private Canvas _canvas;
    private Bitmap _bitmap;
    private Activity _activity;

    private String _user;
    private String _pass;
    private String _token;
    private String _javascript;

    private int _width;
    private int _height;

    private boolean _isShowing;
    private boolean _pageLoaded;
    private boolean _jsEnabled;

    public AndroidWebView(final Activity activity, final Context context, ILog log, int width, int height) {
        super(width, height);
        _log = log.getSubLog(TAG);
        _width = width;
        _height = height;
        _activity = activity;
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewClient webClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        _log.debug("Is loading redirected URL: " + url);
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        _log.debug("Failed to load (" + failingUrl + ") error code = " + errorCode + ": " + description);
                        view.reload();
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (!_pageLoaded && _javascript != null) {
                            _pageLoaded = true;
                            view.loadUrl(wrapJS(_javascript));
                        }
                    }
                };

                _webView = new WebView(context);
                _webView.setWebViewClient(webClient);
                _webView.setLayerType(View.LAYER_TYPE_NONE, null);
                WebSettings settings = _webView.getSettings();
                settings.setDomStorageEnabled(true);

                _webView.layout(0, 0, _width, _height);

                _bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                _canvas = new Canvas(_bitmap);

                latch.countDown();
            }
        });

        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }
    }

    private String wrapJS(String javascript) {
        return "javascript: window.onload = function(){" + javascript + "};";
    }

    @Override
    public void enableJavascript(boolean enable) {
        _jsEnabled = enable;
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(_jsEnabled);
        _webView.addJavascriptInterface(new JSObject(), "webView");
    }

    @Override
    public void setMobile(boolean isMobile) {
    }

    @Override
    public void setJavascript(String javascript) {
        _javascript = javascript;
    }

    @Override
    public void setLogin(String username, String password) {
        _user = username;
        _pass = password;
    }

    @Override
    public void setToken(String token) {
        _token = token;
    }

    @Override
    public void loadURL(final String url) {
        _log.debug("Loading URL: " + url);
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.loadUrl(url);
                WebSettings settings = _webView.getSettings();
                settings.setJavaScriptEnabled(_jsEnabled);
                settings.setSavePassword(false);
                _webView.onPause();
                _isShowing = false;
            }
        });
    }

    @Override
    public void loadHTML(final String html) {
        _log.debug("Loading HTML: " + html);
        final String mimeType = "text/html";
        final String encoding = null;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.loadData(html, mimeType, encoding);
            }
        });
    }

    @Override
    public void render(Texture tex) {
        if (tex != null) {
            synchronized (_bitmapLock) {
                Gdx.gl.glBindTexture(GLES20.GL_TEXTURE_2D, tex.getTextureObjectHandle());
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, _bitmap, 0);
                Gdx.gl.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
    }

    @Override
    public void dispose() {
        _isShowing = false;
        _webView.destroy();
        _bitmap.recycle();
        super.dispose();
    }

    @Override
    public void resize(int width, int height) {
        _width = width;
        _height = height;

        synchronized (_bitmapLock) {
            _webView.layout(0, 0, _width, _height);
            _bitmap.recycle();
            _bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
            _canvas.setBitmap(_bitmap);
        }

        super.resize(width, height);
    }

    @Override
    public void show() {
        show(true);
    }

    @Override
    public void hide() {
        show(false);
    }

    @Override
    public void refresh() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.reload();
            }
        });
    }

    private void show(final boolean show) {
        if (_isShowing != show) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        _webView.onResume();
                    } else {
                        _webView.onPause();
                    }
                }
            });
            _isShowing = show;
        }
    }

    protected void draw() {
        if (_isShowing && _webView != null && _canvas != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                _activity.runOnUiThread(_renderRunnable);
            } else {
                render();
            }
        }
    }

    private final Runnable _renderRunnable = new Runnable() {
        @Override
        public void run() {
            render();
        }
    };


    private void render() {
        synchronized (_bitmapLock) {
            _webView.draw(_canvas);
        }
    }

    private class JSObject {
        public JSObject() {}

        @JavascriptInterface
        public String getUsername() {
            return _user;
        }

        @JavascriptInterface
        public String getPassword() {
            return _pass;
        }

        @JavascriptInterface
        public String getToken() {
            return _token;
        }
    }
}
