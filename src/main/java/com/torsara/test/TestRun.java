/*
 * Drives one hosted game as a libGDX ApplicationListener. create() runs setUp, starts the context,
 * then builds the game by reflection and initializes it with an inner service provider that itself
 * answers for the social, event, status and notification interfaces. Each render measures the
 * frame time, delivers test data whenever the timer reaches the interval, runs the actions, then
 * renders the game. The listener collections are filled by the provider as the game subscribes,
 * read by render, and cleared by startGame, so a reloaded instance starts with no subscriptions
 * while _data carries over.
 */
package com.torsara.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.apps.test.AdProvider;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.AssetProvider;
import com.torsara.player.hosting.SkinInfo;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.player.util.localization.Localizer;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.IAssetProvider;
import com.torsara.sdk.interfaces.IDownloadService;
import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.INotificationPublisher;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISkinInfo;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.test.action.TestAction;
import com.torsara.test.mock.SocialProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one hosted game outside a player, as a libGDX application. The game gets a service provider
 * built from the test context and the test data that setUp() gives: cached social items when it
 * listens to a feed, then the next item of each feed and the next event every few seconds. The
 * test actions run every frame.
 */
public class TestRun implements ApplicationListener {
    /** Seconds between two deliveries of a new social item per feed and of the next event. */
    static final float DATA_INTERVAL_SECONDS = 3;

    /**
     * Instantiated on every start and reload; it needs a no-argument constructor and must be a
     * HostedGame, or startGame throws IllegalArgumentException.
     */
    private final Class _gameClass;
    protected final TestContext _context;
    protected final ILog _log;
    /**
     * Created once per run and not reset by reload, unlike the listeners and the delivery timer.
     */
    protected final TestDataProvider _data = new TestDataProvider();
    private final List<TestAction> _actions = new ArrayList<TestAction>();
    /**
     * Feed id to its listeners. The concurrent map and copy-on-write lists let deliverTestData
     * iterate while a listener's onNewItem adds or removes listeners, without a
     * ConcurrentModificationException.
     */
    private final Map<String, List<ISocialItemListener>> _socialListeners = new ConcurrentHashMap<String, List<ISocialItemListener>>();
    private final List<IEventListener> _eventListeners = new CopyOnWriteArrayList<IEventListener>();
    /**
     * One mapper shared by the lazily built SkinInfo and Localizer of every provider.
     */
    private final ObjectMapper _mapper = new ObjectMapper();

    /**
     * Read by startGame and by the first getLocalizer call, so a change reaches the game at its
     * next start or reload.
     */
    private String _language = "English";
    /**
     * False until set, so requestShow answers no by default; it is read on each request, so it can
     * change mid-run.
     */
    private boolean _requestShow;
    private HostedGame _game;
    /**
     * Stays Unknown until the game calls onStateChanged, and keeps the last value across reloads.
     */
    private AppState _state = AppState.Unknown;
    /**
     * Set at the end of create, so the first frame's delta excludes the time spent in setUp and
     * startGame.
     */
    private long _lastFrameNanos;
    /**
     * Starts at the full interval, so the first frame delivers at once: 3 + 0.016 >= 3.
     */
    private float _sinceDelivery = DATA_INTERVAL_SECONDS;

    public TestRun(Class gameClass, TestContext context) {
        _gameClass = gameClass;
        _context = context;
        _log = context.getLog().getSubLog(this);
    }

    /** Fills the test data and the actions; called once before the game starts. */
    public void setUp() {
    }

    public void setLanguage(String language) {
        _language = language;
    }

    /** The answer the game gets to requestShow. */
    public void setRequestShow(boolean requestShow) {
        _requestShow = requestShow;
    }

    /**
     * Adds the sample items of every network: one set the game gets when it starts listening to a
     * feed, one set that is handed out item by item while it plays.
     */
    public void addDefaultSocialItems() {
        SocialProvider provider = new SocialProvider(System.getProperty("user.dir"));
        // Two separate calls give two distinct sets of objects with their own created times.
        _data._cachedSocialItems.addAll(provider.generateSocialItems());
        _data._newSocialItems.addAll(provider.generateSocialItems());
    }

    public void addEvent(String routingKey, String data) {
        // Handed out one per delivery through getNextEvent.
        _data._events.add(new EventData(routingKey, data));
    }

    public void addTestAction(TestAction action) {
        // Actions run in the order added, each frame, before the game renders.
        _actions.add(action);
    }

    public HostedGame getGame() {
        return _game;
    }

    /** The last state the game reported. */
    public AppState getState() {
        return _state;
    }

    @Override
    public void create() {
        // setUp runs first so the feeds, assets and actions exist before initialize reads them.
        setUp();
        // Gdx.files is null without a backend files module; the working directory is then used.
        _context.start(Gdx.files != null ? Gdx.files.getExternalStoragePath() : System.getProperty("user.dir"));
        startGame();
        _lastFrameNanos = System.nanoTime();
    }

    /** Disposes the game and starts a new instance of its class. */
    public void reload() {
        _log.info("Reloading %s.", _gameClass.getSimpleName());
        // A ReloadAction calls this from inside render's action loop; render then goes on to
        // render the new instance in the same frame.
        stopGame();
        startGame();
    }

    private void startGame() {
        try {
            _game = (HostedGame) _gameClass.newInstance();
        } catch (Exception e) {
            // Any failure, including a class that is not a HostedGame, ends up here with the class
            // name.
            throw new IllegalArgumentException("Can't create the game " + _gameClass.getName(), e);
        }
        // Cleared before initialize, so listeners of the disposed instance get no more deliveries
        // and the new instance registers afresh.
        _socialListeners.clear();
        _eventListeners.clear();
        // Reset so the new instance gets its first data on its first frame.
        _sinceDelivery = DATA_INTERVAL_SECONDS;
        _game.initialize(new TestServiceProvider(), _data.getFeeds(), true, _language);
        _game.create();
        // Marked as created only after create() returns.
        _game.setIsCreated(true);
        // Without a graphics backend the game gets no initial size.
        if (Gdx.graphics != null) {
            _game.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    private void stopGame() {
        if (_game != null) {
            _game.dispose();
            // Nulling makes render, resize, pause and resume skip the game, and a second call does
            // nothing, as when dispose follows a reload.
            _game = null;
        }
    }

    @Override
    public void render() {
        long now = System.nanoTime();
        // Nanoseconds to seconds: 16,666,667 ns gives about 0.0167 s.
        float delta = (now - _lastFrameNanos) / 1000000000f;
        _lastFrameNanos = now;

        _sinceDelivery += delta;
        if (_sinceDelivery >= DATA_INTERVAL_SECONDS) {
            // Reset to zero rather than reduced by the interval, so a long stall of 10 s yields
            // one delivery, not three in a row, and the next comes 3 s later.
            _sinceDelivery = 0;
            deliverTestData();
        }
        for (TestAction action : _actions) {
            action.update(this, delta);
        }
        if (_game != null) {
            _game.render();
        }
        // Only a video player that is also an IVideoRenderer is drawn and resized by the run.
        if (_context._videoPlayer instanceof IVideoRenderer) {
            ((IVideoRenderer) _context._videoPlayer).renderVideo();
        }
    }

    /** Hands the next item of each listened feed's network, and the next event, to the game. */
    private void deliverTestData() {
        // One item per listened feed, chosen by that feed's network, so two feeds on the same
        // network each take their own item.
        for (Map.Entry<String, List<ISocialItemListener>> entry : _socialListeners.entrySet()) {
            SocialItem item = _data.getNextSocialItem(getNetwork(entry.getKey()));
            // No item left for that network: the feed gets nothing this round.
            if (item == null) {
                continue;
            }
            for (ISocialItemListener listener : entry.getValue()) {
                listener.onNewItem(entry.getKey(), item);
            }
        }
        // At most one event per round, sent to every connected listener.
        EventData event = _data.getNextEvent();
        if (event != null) {
            for (IEventListener listener : _eventListeners) {
                listener.onEvent(event.getRoutingKey(), event.getData());
            }
        }
    }

    /**
     * Linear search of the feed definitions; null when no definition has this id.
     */
    private SocialNetwork getNetwork(String feedId) {
        for (SocialFeedDefinition feed : _data.getFeeds()) {
            if (feed.getId().equals(feedId)) {
                return feed.getSocialNetwork();
            }
        }
        return null;
    }

    @Override
    public void resize(int width, int height) {
        if (_game != null) {
            _game.resize(width, height);
        }
        if (_context._videoPlayer instanceof IVideoRenderer) {
            ((IVideoRenderer) _context._videoPlayer).resize(width, height);
        }
    }

    @Override
    public void pause() {
        if (_game != null) {
            _game.pause();
        }
    }

    @Override
    public void resume() {
        if (_game != null) {
            _game.resume();
        }
    }

    @Override
    public void dispose() {
        // The game is disposed before the context it uses, then the context's memory report is
        // logged.
        stopGame();
        _context.dispose();
        _log.info(_context.printMemoryUsage());
    }

    /** The services of the game under test. */
    private class TestServiceProvider implements IServiceProvider, ISocialProvider, IEventProvider, IAppStatusListener, INotificationPublisher {
        private final FileHandleResolver _resolver = new InternalFileHandleResolver();
        /**
         * The game's log is named after its class, under the run's log.
         */
        private final ILog _gameLog = _log.getSubLog(_gameClass.getSimpleName());
        /**
         * Built per start from the test data's assets.
         */
        private final IAssetProvider _assetProvider = new AssetProvider(_data.getAssets());
        private final IAdProvider _adProvider = new AdProvider();
        private ILocalizer _localizer;
        private ISkinInfo _skinInfo;
        private IFontGenerator _fontGenerator;

        @Override
        public IDownloadService getDownloadService() {
            return _context._downloadService;
        }

        @Override
        public IVideoPlayer getVideoPlayer() {
            return _context._videoPlayer;
        }

        @Override
        public ISocialProvider getSocialProvider() {
            return this;
        }

        @Override
        public IAssetProvider getAssetProvider() {
            return _assetProvider;
        }

        @Override
        public ILog getLog() {
            return _gameLog;
        }

        @Override
        public FileHandleResolver getAssetHandleResolver() {
            return _resolver;
        }

        /**
         * Built on first request and kept for this provider, that is for one game start;
         * synchronized so concurrent first calls build only one.
         */
        @Override
        public synchronized ISkinInfo getSkinInfo() {
            if (_skinInfo == null) {
                _skinInfo = new SkinInfo(_resolver, _gameLog, _mapper);
            }
            return _skinInfo;
        }

        @Override
        public IAppStatusListener getAppStatusListener() {
            return this;
        }

        @Override
        public INotificationPublisher getNotificationPublisher() {
            return this;
        }

        @Override
        public IAdProvider getAdProvider() {
            return _adProvider;
        }

        @Override
        public synchronized ILocalizer getLocalizer() {
            if (_localizer == null) {
                // Takes the language current at the first call and logs to the run's log, not the
                // game's.
                _localizer = new Localizer(_resolver, _mapper, _log, _language);
            }
            return _localizer;
        }

        @Override
        public synchronized IFontGenerator getFontGenerator() {
            if (_fontGenerator == null) {
                _fontGenerator = new FontGenerator(_resolver, _log);
            }
            return _fontGenerator;
        }

        @Override
        public IEventProvider getEventProvider() {
            return this;
        }

        /** Like the player, a new listener first gets the cached items of its feed. */
        @Override
        public void addListener(String feedId, ISocialItemListener listener) {
            // Cached items of the feed are replayed synchronously before the listener is
            // registered; with addDefaultSocialItems, "facebookFeed" gets both Facebook items
            // here.
            for (SocialItem item : _data.getCachedItems()) {
                if (feedId.equals(item.getMatchedFeedId())) {
                    listener.onNewItem(feedId, item);
                }
            }
            List<ISocialItemListener> listeners = _socialListeners.get(feedId);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<ISocialItemListener>();
                _socialListeners.put(feedId, listeners);
            }
            // Adding the same listener twice for a feed keeps one entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(String feedId, ISocialItemListener listener) {
            List<ISocialItemListener> listeners = _socialListeners.get(feedId);
            if (listeners != null) {
                listeners.remove(listener);
                // Dropping the empty list stops deliverTestData from taking items for that feed.
                if (listeners.isEmpty()) {
                    _socialListeners.remove(feedId);
                }
            }
        }

        @Override
        public void connect(IEventListener listener) {
            // No duplicate check: a listener connected twice gets each event twice.
            _eventListeners.add(listener);
        }

        @Override
        public void onStateChanged(AppState state) {
            _log.info("Game state: %s", state.name());
            // Kept for getState.
            _state = state;
        }

        @Override
        public boolean requestShow() {
            _log.info("Game requested show, answer %s.", Boolean.toString(_requestShow));
            return _requestShow;
        }

        @Override
        public boolean requestShow(String feedId) {
            _log.info("Game requested show for feed %s, answer %s.", feedId, Boolean.toString(_requestShow));
            // Both overloads give the same answer; the feed id is only logged.
            return _requestShow;
        }

        @Override
        public void post(SocialItem item) {
            // Notifications are only logged.
            _log.info("Notification: social item %s", item.getId());
        }

        @Override
        public void post(String text) {
            _log.info("Notification: %s", text);
        }
    }
}
