/*
 * Creates one web view per requested size, picking the implementation class by the device's
 * platform API level, and keeps every live view in a shared list guarded by _listLock. On KitKat
 * or newer, initialize starts a runnable that draws each view once per frame and re-posts itself
 * on the libGDX application thread until dispose stops it.
 */
package com.torsara.player.html;

import android.app.Activity;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.IWebView;

import java.util.ArrayList;
import java.util.List;

public class AndroidWebCore implements IWebCore {

	private final Activity _activity;
	private final ILog _log;
	private final List<IWebView> _views;
	private final boolean _isChromium;

	private final Object _listLock = new Object();

	/**
	 * Starts true so the first initialize call starts the draw loop; further initialize calls
	 * while the loop runs do nothing.
	 */
	private boolean _disposed = true;

	public AndroidWebCore(Activity activity, ILog log) {
		_activity = activity;
		_log = log;
		_views = new ArrayList<IWebView>(2);
		_isChromium = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public void initialize() {
		if(_isChromium && _disposed) {
			_disposed = false;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(!_disposed) {
						synchronized (_listLock) {
							// The cast holds because createView builds only AndroidWebView
							// instances when _isChromium is true, the only case in which this loop
							// runs.
							for(IWebView view : _views) {
								((AndroidWebView)view).draw();
							}
						}
						// Re-posting the same runnable schedules it for the next frame; the loop
						// ends on the first run after dispose sets _disposed.
						Gdx.app.postRunnable(this);
					}
				}
			});
		}
	}

	public IWebView createView(int width, int height) {
		IWebView view = null;
		if(_isChromium) {
			view = new AndroidWebView(this, _activity, _log, width, height);
		} else {
			view = new AndroidWebkitWebView(this, _activity, _log, width, height);
		}

		synchronized (_listLock) {
			_views.add(view);
		}
		return view;
	}
	
	public void dispose() {
		_disposed = true;
		// Iterate over a copy: each view removes itself from _views while disposing
		for(IWebView view : new ArrayList<IWebView>(_views)) {
			view.dispose();
		}
		_views.clear();
	}

	@Override
	public void dispose(IWebView view) {
		// Called back by a view from its own dispose, so the core stops holding or drawing it.
		_views.remove(view);
	}

}
