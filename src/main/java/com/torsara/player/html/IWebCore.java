package com.torsara.player.html;

import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewFactory;

/**
 * The platform's web engine: creates the web views and keeps them drawn.
 */
public interface IWebCore extends IWebViewFactory {
    void initialize();

    /** Forgets a view that is being disposed. */
    void dispose(IWebView view);

    void dispose();
}
