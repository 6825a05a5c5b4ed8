package com.torsara.player.service.download;

import org.apache.http.HttpResponse;

/**
 * Makes HTTP GET requests.
 */
public interface IHttpClient {
    /** Returns the response, or null when the request could not be made. */
    HttpResponse execute(String url, int connectionTimeout);
}
