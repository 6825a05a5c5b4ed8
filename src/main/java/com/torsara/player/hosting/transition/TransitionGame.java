/*
 * Runs a short transition between two hosted games and then hands control back to the host. create
 * builds a TransitionScreen and sets it as this game's only screen. setGames records the game to
 * switch to and, once both games have screens, passes those screens to the transition screen. When
 * the transition screen fires its callback, onTransitionFinished asks the host to switch to the
 * recorded game. setGames returns false until create has run and given this game a screen.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Screen;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.GameHost;
import com.torsara.sdk.hosting.HostedGame;

public class TransitionGame extends HostedGame
{
    private final GameHost _host;
    private final ILog _log;

    private TransitionScreen _transitionScreen;
    /**
     * Assigned before setGames checks anything, so it holds the latest target even when setGames
     * returns false.
     */
    private HostedGame _nextGame;

    public TransitionGame(final GameHost host, final ILog log)
    {
        _host = host;
        // Log entries from this game go through its own sub-log of the host's log.
        _log = log.getSubLog(this);
    }

    @Override
    public void create()
    {
        try
        {
            _transitionScreen = new TransitionScreen(new TweenCallback()
            {
                @Override
                public void onEvent(final int type, final BaseTween<?> source)
                {
                    // The event type is ignored, so any event the screen sends starts the switch.
                    onTransitionFinished();
                }
            }, _log);

            setScreen(_transitionScreen);

            // Stays unset if building or setting the screen throws, because the catch below only
            // logs.
            _isCreated = true;
        }
        catch (final Exception e)
        {
            _log.exception(e, "create");
        }
    }

    public boolean setGames(final HostedGame current, final HostedGame next)
    {
        _nextGame = next;

        // If the next game is not created or this game has no screen yet, don't continue
        if (!next.isCreated() || _screen == null)
        {
            return false;
        }

        final Screen currentScreen = current.getScreen();
        final Screen nextScreen = next.getScreen();

        if (currentScreen == null || nextScreen == null)
        {
            return false;
        }

        // Both screens are known to be non-null by this point.
        _transitionScreen.setScreens(currentScreen, nextScreen);

        return true;
    }

    private void onTransitionFinished()
    {
        _host.switchToGame(_nextGame);
    }

    @Override
    public int getVersion()
    {
        return 1;
    }
}
