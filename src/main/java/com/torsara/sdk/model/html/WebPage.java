/*
 * Holds the settings a web view uses to load and show one page, as plain fields with getters and
 * setters and no validation. A page should carry a URL or HTML, and IWebView.loadPage declares
 * InvalidWebpageException for a page with neither. The booleans default to false, so JavaScript
 * and the mobile-site option are off unless set.
 */
package com.torsara.sdk.model.html;

/**
 * A page for a web view: its url or its HTML, and how to show it.
 */
public class WebPage {
    private String _url;
    private String _html;
    private boolean _javascriptEnabled;
    /**
     * Script text kept as given. Nothing here checks it or ties it to _javascriptEnabled.
     */
    private String _javascriptOnload;
    private String _username;
    private String _password;
    private String _token;
    private int _refreshInterval;
    private boolean _useMobileSite;
    /**
     * IWebView's comment says views sort by this value. It defaults to 0, so pages that never set
     * it tie.
     */
    private int _order;

    public String getURL() {
        return _url;
    }

    public void setURL(String url) {
        _url = url;
    }

    public String getHTML() {
        return _html;
    }

    public void setHTML(String html) {
        _html = html;
    }

    public boolean isJavascriptEnabled() {
        return _javascriptEnabled;
    }

    public void setJavascriptEnabled(boolean javascriptEnabled) {
        _javascriptEnabled = javascriptEnabled;
    }

    public String getJavascriptOnload() {
        return _javascriptOnload;
    }

    public void setJavascriptOnload(String javascriptOnload) {
        _javascriptOnload = javascriptOnload;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getToken() {
        return _token;
    }

    public void setToken(String token) {
        _token = token;
    }

    /** Seconds between refreshes; zero or less for none. */
    public int getRefreshInterval() {
        return _refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        _refreshInterval = refreshInterval;
    }

    public boolean useMobileSite() {
        return _useMobileSite;
    }

    public void setUseMobileSite(boolean useMobileSite) {
        _useMobileSite = useMobileSite;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        _order = order;
    }
}
