/*
 * Runs the REST client against a loopback server with three canned routes: JSON on /version, 403
 * on /denied and 500 on /broken. A new server starts before each test and stops after it, and
 * tests read the recorded requests to see what was sent. Covers JSON mapping, query encoding, raw
 * String bodies and how failures map to error codes.
 */
package com.torsara.utilities.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.database.TestLog;
import com.torsara.testutil.LoopbackServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestClientTest {

    /**
     * Public fields named like the JSON keys, so Jackson's ObjectMapper fills them without
     * annotations.
     */
    public static class Version {
        public int appVersion;
        public String name;
    }

    /**
     * The non-ASCII character checks that the body is encoded and decoded as UTF-8.
     */
    private static final byte[] JSON = "{\"appVersion\":12,\"name\":\"Player é\"}".getBytes(StandardCharsets.UTF_8);

    private LoopbackServer _server;

    @Before
    public void startServer() throws IOException {
        _server = new LoopbackServer();
        _server.put("/version", 200, JSON);
        _server.put("/denied", 403, JSON);
        _server.put("/broken", 500, JSON);
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    private String lastRequest() {
        // The most recent request, recorded as "path?query".
        return _server.requests.get(_server.requests.size() - 1);
    }

    @Test
    public void getSendsTheQueryAndMapsTheJson() throws Exception {
        RestClient client = new RestClient(new ObjectMapper(), new TestLog());
        Map<String, String> params = new HashMap<>();
        params.put("token", "a b&c");

        Version version = client.get(_server.url("/version"), Version.class, params);

        assertEquals(12, version.appVersion);
        assertEquals("Player é", version.name);
        // The space becomes + and the & becomes %26, so the value stays a single parameter.
        assertEquals("/version?token=a+b%26c", lastRequest());
        // With String as the target type, the body comes back verbatim, and a query already in the
        // URL is sent unchanged.
        assertEquals("{\"appVersion\":12,\"name\":\"Player é\"}", client.get(_server.url("/version?x=1"), String.class));
        assertEquals("/version?x=1", lastRequest());
    }

    @Test
    public void errorsGiveRestClientExceptionWithAccessDeniedAsCodeOne() {
        RestClient client = new RestClient(new ObjectMapper(), new TestLog());
        // A 403 maps to ACCESS_DENIED, while the 500 below maps to GENERAL_ERROR.
        assertEquals(RestClientException.ACCESS_DENIED, errorCode(client, _server.url("/denied")));
        assertEquals(RestClientException.GENERAL_ERROR, errorCode(client, _server.url("/broken")));
        _server.stop();
        // With the server stopped the connection itself fails, which also yields GENERAL_ERROR.
        assertEquals(RestClientException.GENERAL_ERROR, errorCode(client, _server.url("/version")));
    }

    private static int errorCode(RestClient client, String url) {
        try {
            client.get(url, Version.class);
        } catch (RestClientException e) {
            return e.getErrorCode();
        }
        fail("No RestClientException for " + url);
        // fail always throws; this return only lets the method complete.
        return -1;
    }
}
