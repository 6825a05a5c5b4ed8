package com.torsara.test.action;

import com.torsara.test.TestRun;

/**
 * Reloads the game (dispose, new instance, initialize, create) every given number of seconds.
 */
public class ReloadAction extends TestAction {
    private final float _intervalSeconds;
    private float _elapsed;

    public ReloadAction(int intervalSeconds) {
        _intervalSeconds = intervalSeconds;
    }

    @Override
    public void update(TestRun run, float deltaSeconds) {
        _elapsed += deltaSeconds;
        if (_elapsed >= _intervalSeconds) {
            _elapsed -= _intervalSeconds;
            run.reload();
        }
    }
}
