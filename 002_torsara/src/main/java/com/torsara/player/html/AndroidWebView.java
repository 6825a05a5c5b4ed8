package com.torsara.player.html;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class AndroidWebView extends BaseWebView {
	
	private static final String DESKTOP_USER_AGENT =
		    "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36" +
		    " (KHTML, like Gecko) Chrome/30.0.1599.17 Safari/537.36";
	
	private final ILog _log;
	private Bitmap _bitmap;
	private Canvas _canvas;
	private int _width;
	private int _height;

	private WebView _webView;
	private Activity _activity;
	private IWebCore _webCore;
	
	private String _user;
	private String _pass;
	private String _token;
	
	private String _javascript;
	private boolean _pageLoaded;
	private boolean _isShowing;
	private boolean _isMobile = true;
	private boolean _jsEnabled;
	private IWebViewListener _listener;
	
	public AndroidWebView(IWebCore webCore, final Activity activity, ILog log, int width, int height) {
		super(width, height);
		_log = log.getSubLog(this);
		_webCore = webCore;
		_activity = activity;
		_width = width;
		_height = height;
	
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
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				_log.warn("Failed to load (%s) error code = %d: %s", failingUrl, errorCode, description);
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
				
				if(!_pageLoaded && _javascript != null) {
					_pageLoaded = true;
					view.loadUrl(wrapJS(_javascript));
				}
			}
			
		};
		
		synchronized (_lock) {	
			
			_webView = new WebView(_activity.getApplicationContext());	
			_webView.setClickable(false);
			_webView.setWebViewClient(webClient);
			_webView.setLayerType(View.LAYER_TYPE_NONE, null);
			
			WebSettings settings = _webView.getSettings();
			settings.setDomStorageEnabled(true);
			settings.setLoadWithOverviewMode(true);
				
			_webView.layout(0, 0, _width, _height);
			
			_bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
			_canvas = new Canvas(_bitmap);
		}
	}
	
	private static String wrapJS(String javascript) {
		return "javascript: window.onload = function(){"+javascript+"};";
	}

	public void enableJavascript(boolean enable) {
		_jsEnabled = enable;
	}

	void setScale(int percentage) {
		int amount = 100;
		if (percentage > 0) {
			amount = Math.min(Math.max(25, percentage), 500);
		}
		_webView.setInitialScale(amount);
	}

	public void setMobile(boolean isMobile) {
		_isMobile = isMobile;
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
		_log.info("Loading URL: "+url);

		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WebSettings settings = _webView.getSettings();
				settings.setJavaScriptEnabled(_jsEnabled);
				settings.setSavePassword(false);
				if (!_isMobile) {
					settings.setUserAgentString(DESKTOP_USER_AGENT);
				}
				if(_jsEnabled) {
					_webView.addJavascriptInterface(new JSObject(), "webView");
				}
				_webView.loadUrl(url);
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
				_webView.loadData(html, mimeType, encoding);
			}
		});
	}
	
	public void render(final Texture tex) {
		synchronized (_lock) {
			
			if(tex != null && _bitmap != null) {
				Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, tex.getTextureObjectHandle());
				GLUtils.texImage2D(GL20.GL_TEXTURE_2D, 0, _bitmap, 0);
				Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, 0);
			} else if(_isShowing && _bitmap == null) {
				_bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
				_canvas = new Canvas(_bitmap);
			}
		}
	}

	@Override
	public void dispose() {

		synchronized (_lock) {
			_isShowing = false;
			if(_webCore != null) {
				_webCore.dispose(this);
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						synchronized (_lock) {
							if (_jsEnabled) {
								_webView.removeJavascriptInterface("webView");
							}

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

	protected void setListener(IWebViewListener listener) {
		_listener = listener;
	}

	@Override
	public void resize(final int width, final int height) {

		_width = width;
		_height = height;

		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (_lock) {

					if(_webView != null) {
						_webView.layout(0, 0, _width, _height);
						_bitmap.recycle();
						_bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
						_canvas.setBitmap(_bitmap);
					}
				}

			}
			
		});

		super.resize(width, height);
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
				try {
					_webView.reload();
				} catch(RuntimeException ignore) {}
			}
		});
	}
	
	private void show(final boolean show) {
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

	protected void draw() {
		if (_isShowing && _webView != null && _canvas != null) {
			synchronized (_lock) {
				try {
					_webView.draw(_canvas);
				} catch(RuntimeException ignore) {}
			}
		}
	}
	
	private class JSObject {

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
