/*
 * Hosts the player as the libGDX application listener. It owns one current HostedGame and forwards
 * create, render, resize, pause and resume to it, drawing the call-to-action and notification bars
 * over the game, or a splash screen when no game is set. Game switches are posted to the libGDX
 * main thread, optionally through a TransitionGame. create blocks on a latch until run or runSetup
 * is called, then starts setup or the loading screen. A timer compares frame counts and posts an
 * ErrorEvent when rendering stops, and game exceptions become Error app-state events on the Otto
 * bus.
 */
package com.torsara.player.hosting;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.player.hosting.transition.TransitionGame;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.hosting.view.NotificationBar;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.player.model.event.system.AppSwitchedEvent;
import com.torsara.player.model.event.system.ErrorEvent;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.sdk.view.Tween.SpriteTween;
import com.squareup.otto.Bus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Singleton
public class GameHost implements ApplicationListener {
    /**
     * Watchdog period: render must tick at least once in each 15-second window, or an ErrorEvent
     * is posted.
     */
    private static final int MAX_FROZEN_SECONDS = 15; // max number of seconds that render frame ticks can be stuck before we restart the player

    private final CallToActionService _callToActionService;
    private final CallToActionBar _callToActionBar;
    private final NotificationBar _notificationBar;
    private final SetupService _setupService;
    private final SplashScreen _splashScreen;
    private final IVideoRenderer _videoRenderer;
    private final Bus _bus;
    private final ILog _log;
    /**
     * Incremented on the render thread and read by the watchdog timer thread, hence atomic.
     */
    private final AtomicLong _frameTicks;
    /**
     * Count of one: released by run and awaited at the end of create.
     */
    private final CountDownLatch _runLatch;
    private final TweenManager _tweenManager;
    private HostedGame _currentGame;
    private SpriteBatch _spriteBatch;
    private TransitionGame _transitionGame;
    private Timer _renderThreadCheckTimer;
    /**
     * Set by runSetup before run releases the latch; the latch makes the write visible to create
     * after its await.
     */
    private boolean _runSetup;

    @Inject
    public GameHost(CallToActionService callToActionService,
                    CallToActionBar callToActionBar,
                    NotificationBar notificationBar,
                    SetupService setupService,
                    SplashScreen splashScreen,
                    IVideoRenderer videoRenderer,
                    Bus bus,
                    ILog log) {
        _callToActionService = callToActionService;
        _callToActionBar = callToActionBar;
        _notificationBar = notificationBar;
        _setupService = setupService;
        _splashScreen = splashScreen;
        _videoRenderer = videoRenderer;
        _bus = bus;
        _log = log.getSubLog(this);
        _tweenManager = new TweenManager();
        _frameTicks = new AtomicLong();
        _runLatch = new CountDownLatch(1);
    }

    /**
     * Notify GameHost to start. GameHost will wait for run until it will start the rendering process
     */
    public void run() { _runLatch.countDown(); }

    /**
     * Notify GameHost to start setup. GameHost will wait for run until it will start the rendering process
     */
    public void runSetup(SetupState state, ISetupCompleteListener callback) {
        // The flag, state and listener must be set before run, because create may already be
        // waiting on the latch and acts as soon as it is released.
        _runSetup = true;
        _splashScreen.setState(state);
        _setupService.setSetupCompleteListener(callback);
        run();
    }

    public void switchToGame(HostedGame game) {
        _log.debug("[Method: switchToGame]");
        // The outgoing game is paused and all video is stopped; a failure here is only logged, so
        // the switch still goes ahead.
        if (_currentGame != null) {
            try {
                _currentGame.pause();
                _videoRenderer.stopAllVideo();
            } catch (Throwable e) {
                final String stackTrace = ExceptionUtils.getStackTrace(e);
                _log.error("pause: Received an uncaught exception: %s", stackTrace);
            }
        }

        // A null game leaves nothing current, so render falls back to the splash screen.
        if (game == null) {
            _currentGame = null;
            return;
        }

        _log.debug("[Method: switchToGame] Game: %s.", game.getClass().getSimpleName());
        // For a new game, creation is posted to the main thread, so the switch completes after
        // this method returns.
        if (!game.isCreated())
            // New app, first we need to create, call create and then resume
            createAndSwitch(game);
        else
            // This app was created, we can set it and resume
            setAndResume(game);
    }

    public void switchToGameWithTransition(final HostedGame game) {
        _log.debug("[Method: switchToGameWithTransition]");
        // With no game showing there is nothing to transition from, so it switches directly, on
        // the libGDX main thread.
        if (_currentGame == null) {
            _log.debug("[Method: switchToGameWithTransition] currentGame is null.");
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    switchToGame(game);
                }
            });
            return;
        }

        // With a current game but a null target nothing changes; unlike switchToGame, this does
        // not clear the current game.
        if (game == null) {
            _log.debug("[Method: switchToGameWithTransition] Game is null.");
            return;
        }

        _log.debug("[Method: switchToGameWithTransition] From: %s, To: %s.",
               _currentGame.getClass().getSimpleName(), game.getClass().getSimpleName());

        // We need to switch to libGDX main thread to notify TransitionGame about the change
        Gdx.app.postRunnable(new Runnable(){

            @Override
            public void run() {
                _log.debug("Inside the libgdx main thread.");
                // _currentGame and _transitionGame are read when the runnable runs on the main
                // thread, not when it was posted.
                if (_transitionGame.setGames(_currentGame, game))
                    switchToGame(_transitionGame);
                else
                    // The transition could not be set up, so we just switch to the game
                    switchToGame(game);
            }
        });
    }

    public void createAndSwitch(final HostedGame game) {
        _log.debug("[Method: createAndSwitch] Game: %s.", game.getClass().getSimpleName());
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                _log.debug("Creating game.");
                try {
                    // A failed create leaves the game uncreated and not current, and posts an
                    // Error state for it instead of switching.
                    game.create();
                    game.setIsCreated(true);
                } catch (Throwable e) {
                    final String method = String.format("createAndSwitch, Game: %s", game.getClass().getSimpleName());
                    handleGameException(e, method, game);
                    return;
                }

                _log.debug("Resuming game.");
                setAndResume(game);
            }
        });
    }

    private void setAndResume(HostedGame game) {
        _log.debug("[Method: setAndResume] Game: %s.", game.getClass().getSimpleName());
        // Set before resume so render draws this game from the next frame; a resume or resize
        // failure is logged, and the game stays current.
        _currentGame = game;
        if (_currentGame == null)
            return;

        try {
            _currentGame.resume();
            _currentGame.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        } catch (Throwable e) {
            final String stackTrace = ExceptionUtils.getStackTrace(e);
            _log.error("resume or resize: Received an uncaught exception: %s", stackTrace);
        }

        // We don't notify on transition games
        if (!(_currentGame instanceof TransitionGame))
            _bus.post(new AppSwitchedEvent());
    }

    @Override
    public void create() {
        _log.debug("Creating.");
        // Update screen size to have proper initial values
        _videoRenderer.initialize();
        ScreenTool.update();

        // Register tween accessors
        Tween.registerAccessor(Sprite.class, new SpriteTween());
        Tween.registerAccessor(BitmapFontCache.class, new FontTween());

        // Fonts and bar assets load from internal files, not through AssetHandleResolver's
        // external folder.
        final FileHandleResolver assetHandleResolver = new InternalFileHandleResolver();
        // Create fonts
        final IFontGenerator fontGenerator = new FontGenerator(assetHandleResolver, _log);

        _spriteBatch = new SpriteBatch();

        // Setup bars
        _notificationBar.setup(_tweenManager, fontGenerator);
        _splashScreen.setup(assetHandleResolver, fontGenerator, _tweenManager);
        _callToActionBar.setup(assetHandleResolver, _tweenManager, fontGenerator, _spriteBatch);
        // Starts the call-to-action timer here, before run is called; its bar was set up on the
        // line above.
        _callToActionService.startRotation();

        // Create transition game
        _transitionGame = new TransitionGame(this, _log);
        // Created once and marked created, so switchToGame takes the setAndResume path for it.
        _transitionGame.create();
        _transitionGame.setIsCreated(true);

        // Notify any other services that this has completed
        _bus.post(new GameHostReadyEvent());

        // Keep track of frame ticks to detect if render thread is frozen
        startRenderThreadCheckTimer();

        // If run wasn't called we have to wait till we will run
        try {
            _log.debug("Waiting");
            // Blocks the thread calling create, which libGDX uses for rendering, until run. An
            // interrupt ends the wait early, and the method continues as if run had been called.
            _runLatch.await();
        } catch (InterruptedException ignored) { }

        if (_runSetup) {
            // Start setup
            _setupService.start();
        } else {
            // Not in setup by default. go to loading screen
            _setupService.loadingScreen();
        }

        _log.debug("Create finished");
    }

    @Override
    public void resize(int width, int height) {
        // The bars are resized every time, the splash screen only when no game is current, and the
        // video renderer last.
        ScreenTool.update();
        _callToActionBar.resize(width, height, _spriteBatch);
        _notificationBar.resize(width, height, _spriteBatch);
        if (_currentGame != null)  {
            try {
                _currentGame.resize(width, height);
            } catch (Throwable e) {
                handleGameException(e, "resize", _currentGame);
            }
        } else {
            _splashScreen.resize(width, height, _spriteBatch);
        }

        _videoRenderer.resize(width, height);
    }

    @Override
    public void render() {
        // Counted first, so a frame whose game render throws still counts as alive for the
        // watchdog.
        _frameTicks.getAndIncrement();
        _tweenManager.update(Gdx.graphics.getDeltaTime());

        if (_currentGame != null) {
            try {
                // A throwing game posts an Error state but stays current here, so it is rendered
                // again on the next frame.
                _currentGame.render();
            } catch (Throwable e) {
                handleGameException(e, "render", _currentGame);
            }

            // Render video
            _videoRenderer.renderVideo();

            try {
                _spriteBatch.begin();
                _callToActionBar.render();
                _notificationBar.render(_spriteBatch);
            } catch(Exception e) {
                _log.exception(e, "render bar");
            } finally {
                // end runs in finally, so a bar that throws does not leave the batch begun for the
                // next frame.
                _spriteBatch.end();
            }
        } else {
            try {
                _spriteBatch.begin();
                _splashScreen.render(_spriteBatch);
            } catch(Exception e) {
                _log.exception(e, "render splash screen");
            } finally {
                _spriteBatch.end();
            }
        }
    }

    @Override
    public void pause() {
        _log.debug("[Method: pause].");
        // Forwarded only on Android; on other backends the host lifecycle does not pause or resume
        // the current game.
        if (_currentGame != null
            && Gdx.app.getType() == Application.ApplicationType.Android) {
            try {
                _currentGame.pause();
            } catch (Throwable e) {
                handleGameException(e, "pause", _currentGame);
            }
        }
    }

    @Override
    public void resume() {
        _log.debug("[Method: resume].");
        if (_currentGame != null
             && Gdx.app.getType() == Application.ApplicationType.Android) {
            try {
                _currentGame.resume();
            } catch (Throwable e) {
                handleGameException(e, "resume", _currentGame);
            }
        }
    }

    @Override
    public void dispose() {
        // create() starts the watchdog again when the context is created anew.
        if (_renderThreadCheckTimer != null) _renderThreadCheckTimer.cancel();
        // The bars, splash screen and video are disposed directly, while the transition screen and
        // sprite batch are null-checked because they exist only after create.
        _callToActionBar.disposeAll();
        _splashScreen.dispose();
        _videoRenderer.dispose();
        if (_transitionGame != null && _transitionGame.getScreen() != null) _transitionGame.getScreen().dispose();
        if (_spriteBatch != null) _spriteBatch.dispose();
    }

    private void handleGameException(Throwable e, String method, HostedGame game) {
        final String stackTrace = ExceptionUtils.getStackTrace(e);
        _log.error("Received an uncaught exception: %s %s", method, stackTrace);
        // Reports the game that failed, which may not be the current one, as being in the Error
        // state.
        _bus.post(new AppStateChangedEvent(game, AppState.Error));
    }

    private void startRenderThreadCheckTimer() {
        _renderThreadCheckTimer = new Timer();
        _renderThreadCheckTimer.scheduleAtFixedRate(new TimerTask() {
            // Starts at -1, so the first check, which runs at once, cannot match a real tick
            // count.
            private long _lastFrameTicks = -1;

            @Override
            public void run() {
                long frameTicks = _frameTicks.get();
                // Equal counts mean no frame was rendered in the last period. For example, 900 at
                // one check and 900 at the next posts an ErrorEvent, and this repeats every period
                // while rendering stays frozen.
                if (frameTicks == _lastFrameTicks) {
                    // Render thread is dead or stuck. Restart the player
                    _log.error("Render thread appears to be frozen or dead. Restarting the player!");
                    _bus.post(new ErrorEvent());
                }

                _lastFrameTicks = frameTicks;
            }
        }, 0, MAX_FROZEN_SECONDS * 1000);
    }
}
