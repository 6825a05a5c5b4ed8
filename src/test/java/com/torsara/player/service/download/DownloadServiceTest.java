/*
 * Runs DownloadService with a real HTTP client and SQLite cache against a loopback HttpServer
 * built in setUp. The server counts requests per path in _hits. Paths starting with /slow are held
 * until _release is counted down or 10 seconds pass, and paths starting with /missing get a 404;
 * every response carries BODY. newService builds a fresh service over the same database and
 * temporary root, so a second service acts as a restarted player. The hit counts show whether a
 * URL was fetched again or whether joined requests shared one fetch.
 */
package com.torsara.player.service.download;

import com.sun.net.httpserver.HttpServer;
import com.torsara.player.database.JdbcSqlConnectionFactory;
import com.torsara.player.database.TestLog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IDownloadListener;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.utilities.metric.MetricProvider;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DownloadService with HttpDownloader, AndroidHttpClient and DbResourceCache on SQLite, against a
 * loopback HTTP server.
 */
public class DownloadServiceTest {
    /**
     * The same 11 bytes are sent for every path, including the 404.
     */
    private static final byte[] BODY = "image bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private final TestLog _log = new TestLog();
    /**
     * Handlers run on pooled server threads while the tests read the counts, so the map and its
     * counters are concurrent.
     */
    private final Map<String, AtomicInteger> _hits = new ConcurrentHashMap<>();
    /**
     * A single latch releases every held /slow request at once; tearDown counts it down too, so no
     * handler is left waiting.
     */
    private final CountDownLatch _release = new CountDownLatch(1);
    private HttpServer _server;
    private String _base;
    private JdbcSqlConnectionFactory _db;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; _base is built from the bound port afterwards.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            _hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            try {
                if (path.startsWith("/slow")) {
                    // If the latch is never released, await returns after 10 seconds and the
                    // response is sent anyway; an interrupt is swallowed with the same result.
                    _release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignore) {
            }
            // For example, /missing.png gets 404 and /slow.zip gets 200 once released.
            int status = path.startsWith("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        // A cached pool keeps a held /slow request from blocking other requests to the server.
        _server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
        _db = new JdbcSqlConnectionFactory(new File(_folder.getRoot(), "player.db").getPath(), _log);
    }

    @After
    public void tearDown() {
        // Releasing before stop lets any handler held on /slow finish.
        _release.countDown();
        _server.stop(0);
        _db.close();
    }

    /**
     * The service is initialized with the temporary root; downloads land in Download/Resource
     * under it, as the first test asserts.
     */
    private DownloadService newService() {
        IHttpClient client = new AndroidHttpClient(_log);
        DownloadService service = new DownloadService(new HttpDownloader(client, _log),
                new DbResourceCache(_db, _log), new MetricProvider(), _log);
        service.initialize(_folder.getRoot().getPath());
        return service;
    }

    private int hits(String path) {
        AtomicInteger count = _hits.get(path);
        return count == null ? 0 : count.get();
    }

    @Test
    public void hostedAppDownloadIsKeptInTheCache() throws Exception {
        // Each callback adds one array; onFailed adds a one-element array, so a failure shows up
        // in the asserts on the result.
        final BlockingQueue<String[]> ready = new ArrayBlockingQueue<>(2);
        IDownloadListener listener = new IDownloadListener() {
            @Override
            public void onReady(String url, String filePath, Object state) {
                ready.add(new String[]{url, filePath, (String) state});
            }

            @Override
            public void onFailed(String id, DownloadFailReason reason, Object state) {
                ready.add(new String[]{"failed " + reason});
            }
        };
        String url = _base + "/a/picture.png";
        // The string "first" is the state object, and onReady hands it back as its third argument.
        newService().start(url, listener, "first");
        String[] result = ready.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(url, result[0]);
        assertEquals("first", result[2]);
        File file = new File(result[1]);
        // The extension comes from the URL, here ".png".
        assertTrue(file.getPath().endsWith(".png"));
        assertEquals(new File(_folder.getRoot(), "Download/Resource").getPath(), file.getParent());
        assertEquals("image bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A player started again finds it in the database and does not fetch it again.
        DownloadService again = newService();
        // The second service shares the database, so it reports the same file with its own state
        // "second".
        again.start(url, listener, "second");
        result = ready.poll(10, TimeUnit.SECONDS);
        assertEquals("second", result[2]);
        assertEquals(file.getPath(), result[1]);
        assertEquals(file.getPath(), again.getFilePath(url));
        // One hit across both services shows that the second start came from the cache.
        assertEquals(1, hits("/a/picture.png"));
    }

    @Test
    public void playerGetBlocksUntilDownloaded() throws Exception {
        // No '.' in the url: the file gets the default extension.
        String url = "http://localhost:" + _server.getAddress().getPort() + "/avatar";
        DownloadService service = newService();
        // get returns only after the file exists, so isFile can be asserted at once.
        Resource resource = service.get(url, 10);
        assertEquals(url, resource.getUrl());
        assertTrue(resource.getFilePath().endsWith(".jpg"));
        assertTrue(new File(resource.getFilePath()).isFile());
        // A second get returns the same path without another request, so the hit count stays at 1.
        assertEquals(resource.getFilePath(), service.get(url, 10).getFilePath());
        assertEquals(1, hits("/avatar"));
    }

    @Test
    public void failuresCarryTheirReason() throws Exception {
        int closedPort;
        // A socket is bound to a free port and closed again, leaving a port that most likely has
        // no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/x.png";
        DownloadService service = newService();
        final BlockingQueue<Object> failed = new ArrayBlockingQueue<>(1);
        service.start(unreachable, new IDownloadListener() {
            @Override
            public void onReady(String url, String filePath, Object state) {
                failed.add("ready");
            }

            @Override
            public void onFailed(String id, DownloadFailReason reason, Object state) {
                failed.add(reason);
            }
        }, null);
        // A refused connection is reported to the listener as INVALID_HOST.
        assertEquals(DownloadFailReason.INVALID_HOST, failed.poll(10, TimeUnit.SECONDS));

        try {
            // A 404 makes the blocking get throw a DownloadException with INVALID_FILE.
            service.get(_base + "/missing.png", 10);
            fail();
        } catch (DownloadException e) {
            assertEquals(DownloadFailReason.INVALID_FILE, e.getReason());
        }
        assertEquals(1, service.getFailedDownloads().size());
    }

    @Test
    public void joinedRequestsKeepTheirOwnState() throws Exception {
        final DownloadService service = newService();
        final Map<String, Object> states = new ConcurrentHashMap<>();
        final CountDownLatch done = new CountDownLatch(2);
        // Each ready callback records its own state; a failure only counts down, so the final
        // check catches it.
        IResourceReadyListener listener = new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object state) {
                states.put((String) state, state);
                done.countDown();
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
                done.countDown();
            }
        };
        String url = _base + "/slow.zip";
        // Two starts for the same URL, while the first request is held at /slow.
        service.start(url, listener, "a");
        service.start(url, listener, "b");
        long end = System.currentTimeMillis() + 10000;
        // The loop waits up to 10 seconds until the server has seen the request and the service
        // lists exactly one download, meaning the second start joined the first.
        while ((hits("/slow.zip") == 0 || service.getDownloads().size() != 1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Releasing lets the single response complete so that both listeners are called.
        _release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // One hit shows that the joined requests shared one fetch while each kept its own state.
        assertEquals(1, hits("/slow.zip"));
        assertTrue(states.containsKey("a") && states.containsKey("b"));
    }
}
