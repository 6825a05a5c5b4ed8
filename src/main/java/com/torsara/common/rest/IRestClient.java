package com.torsara.common.rest;

import java.util.Map;

/**
 * A client for the backend's REST interface.
 */
public interface IRestClient {

    /**
     * Sends an HTTP GET to the url with the parameters added as a query string, and maps the
     * response body to the given type. {@code String.class} returns the body as text.
     */
    <T> T get(String url, Class<T> type, Map<String, String> queryParams) throws RestClientException;
}
