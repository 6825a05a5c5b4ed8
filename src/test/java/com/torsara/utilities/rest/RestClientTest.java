package com.torsara.utilities.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.database.TestLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestClientTest {

    public static class Version {
        public int appVersion;
        public String name;
    }

    private HttpServer _server;
    private String _base;
    private String _lastQuery;

    @Before
    public void startServer() throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                _lastQuery = exchange.getRequestURI().getRawQuery();
                String path = exchange.getRequestURI().getPath();
                int status = path.equals("/version") ? 200 : path.equals("/denied") ? 403 : 500;
                byte[] body = "{\"appVersion\":12,\"name\":\"Player é\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    @Test
    public void getSendsTheQueryAndMapsTheJson() throws Exception {
        RestClient client = new RestClient(new ObjectMapper(), new TestLog());
        Map<String, String> params = new HashMap<>();
        params.put("token", "a b&c");

        Version version = client.get(_base + "/version", Version.class, params);

        assertEquals(12, version.appVersion);
        assertEquals("Player é", version.name);
        assertEquals("token=a+b%26c", _lastQuery);
        assertEquals("{\"appVersion\":12,\"name\":\"Player é\"}", client.get(_base + "/version?x=1", String.class));
        assertEquals("x=1", _lastQuery);
    }

    @Test
    public void errorsGiveRestClientExceptionWithAccessDeniedAsCodeOne() {
        RestClient client = new RestClient(new ObjectMapper(), new TestLog());
        assertEquals(RestClientException.ACCESS_DENIED, errorCode(client, _base + "/denied"));
        assertEquals(RestClientException.GENERAL_ERROR, errorCode(client, _base + "/broken"));
        _server.stop(0);
        assertEquals(RestClientException.GENERAL_ERROR, errorCode(client, _base + "/version"));
    }

    private static int errorCode(RestClient client, String url) {
        try {
            client.get(url, Version.class);
        } catch (RestClientException e) {
            return e.getErrorCode();
        }
        fail("No RestClientException for " + url);
        return -1;
    }
}
