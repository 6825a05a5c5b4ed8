/*
 * Loads the PKCS12 key store into a TLS context, binds an HTTPS server to the loopback address
 * only, with one handler for every path on a cached thread pool, and resolves each request path
 * canonically, answering only for regular files strictly inside the data folder.
 */
package com.torsara.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the backend REST server (setup info, schedule, theme, version, ads/send,
 * notifications/connect, app packages). It is a static HTTPS file server: each request, whatever
 * its method and query, is answered with the file of the same path under the data folder, or 404.
 * Started by stubs/start-stubs.sh.
 *
 * Usage: BackendServer DATA_DIR KEYSTORE.p12 KEYSTORE_PASSWORD [PORT]
 */
public class BackendServer implements HttpHandler {
    private final File _root;

    public BackendServer(final File root) throws IOException {
        _root = root.getCanonicalFile();
    }

    public static void main(final String[] args) throws Exception {
        final File root = new File(args[0]);
        final char[] password = args[2].toCharArray();
        final int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;

        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        final HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new BackendServer(root));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Backend stand-in serving " + root + " on https://127.0.0.1:" + port);
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try {
            final URI uri = exchange.getRequestURI();
            final File file = new File(_root, uri.getPath()).getCanonicalFile();
            final boolean found = file.isFile() && file.getPath().startsWith(_root.getPath() + File.separator);
            System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + (found ? 200 : 404));

            if (!found) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            final byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
