/*
 * Wraps one engine view so the player can load pages, inject a script and copy the rendered pixels
 * into a libGDX texture. Loads start on the render thread while the caller waits. A background
 * thread then polls until loading ends, runs the stored script with its login and token
 * placeholders filled in, and posts allocation of the pixel buffer. render copies the view's pixel
 * bytes into that buffer and uploads them. render, resize and refresh share one lock, so the view
 * is not resized or reloaded during an upload.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;

public class DesktopWebView extends BaseWebView {

    /**
     * Guards the engine view across render, resize and refresh.
     */
    private final Object _lock = new Object();

    private final WebCore _core;
    private final WebSession _session;
    private final WebView _view;

    /**
     * Direct buffer for the GL upload; it stays null until the first load has finished, so render
     * draws nothing before then.
     */
    private ByteBuffer _buffer;

    private int _width;
    private int _height;

    private boolean _showing;

    private String _username;
    private String _password;
    private String _token;
    private String _javascript;

    /**
     * OpenGL format enum for BGRA byte order, which GL20 does not define; render passes it as the
     * source pixel format.
     */
    private static final int GL_BGRA = 32993;

    public DesktopWebView(WebView view, WebSession session, WebCore core, int width, int height) {
        super(width, height);
        _core = core;
        _view = view;
        _session = session;
        _width = width;
        _height = height;
    }

    @Override
    public void enableJavascript(boolean enable) {
    }

    /**
     * The desktop engine has one user agent, so the mobile flag changes nothing.
     */
    @Override
    public void setMobile(boolean useMobileSite) {
    }

    @Override
    public void setJavascript(String javascript) {
        _javascript = javascript;
    }

    /**
     * Each placeholder call is matched literally, with its dot and parentheses escaped, and
     * replaced by the value as a quoted JS string. quoteReplacement keeps any $ or backslash in
     * the value from being read as a group reference. For example, webView.getToken() with token
     * abc becomes 'abc'.
     */
    private String parseJS(String javascript) {
        String parsedJS = javascript.replaceAll("webView\\.getUsername\\(\\)", Matcher.quoteReplacement(stringifyJS(_username)));
        parsedJS = parsedJS.replaceAll("webView\\.getPassword\\(\\)", Matcher.quoteReplacement(stringifyJS(_password)));
        parsedJS = parsedJS.replaceAll("webView\\.getToken\\(\\)", Matcher.quoteReplacement(stringifyJS(_token)));
        return parsedJS;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for each quote is
     * not doubled again; it's becomes 'it\'s' and a\b becomes 'a\\b'.
     */
    private String stringifyJS(String value) {
        // escape so the value stays inside the single-quoted JS literal
        String escaped = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
        return "\'" + escaped + "\'";
    }

    @Override
    public void setLogin(String username, String password) {
        _username = username;
        _password = password;
    }

    @Override
    public void setToken(String token) {
        _token = token;
    }

    @Override
    public void loadURL(final String url) {
        // The caller waits until the render thread has called loadURL, so the isLoading poll in
        // loadView starts only after the load was issued.
        final CountDownLatch latch = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                _view.loadURL(url);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException ignore) { }

        loadView();
    }

    @Override
    public void loadHTML(final String html) {
        final CountDownLatch latch = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                _view.loadHTML(html);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException ignore) { }

        loadView();
    }

    private void loadView() {
        Thread t = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // Polls every 10 ms on this background thread, so the render thread is not
                    // blocked while the page loads.
                    while(_view.isLoading()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignore) { }
                    }

                    if(_javascript != null) {
                        // Parsing happens after the load, so it uses whatever login and token were
                        // set by then.
                        _javascript = parseJS(_javascript);
                        executeJavascript();
                    }

                    initializeBuffer();
                }
            }
        );
        t.start();
    }

    private void executeJavascript() {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                System.out.println("executing javascript");
                _view.executeJavascript(_javascript);
            }
        });
    }

    private void initializeBuffer() {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // Sized from the view's current pixel array; render grows it if a later frame is
                // larger.
                _buffer = ByteBuffer.allocateDirect(_view.getBuffer().length);
            }
        });
    }

    public void render(Texture texture) {
        synchronized (_lock) {
            // Draws nothing while hidden, without a texture, or before initializeBuffer has run.
            if(_showing && texture != null && _buffer != null) {
                byte[] encodedData = _view.getBuffer();

                if(encodedData.length > 0) {
                    if(encodedData.length > _buffer.capacity()) {
                        _buffer = ByteBuffer.allocateDirect(encodedData.length);
                    }

                    texture.bind();
                    try {
                        // put copies the frame in from the buffer start, and rewind resets the
                        // position so GL reads from byte 0. The bytes are read as BGRA and stored
                        // as RGBA at the current width and height.
                        Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, GL20.GL_RGBA, _width, _height, 0, GL_BGRA, GL20.GL_UNSIGNED_BYTE, _buffer.put(encodedData).rewind());
                    } catch(IllegalArgumentException ignore) { } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        _view.destroy();
        super.dispose();
    }

    @Override
    public void resize(final int width, final int height) {
        // The size fields change before the lock is taken; the view itself is resized under the
        // lock, so it never changes size in the middle of an upload in render.
        _width = width;
        _height = height;
        synchronized (_lock) {
            _view.resize(_width, _height);
        }
        super.resize(width, height);
    }

    @Override
    public void refresh() {
        synchronized (_lock) {
            _view.reload();
        }
    }

    @Override
    public void show() {
        _showing = true;
    }

    @Override
    public void hide() {
        _showing = false;
    }
}
