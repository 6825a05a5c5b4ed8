/*
 * Performs JSON GET requests. withQuery first appends the URL-encoded parameters. The connection
 * then gets 30-second connect and read timeouts, and the status code is mapped to a
 * RestClientException kind. The UTF-8 body goes to Jackson unless a String was asked for. Any
 * IOException, including Jackson's parse errors, becomes a RestClientException, and the finally
 * block disconnects the connection whether the call returns or throws.
 */
package com.torsara.utilities.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Sends GET requests over HttpURLConnection and maps the JSON responses with Jackson.
 */
public class RestClient implements IRestClient {
    /**
     * Used for both the connect timeout and the read timeout; the read timeout limits each wait
     * for data, not the whole transfer.
     */
    private static final int TIMEOUT_MS = 30000;

    private final ObjectMapper _mapper;
    private final ILog _log;

    public RestClient(final ObjectMapper mapper, final ILog log) {
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    public <T> T get(final String url, final Class<T> type) throws RestClientException {
        // An empty map makes withQuery return the URL unchanged.
        return get(url, type, Collections.<String, String>emptyMap());
    }

    @Override
    public <T> T get(final String url, final Class<T> type, final Map<String, String> queryParams) throws RestClientException {
        final String fullUrl = withQuery(url, queryParams);
        _log.verbose("GET %s", fullUrl);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");

            final int status = connection.getResponseCode();
            // 401 and 403 are tested before the general range so that callers see ACCESS_DENIED
            // rather than GENERAL_ERROR. The message names the URL without its query.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new RestClientException(String.format("Access denied (HTTP %d) for %s", status, url), RestClientException.ACCESS_DENIED);
            }
            // Any other status outside 200..299, such as 404 or 500, is a GENERAL_ERROR.
            if (status < 200 || status >= 300) {
                throw new RestClientException(String.format("HTTP %d for %s", status, url), RestClientException.GENERAL_ERROR);
            }

            final InputStream in = connection.getInputStream();
            final String body;
            try {
                body = IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }

            // A String target gets the raw body as it is, with no JSON parsing.
            if (type == String.class) {
                return type.cast(body);
            }
            // An empty or whitespace-only body yields null instead of a Jackson error on empty
            // input.
            return body.trim().isEmpty() ? null : _mapper.readValue(body, type);
        } catch (IOException e) {
            throw new RestClientException(String.format("GET %s failed: %s", url, e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String withQuery(final String url, final Map<String, String> queryParams) throws RestClientException {
        if (queryParams.isEmpty()) {
            return url;
        }

        final StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (final Map.Entry<String, String> param : queryParams.entrySet()) {
                builder.append(separator)
                        .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, an
            // IOException subclass, so it is caught here.
            throw new RestClientException("Could not encode the query", e);
        }
        return builder.toString();
    }
}
