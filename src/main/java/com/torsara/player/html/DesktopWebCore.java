/*
 * Creates one shared web engine core and session on the libGDX render thread and builds engine
 * views for callers. initialize posts the setup, which then starts an updater that reposts itself
 * and pumps the core on each run until dispose sets the flag. createView posts a view build and
 * blocks until that build has run. Posted runnables run in the order they are posted, so a view
 * created after initialize sees the core and session already built.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewFactory;

import java.util.concurrent.CountDownLatch;

public class DesktopWebCore implements IWebViewFactory, IWebCore {

    private WebCore _core;
    private WebSession _session;

    private boolean _initialized;
    private boolean _disposed;

    @Override
    public void initialize() {
        if(!_initialized) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _core = new WebCore();
                    _session = new WebSession(_core);
                    Gdx.app.postRunnable(new CoreUpdater());
                }
            });
            // Set right away, before the posted setup runs, so a second call posts nothing.
            _initialized = true;
        }
    }

    @Override
    public IWebView createView(int width, int height) {
        ViewCreation viewCreation = new ViewCreation(width, height);
        // The caller must not be the render thread: getView waits for this runnable, and the
        // render thread only runs it after the caller returns.
        Gdx.app.postRunnable(viewCreation);
        return new DesktopWebView(viewCreation.getView(), _session, _core, width, height);
    }

    @Override
    public void dispose() {
        // Stops CoreUpdater from reposting itself on its next run.
        _disposed = true;
        if(_core != null) {
            _core.shutdown();
        }
    }

    /**
     * Views are not listed here; each destroys its own engine view.
     */
    @Override
    public void dispose(IWebView view) {
    }

    private class ViewCreation implements Runnable {

        private final CountDownLatch _latch;

        private WebView _view;
        private int _width;
        private int _height;

        private ViewCreation(int width, int height) {
            _width = width;
            _height = height;
            _latch = new CountDownLatch(1);
        }

        @Override
        public void run() {
            _view = new WebView(_core, _session, _width, _height);
            _latch.countDown();
        }

        public WebView getView() {
            try {
                // If the wait is interrupted, the exception is swallowed and the returned view may
                // still be null.
                _latch.await();
            } catch (Exception ignore) { }

            return _view;
        }
    }

    private class CoreUpdater implements Runnable {
        @Override
        public void run() {
            if(!_disposed) {
                if(_core != null) {
                    _core.update();
                }
                // Reposting keeps the core updating once per pass of posted runnables.
                Gdx.app.postRunnable(this);
            }
        }
    }
}
