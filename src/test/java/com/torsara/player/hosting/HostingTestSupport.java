package com.torsara.player.hosting;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.torsara.common.logging.ILog;
import com.torsara.player.database.TestLog;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.ISettingsProvider;
import com.torsara.player.util.settings.SettingData;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.hosting.HostedGame;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Helpers of the hosting tests: plain doubles of Gdx.app (runs posted runnables at once),
 * Gdx.graphics (zero sizes) and Gdx.files (external storage in a temp folder), a loopback HTTP server, the routing of the
 * backend's https host names to it, and hosted-app jars compiled at test time.
 */
public final class HostingTestSupport {
    public static final ILog LOG = new TestLog();
    public static final File ROOT = createRoot();
    private static volatile int _httpsPort;
    private static boolean _httpsRouted;

    private HostingTestSupport() {
    }

    private static File createRoot() {
        try {
            File root = java.nio.file.Files.createTempDirectory("hosting").toFile();
            final String external = root.getPath() + File.separator;
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
                    (proxy, method, args) -> {
                        if (method.getName().equals("postRunnable")) {
                            ((Runnable) args[0]).run();
                        }
                        return defaultValue(method.getReturnType());
                    });
            Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
                    (proxy, method, args) -> defaultValue(method.getReturnType()));
            Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getExternalStoragePath": return external;
                            case "external": return new FileHandle(new File(external, (String) args[0]));
                            case "internal": case "absolute": case "local": return new FileHandle(new File((String) args[0]));
                            default: return defaultValue(method.getReturnType());
                        }
                    });
            return root;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class || type == long.class || type == float.class) return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
        return null;
    }

    public static ObjectMapper mapper() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /** Settings of a desktop player in the given environment, kept in memory. */
    public static Settings settings(Environment environment) {
        final Map<String, String> values = new ConcurrentHashMap<>();
        return new Settings(true, environment, new ISettingsProvider() {
            @Override public List<SettingData> get() { return new ArrayList<>(); }
            @Override public String get(String key) { return values.get(key); }
            @Override public void set(String key, String value) { if (value == null) values.remove(key); else values.put(key, value); }
        }, LOG);
    }

    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return condition.call();
    }

    /**
     * Compiles a public HostedGame subclass (class body given) and packs it into a jar, so the class
     * exists only in that jar.
     */
    public static byte[] buildAppJar(String className, String body) throws Exception {
        File dir = java.nio.file.Files.createTempDirectory(ROOT.toPath(), "jar").toFile();
        int dot = className.lastIndexOf('.');
        String source = "package " + className.substring(0, dot) + ";\npublic class " + className.substring(dot + 1)
                + " extends com.torsara.sdk.hosting.HostedGame {\npublic int getVersion() { return 1; }\n" + body + "\n}\n";
        File src = new File(dir, className.substring(dot + 1) + ".java");
        java.nio.file.Files.write(src.toPath(), source.getBytes(StandardCharsets.UTF_8));
        String cp = location(HostedGame.class) + File.pathSeparator + location(ApplicationListener.class);
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler.run(null, null, null, "-nowarn", "-source", "8", "-target", "8", "-cp", cp, "-d", dir.getPath(), src.getPath()) != 0) {
            throw new IllegalStateException("Could not compile " + className);
        }
        String entry = className.replace('.', '/') + ".class";
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new JarEntry(entry));
            jar.write(java.nio.file.Files.readAllBytes(new File(dir, entry).toPath()));
            jar.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** Sends every https request (the backend host names) to the given loopback server instead. */
    public static synchronized void routeHttpsTo(Server server) {
        _httpsPort = server.port();
        if (_httpsRouted) return;
        _httpsRouted = true;
        try {
            // A URL made now keeps the JDK's https handler, for requests once the server stopped.
            final URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return _httpsPort == 0 ? new URL(jdkHttps, url.toString()).openConnection()
                            : new URL("http", "127.0.0.1", _httpsPort, url.getFile()).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loopback HTTP server. A response is keyed by "path" or "path?text": the longest key whose path
     * equals the request's and whose text is in the request's query answers.
     */
    public static final class Server {
        private final HttpServer _server;
        private final Map<String, Object[]> _responses = new ConcurrentHashMap<>();
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

        public Server() throws IOException {
            _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            _server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String query = String.valueOf(exchange.getRequestURI().getRawQuery());
                requests.add(path + "?" + query);
                String best = null;
                for (String key : _responses.keySet()) {
                    String[] parts = key.split("\\?", 2);
                    if (path.equals(parts[0]) && (parts.length == 1 || query.contains(parts[1]))
                            && (best == null || key.length() > best.length())) best = key;
                }
                Object[] response = best != null ? _responses.get(best) : new Object[] { 404, new byte[0] };
                byte[] body = (byte[]) response[1];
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

        public void stop() {
            if (_httpsPort == port()) _httpsPort = 0;
            _server.stop(0);
        }
    }
}
