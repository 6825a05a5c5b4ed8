/*
 * Shows a web page for platform versions below KitKat by rendering a WebView off-screen into its
 * software drawing cache and uploading that bitmap into a GL texture. The WebView is created and
 * driven only on the Android UI thread, while render is called from the GL thread; _bitmapLock
 * guards _webView and _bitmap between the two. Each render call asks the UI thread for a fresh
 * capture and uploads the previous one. The page script can read the login or token through the
 * JSObject bridge, but only while the current page's origin matches the origin passed to loadURL.
 */
package com.torsara.player.html;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.IWebViewListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AndroidWebkitWebView extends BaseWebView {

	private final Object _bitmapLock = new Object();
	private final ILog _log;

	private Activity _activity;
	private IWebCore _webCore;
	private WebView _webView;
	private Bitmap _bitmap;
	private int _width;
	private int _height;
	
	private String _user;
	private String _pass;
	private String _token;
	
	private String _javascript;
	private volatile String _loadedOrigin;
	private volatile String _currentUrl;
	private boolean _pageLoaded;
	private boolean _isShowing;
	private boolean _jsEnabled;

	private boolean _drawing;
	
	private IWebViewListener _listener;
	private static final String TAG = "AndroidWebView";
	
	public AndroidWebkitWebView(IWebCore webCore, final Activity activity, ILog log, int width, int height) {
		super(width, height);
		_webCore = webCore;
		_log = log.getSubLog(TAG);
		_width = width;
		_height = height;
		_activity = activity;

		// The latch blocks construction until the UI thread has built the WebView, but for at most
		// 500 ms; if the constructor already runs on the UI thread, runOnUiThread executes
		// createWebView at once.
		final CountDownLatch latch = new CountDownLatch(1);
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
			_log.exception(e, "AndroidWebView::init");
		}
	}
	
	private void createWebView() {
		WebViewClient webClient = new WebViewClient() {
			
			@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				_log.debug("Is loading redirected URL: "+url);
				view.loadUrl(url);
	       return true;
	    }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded at the start of every page load, so isLoadedOrigin checks bridge calls
				// against the page actually shown, not the one first requested.
				_currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				_log.warn("Failed to load (%s) error code = %s: %s", failingUrl, Integer.toString(errorCode), description);
				if(_listener != null) {
					_listener.onFailure(failingUrl, errorCode, description);
				}
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view,String url) {
				
				_log.info("Loaded (%s)", url);
				if(_listener != null) {
					_listener.onPageLoaded(url);
				}
				
				// The injected script runs only once per view, after the first finished page;
				// _pageLoaded is never reset, so later navigations do not run it again.
				if(!_pageLoaded && _javascript != null) {
					_pageLoaded = true;
					view.loadUrl(wrapJS(_javascript));
				}
			}
			
		};
		
		synchronized (_bitmapLock) {
			
			_webView = new WebView(_activity.getApplicationContext());
			_webView.setWebViewClient(webClient);
			// Software layer rendering together with the drawing cache below is what lets
			// getDrawingCache return a bitmap of the page.
			_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			WebSettings settings = _webView.getSettings();
			settings.setDomStorageEnabled(true);
			settings.setLoadWithOverviewMode(true);

			_webView.setDrawingCacheEnabled(true);
			// The WebView is never attached to a window, so it gets its size only from this manual
			// layout, for example bounds 0,0 to 800,600 for an 800 by 600 view.
			_webView.layout(0, 0, _width, _height);
			_webView.buildDrawingCache();
		}
	}
	
	private String wrapJS(String javascript) {
		// For example "alert(1)" becomes "javascript: (function(){alert(1)})();", which loadUrl
		// runs as script in the current page, with its declarations kept inside the function.
		return "javascript: (function(){"+javascript+"})();";
	}

	private boolean isLoadedOrigin() {
		String origin = _loadedOrigin;
		// A null _loadedOrigin, as before any loadURL call, makes every bridge getter return null.
		return origin != null && origin.equals(AndroidWebView.originOf(_currentUrl));
	}

	public void enableJavascript(boolean enable) {
		// Takes effect only at the next loadURL or loadHTML, which copy it into the WebView
		// settings.
		_jsEnabled = enable;
	}

	void setScale(final int percentage) {
		// Zero or negative falls back to 100; other values are clamped to 25..500, so 10 becomes
		// 25, 150 stays 150 and 900 becomes 500.
		int amount = 100;
		if (percentage > 0) {
			amount = Math.min(Math.max(25, percentage), 500);
		}
		final int finalAmount = amount;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webView.setInitialScale(finalAmount);
			}
		});
	}

	public void setMobile(boolean isMobile) {
		//Ignore - not supported
	}

	public void setJavascript(String javascript) {
		_javascript = javascript;
	}
	
	public void setLogin(String username, String password) {
		_user = username;
		_pass = password;
	}
	
	public void setToken(String token) {
		_token = token;
	}
	
	public void loadURL(final String url) {
		_log.debug("Loading URL: "+url);
		// Set on the calling thread before the navigation is posted, so the origin check already
		// uses the new origin when the page starts.
		_loadedOrigin = AndroidWebView.originOf(url);
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WebSettings settings = _webView.getSettings();
				settings.setJavaScriptEnabled(_jsEnabled);
				settings.setSavePassword(false);
				if(_jsEnabled) {
					// The bridge is exposed to page script as the global "webView", and dispose
					// removes it under the same name.
					_webView.addJavascriptInterface(new JSObject(), "webView");
				}
				_webView.loadUrl(url);
				// The view stays paused after loading until show resumes it, so _isShowing is
				// reset to match.
				_webView.onPause();
				_isShowing = false;
			}
		});
	}

	public void loadHTML(final String html) {
		_log.debug("Loading HTML: "+html);
		final String mimeType = "text/html";
		final String encoding = null;
		_activity.runOnUiThread(new Runnable() {
			public void run() {

				final WebSettings settings = _webView.getSettings();
				settings.setJavaScriptEnabled(_jsEnabled);
				settings.setSavePassword(false);
				if(_jsEnabled) {
					_webView.addJavascriptInterface(new JSObject(), "webView");
				}
				_webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
			}
		});
	}
	
	public void render(final Texture tex) {

		synchronized (_bitmapLock) {
			// _drawing keeps at most one capture request queued on the UI thread; the render below
			// clears it once the capture has run.
			if(!_drawing) {
				_drawing = true;
				_activity.runOnUiThread(_renderRunnable);
			}

			// Uploads the most recent capture, which may be one frame behind; nothing is uploaded
			// until the first capture finishes or after dispose has cleared _bitmap.
			if(tex != null && _bitmap != null) {
				Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, tex.getTextureObjectHandle());
				GLUtils.texImage2D(GL20.GL_TEXTURE_2D, 0, _bitmap, 0);
				Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, 0);
			}
		}
	}
	
	@Override
	public void dispose() {

		_isShowing = false;
		// dispose nulls _webCore, so a second call does nothing.
		if(_webCore != null) {
			_webCore.dispose(this);
			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Teardown runs on the UI thread under the lock, so render cannot upload a
					// bitmap while it is being recycled.
					synchronized (_bitmapLock) {
						if(_jsEnabled) {
							_webView.removeJavascriptInterface("webView");
						}
						_webView.setDrawingCacheEnabled(false);
						_webView.removeAllViews();
						_webView.freeMemory();
						_webView.destroy();

						_webView = null;
						if(_bitmap != null) {
							_bitmap.recycle();
						}
						_bitmap = null;
					}
				}

			});

			_webCore = null;
			_activity = null;
			super.dispose();
		}
	}

	protected void setListener(IWebViewListener listener) {
		_listener = listener;
	}

	@Override
	public void resize(final int width, final int height) {

		// Only a real size change relays out the view; if _webView is null, a new one is created
		// at the new size.
		if(width != _width || height != _height) {
			_width = width;
			_height = height;

			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					synchronized (_bitmapLock) {

						if (_webView == null) {
							createWebView();
						} else {
							_webView.layout(0, 0, _width, _height);
						}
						_webView.buildDrawingCache();

					}

				}
			});

			super.resize(width, height);
		}
	}

	public void show() {
		show(true);
	}

	public void hide() {
		show(false);
	}
	
	public void refresh() {
		_activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				_webView.reload();
			}
		});
	}
	
	private void show(final boolean show) {
		// Repeated show or hide calls with the same state post nothing; _isShowing changes at
		// once, while the resume or pause runs later on the UI thread.
		if(_isShowing != show) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(show) {
						_webView.onResume();
					} else {
						_webView.onPause();
					}			
				}
			});
			
			_isShowing = show;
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
			// Runs on the UI thread; it swaps in the current drawing cache and clears _drawing so
			// the next render call queues another capture.
			_bitmap = _webView.getDrawingCache();
			_drawing = false;
		}
	}

	private class JSObject {
		
		@JavascriptInterface
		public String getUsername() {
			// Each getter returns its value only while the shown page's origin matches the loaded
			// origin, and null otherwise.
			return isLoadedOrigin() ? _user : null;
		}	
				
		@JavascriptInterface
		public String getPassword() {
			return isLoadedOrigin() ? _pass : null;
		}
		
		@JavascriptInterface
		public String getToken() {
			return isLoadedOrigin() ? _token : null;
		}
	}
	
}
