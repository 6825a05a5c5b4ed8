/*
 * Tests AndroidWebkitWebView built directly with an IWebCore proxy and a Gdx.app proxy that both
 * do nothing and return null, so no render-thread work is ever queued or run. The tests cover the
 * script bridge's origin check, HTML loaded with # and % intact, and dispose on a view that never
 * drew.
 */
package com.torsara.player.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torsara.player.database.TestLog;
import com.torsara.player.html.AndroidWebkitWebView;
import com.torsara.player.html.IWebCore;
import com.torsara.sdk.model.html.WebPage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebkitWebViewTest {
    /**
     * Gdx.app is static and shared between tests, so it is set again for every view. Each view is
     * 64x32 and gets its own activity.
     */
    private AndroidWebkitWebView createView() {
        // The render thread never runs here, so no texture (and no GL) is made.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] { Application.class },
                (proxy, method, args) -> null);
        IWebCore core = (IWebCore) Proxy.newProxyInstance(IWebCore.class.getClassLoader(), new Class[] { IWebCore.class },
                (proxy, method, args) -> null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AndroidWebkitWebView(core, activity, new TestLog(), 64, 32);
    }

    /**
     * Reads the private _webView field so that the test can reach its Robolectric shadow.
     */
    private static WebView webView(AndroidWebkitWebView view) throws Exception {
        Field field = AndroidWebkitWebView.class.getDeclaredField("_webView");
        field.setAccessible(true);
        return (WebView) field.get(view);
    }

    private static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    @Test
    public void theBridgeAnswersPagesOfTheLoadedOriginOnly() throws Exception {
        AndroidWebkitWebView view = createView();
        WebView webView = webView(view);
        ShadowWebView shadow = shadowOf(webView);
        WebPage page = new WebPage();
        page.setURL("http://localhost:8080/page");
        page.setJavascriptEnabled(true);
        page.setUsername("user");
        page.setPassword("secret");
        page.setToken("token");
        // Armed before loadPage so that the load's client callbacks are queued; runOneTask then
        // delivers them on the main looper.
        shadow.performSuccessfulPageLoadClientCallbacks();
        view.loadPage(page);
        shadowOf(Looper.getMainLooper()).runOneTask();

        Object bridge = shadow.getJavascriptInterface("webView");
        assertEquals("user", call(bridge, "getUsername"));
        // A page start on another host withdraws the bridge's answers.
        shadow.getWebViewClient().onPageStarted(webView, "http://other.example/", null);
        assertNull(call(bridge, "getUsername"));
        // All three credentials are withheld, not only the user name.
        assertNull(call(bridge, "getPassword"));
        assertNull(call(bridge, "getToken"));
    }

    @Test
    public void loadsHtmlWithItsHashAndPercentSigns() throws Exception {
        AndroidWebkitWebView view = createView();
        WebPage page = new WebPage();
        page.setHTML("<p>#1 at 100%</p>");
        // No URL or JavaScript is set; only the data handed to the WebView is checked.
        view.loadPage(page);
        assertEquals("<p>#1 at 100%</p>", shadowOf(webView(view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void disposesBeforeAnythingWasDrawn() throws Exception {
        AndroidWebkitWebView view = createView();
        WebView webView = webView(view);
        // The check comes after idle(), so dispose may post the destroy to the main looper rather
        // than call it directly.
        view.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shadowOf(webView).wasDestroyCalled());
    }
}
