/*
 * Exercises the database layer through four of its callers: CacheService, DbResourceCache,
 * AppLoader and MessageSender. Each test opens a JdbcSqlConnectionFactory on player.db in a fresh
 * temporary folder, and the factory is closed after the test. Several callers do their work off
 * the calling thread. The tests therefore wait with PlayerFixture.waitFor, blocking queues or a
 * latch, and then read the result either through the caller or straight from its table with a new
 * connection.
 */
package com.torsara.player.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.hosting.AppLoader;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppLoadData;
import com.torsara.player.hosting.launcher.data.AppLoadState;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.model.event.cache.CacheSocialItemEvent;
import com.torsara.player.model.event.cache.RemoveCachedSocialItemEvent;
import com.torsara.player.model.event.connection.FailedMessageEvent;
import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.MessageType;
import com.torsara.player.service.CacheService;
import com.torsara.player.service.download.DbResourceCache;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.player.social.SocialItemParser;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.metric.MetricProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the database layer, through the classes that use it.
 */
public class DatabaseCallersTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    private final TestLog _log = new TestLog();
    private JdbcSqlConnectionFactory _factory;

    @Before
    public void setUp() {
        // A new factory per test, on a file inside that test's temporary folder.
        _factory = new JdbcSqlConnectionFactory(new File(_folder.getRoot(), "player.db").getPath(), _log);
    }

    @After
    public void tearDown() {
        // JUnit rules wrap @Before and @After, so the factory is closed before the TemporaryFolder
        // rule deletes the folder.
        _factory.close();
    }

    @Test
    public void cacheServiceStoresSocialItemsForTheirFeed() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        final CacheService cache = new CacheService(_factory, new SocialItemParser(mapper, _log), mapper, _log);
        // ThreadEnforcer.ANY lets the test thread post, and the registered cache receives the
        // social item events.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(cache);

        TwitterItem item = new TwitterItem();
        // The apostrophes in the item and feed ids must survive the trip through SQL. The feed
        // lookup still has to find exactly one item.
        item.setId("it'1");
        item.setMatchedFeedId("feed'1");
        item.setCreatedTime(DateTime.now().minusHours(1));
        item.setText("hello");
        bus.post(new CacheSocialItemEvent(item));
        // Storing happens asynchronously, so the test polls until the item shows up for its feed.
        assertTrue(PlayerFixture.waitFor(() -> cache.getItemsForFeed("feed'1").size() == 1));

        List<SocialItem> items = cache.getItemsForFeed("feed'1");
        assertEquals(1, items.size());
        assertEquals("hello", ((TwitterItem) items.get(0)).getText());
        // An unknown feed yields an empty list, not null.
        assertEquals(0, cache.getItemsForFeed("other").size());

        // Removal is asynchronous too, so the test polls until the feed is empty.
        bus.post(new RemoveCachedSocialItemEvent(item));
        assertTrue(PlayerFixture.waitFor(() -> cache.getItemsForFeed("feed'1").isEmpty()));
    }

    @Test
    public void dbResourceCacheRefreshesLastUsageOnGet() throws Exception {
        // The resource's lastUsage is set a day in the past. A get must replace it both in the
        // returned object and in the downloadcache table.
        DbResourceCache cache = new DbResourceCache(_factory, _log);
        Resource resource = new Resource();
        resource._id = "http://host/a.png";
        resource.url = resource._id;
        resource.filePath = "/tmp/a.png";
        resource.lastUsage = DateTime.now().minusDays(1).toString();
        cache.put(resource);

        Resource got = cache.get(resource._id);
        assertEquals("/tmp/a.png", got.getFilePath());
        // Differs from the stored day-old value, so get refreshed it.
        assertNotEquals(resource.lastUsage, got.lastUsage);
        ISqlConnection connection = _factory.create();
        // Read straight from the table with a new connection, bypassing the cache class.
        Resource stored = connection.selectSingle("downloadcache", "_id = ?", resource._id);
        connection.close();
        assertEquals(got.lastUsage, stored.lastUsage);
        assertEquals(resource.url, stored.url);

        cache.remove(resource._id);
        // After remove, get returns null rather than a stale entry.
        assertNull(cache.get(resource._id));
    }

    @Test
    public void appLoaderStoresLoadDataAndItsState() throws Exception {
        // Every call on this proxy is treated as a download. args[0] is the request, whose file
        // path receives a zip with one empty app.txt entry. args[1] is the listener, which is told
        // at once that the resource is ready. args[2] is handed back to the listener unchanged.
        final IDownloadService downloads = (IDownloadService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDownloadService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Serves the package at once: a zip holding one file.
                        Request request = (Request) args[0];
                        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(request.getFilePath()))) {
                            zip.putNextEntry(new ZipEntry("app.txt"));
                        }
                        ((IResourceReadyListener) args[1]).onResourceReady(request.getId(), args[2]);
                        return null;
                    }
                });
        // Answers null to every call.
        IDynamicClassLoader classLoader = (IDynamicClassLoader) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDynamicClassLoader.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        // Collects AppStateChangedEvent posts, which may arrive on another thread, so the test can
        // wait on them.
        final BlockingQueue<AppStateChangedEvent> loaded = new LinkedBlockingQueue<>();
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new Object() {
            @Subscribe
            public void onAppStateChanged(AppStateChangedEvent event) {
                loaded.add(event);
            }
        });
        AppLoader loader = new AppLoader(Platform.Desktop, _factory, downloads, null, new ObjectMapper(), null, null,
                null, bus, classLoader, _log);
        // The loader keeps its app folders under the temporary folder.
        loader.initialize(_folder.getRoot().getPath());
        AppDefinition app = new AppDefinition(new AppDefinitionData().setId("app1").setAppVersion(3)
                .setJarAppLocationUrl("http://host/app1.jar"));

        loader.loadApp(app);
        // poll returns null after ten seconds, which fails the test with a NullPointerException
        // instead of hanging.
        assertEquals("app1", loaded.poll(10, TimeUnit.SECONDS).getId());

        ISqlConnection connection = _factory.create();
        // The load data is stored in app_loader under the app id. It must be COMPLETE, carry
        // version 3 from the definition, and point at a root folder where app.txt was unpacked.
        AppLoadData data = connection.selectSingle("app_loader", "_id = ?", "app1");
        connection.close();
        assertEquals(AppLoadState.COMPLETE, data.getState());
        assertEquals(3, data.getVersion());
        assertTrue(new File(data.getRootPath(), "app.txt").isFile());
    }

    @Test
    public void messageSenderReloadsUnsentMessages() throws Exception {
        // Two rows are stored before the sender exists, so they are already in the table when it
        // loads.
        _factory.ensureTableExists("unsent_messages", FailedMessageEvent.class);
        ISqlConnection connection = _factory.create();
        connection.insert("unsent_messages", FailedMessageEvent.create("m1", "{}", MessageType.ProofOfPlay, "ex", "rk"));
        connection.insert("unsent_messages", FailedMessageEvent.create("m2", "{}", MessageType.ProofOfPlay, "ex", "rk"));
        connection.close();

        // The constructor starts the load of unsent messages, and the pending count is polled
        // until both rows are counted.
        final MessageSender sender = new MessageSender(null, _factory, new ObjectMapper(), new MetricProvider(), _log);
        assertTrue(PlayerFixture.waitFor(() -> sender.getPendingCount() == 2));
    }

    @Test
    public void messageSenderQueuesAMessageSentDuringTheLoadOnce() throws Exception {
        final List<Runnable> loads = new ArrayList<>();
        final CountDownLatch loaded = new CountDownLatch(1);
        // This factory's asyncLoad only records the load. The table is read when the test runs the
        // recorded Runnable.
        JdbcSqlConnectionFactory lateLoad = new JdbcSqlConnectionFactory(new File(_folder.getRoot(), "late.db").getPath(), _log) {
            @Override
            public void asyncLoad(final String tableName, final ISqlLoaderListener listener) {
                // The load reads the table only when the test runs it.
                loads.add(() -> super.asyncLoad(tableName, cursor -> {
                    listener.onLoaded(cursor);
                    // Counted down after the sender's listener returns, so a successful await
                    // means the sender has finished handling the cursor.
                    loaded.countDown();
                }));
            }
        };
        MessageSender sender = new MessageSender(null, lateLoad, new ObjectMapper(), new MetricProvider(), _log);
        // Sent while the load is still held back.
        sender.send(new Message("play", MessageType.ProofOfPlay, "ex", "rk") {});

        // Assumes the sender's constructor requested exactly one load. Running it lets the
        // deferred read go ahead.
        loads.get(0).run();
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // 1, not 2: the message sent during the load is queued only once.
        assertEquals(1, sender.getPendingCount());
        lateLoad.close();
    }
}
