/*
 * Serves canned HTTP responses on a loopback port for tests and can redirect the JVM's https URLs
 * to it. The constructor binds a free port and starts the server, and put registers the responses
 * the handler chooses from per request. routeHttps installs a process-wide URL handler once; later
 * calls only update the shared target port. stop clears that port, so later https requests fall
 * back to the JDK's own handler.
 */
package com.torsara.testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loopback HTTP server for tests. A response is keyed by "path" or "path?text": the longest key
 * whose path equals the request's and whose text is in the request's query answers; others get
 * 404. Each request is recorded as "path?query".
 */
public final class LoopbackServer {
    /**
     * Shared by every instance and read by the installed handler on request threads; 0 means no
     * server is routed.
     */
    private static volatile int _httpsPort;
    /**
     * Read and set only under the class lock. The JVM accepts a URL stream handler factory only
     * once, so it is installed on the first call alone.
     */
    private static boolean _httpsRouted;

    private final HttpServer _server;
    private final Map<String, Object[]> _responses = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A request without a query gives the text "null", so it is recorded as "path?null".
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            requests.add(path + "?" + query);
            String best = null;
            for (String key : _responses.keySet()) {
                String[] parts = key.split("\\?", 2);
                // Example: for /a?x=1&y=2, the keys "/a" and "/a?x=1" both match and "/a?y=3" does
                // not; "/a?x=1" wins because it is longer.
                if (path.equals(parts[0]) && (parts.length == 1 || query.contains(parts[1]))
                        && (best == null || key.length() > best.length())) best = key;
            }
            Object[] response = best != null ? _responses.get(best) : new Object[] { 404, new byte[0] };
            byte[] body = (byte[]) response[1];
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders((Integer) response[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        _server.start();
    }

    public int port() {
        return _server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void put(String key, int status, byte[] body) {
        _responses.put(key, new Object[] { status, body });
    }

    public void put(String key, String body) {
        put(key, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends every https request (the backend host names) here instead, until this server stops. */
    public void routeHttps() {
        synchronized (LoopbackServer.class) {
            // Set before the early return, so a newer server takes over routing even after the
            // factory exists.
            _httpsPort = port();
            if (_httpsRouted) return;
            _httpsRouted = true;
            try {
                // A URL made now keeps the JDK's https handler, for requests once the server stopped.
                final URL jdkHttps = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        // Port 0 means no server is routed, so the URL is rebuilt on the JDK
                        // handler. Otherwise only the path and query are kept, and the request
                        // goes over plain http to the loopback port.
                        return _httpsPort == 0 ? new URL(jdkHttps, url.toString()).openConnection()
                                : new URL("http", "127.0.0.1", _httpsPort, url.getFile()).openConnection();
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void stop() {
        // Only the server currently routed clears the port, so stopping another instance leaves
        // routing in place.
        if (_httpsPort == port()) _httpsPort = 0;
        _server.stop(0);
    }
}
