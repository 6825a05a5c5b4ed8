/*
 * Exercises AndroidWebCore and AndroidWebView under Robolectric, reaching private fields and the
 * non-public setListener through reflection. Gdx.app is replaced by a proxy whose postRunnable
 * queues runnables in _posted instead of running them, so the test decides when render-thread work
 * runs. The single test covers a desktop page load with JavaScript and credentials, the bridge's
 * origin check, the single reload after an error, mobile HTML in a second view and one pass of the
 * core's draw loop.
 */
package com.torsara.player.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torsara.player.database.TestLog;
import com.torsara.player.html.AndroidWebCore;
import com.torsara.player.html.AndroidWebView;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.model.html.WebPage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {
    /**
     * The Application proxy fills this list; the test runs an entry by removing it.
     */
    private final List<Runnable> _posted = new ArrayList<Runnable>();

    /**
     * Looks the field up on AndroidWebView itself, so target must be an AndroidWebView instance.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = AndroidWebView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * getMethod finds only public methods of the runtime class, inherited ones included;
     * setAccessible allows the call even when the declaring class is not public.
     */
    private static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    @Test
    public void loadsPagesWithTheirSettingsAndDrawsIntoItsBitmap() throws Exception {
        // The render thread: runnables wait in a list (GL does not run here).
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] { Application.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only postRunnable has an effect; every other call on Gdx.app does
                        // nothing and returns null.
                        if (method.getName().equals("postRunnable")) {
                            _posted.add((Runnable) args[0]);
                        }
                        return null;
                    }
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidWebCore core = new AndroidWebCore(activity, new TestLog());

        IWebView view = core.createView(64, 32);
        WebView webView = (WebView) field(view, "_webView");
        ShadowWebView shadow = shadowOf(webView);
        final List<String> loaded = new ArrayList<String>();
        // setListener is not public, so it is looked up with getDeclaredMethod and made
        // accessible.
        Method setListener = AndroidWebView.class.getDeclaredMethod("setListener", IWebViewListener.class);
        setListener.setAccessible(true);
        setListener.invoke(view, new IWebViewListener() {
            @Override
            public void onFailure(String failingUrl, int errorCode, String description) {
            }

            @Override
            public void onPageLoaded(String url) {
                loaded.add(url);
            }
        });

        WebPage page = new WebPage();
        page.setURL("http://localhost:8080/page");
        page.setJavascriptEnabled(true);
        page.setJavascriptOnload("start()");
        page.setUsername("user");
        page.setPassword("secret");
        page.setToken("token");
        page.setUseMobileSite(false);
        // Set before loadPage so that the shadow fires the client callbacks for the load that
        // follows.
        shadow.performSuccessfulPageLoadClientCallbacks();
        view.loadPage(page);

        assertEquals("http://localhost:8080/page", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // With setUseMobileSite(false), the view is expected to use a desktop user agent that
        // contains "Windows NT".
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows NT"));

        // The credential bridge answers pages of the loaded origin only.
        Object bridge = shadow.getJavascriptInterface("webView");
        // Robolectric's WebView then calls the page callbacks of each load on the main looper.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("user", call(bridge, "getUsername"));
        assertEquals("secret", call(bridge, "getPassword"));
        assertEquals("token", call(bridge, "getToken"));
        assertEquals("[http://localhost:8080/page]", loaded.toString());
        // Once the page has finished, the onload script is wrapped in an immediately invoked
        // function and loaded as a javascript: URL.
        assertEquals("javascript: (function(){start()})();", shadow.getLastLoadedUrl());
        // A failed load is reloaded once, not over and over.
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", "http://localhost:8080/page");
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", "http://localhost:8080/page");
        assertEquals(1, shadow.getReloadInvocations());
        // Starting a page on another host is what makes the bridge stop answering.
        shadow.getWebViewClient().onPageStarted(webView, "http://other.example/", null);
        assertNull(call(bridge, "getUsername"));

        // A mobile HTML page in a second view keeps the WebView's own agent and no script bridge.
        IWebView mobile = core.createView(64, 32);
        WebView mobileWebView = (WebView) field(mobile, "_webView");
        WebPage html = new WebPage();
        // The # and % check that the HTML reaches loadDataWithBaseURL character for character.
        html.setHTML("<p>#1 at 100%</p>");
        html.setUseMobileSite(true);
        mobile.loadPage(html);
        assertEquals("<p>#1 at 100%</p>", shadowOf(mobileWebView).getLastLoadDataWithBaseURL().data);
        assertFalse(mobileWebView.getSettings().getJavaScriptEnabled());
        // The agents differ because only the first, non-mobile view had its agent replaced.
        assertNotEquals(webView.getSettings().getUserAgentString(), mobileWebView.getSettings().getUserAgentString());

        // The core's draw loop paints a shown view into its bitmap on the render thread.
        webView.setBackground(new ColorDrawable(Color.RED));
        view.show();
        ShadowLegacyCanvas canvas = Shadow.extract(field(view, "_canvas"));
        // Clearing drops runnables queued while the views were set up, so entry 0 is the one
        // posted by initialize.
        _posted.clear();
        core.initialize();
        _posted.remove(0).run();
        // Running that runnable paints the red background once into the view's bitmap canvas. The
        // last assertion expects exactly one runnable queued again, which keeps the loop going.
        assertEquals(1, canvas.getRectPaintHistoryCount());
        assertEquals(Color.RED, canvas.getDrawnRect(0).paint.getColor());
        assertEquals(1, _posted.size());
    }
}
