package com.torsara.test.action;

import com.torsara.test.TestRun;

/**
 * Something a TestRun does while the game plays. update is called once a frame on the render
 * thread.
 */
public abstract class TestAction {
    /**
     * @param run the run this action belongs to
     * @param deltaSeconds seconds since the previous frame
     */
    public abstract void update(TestRun run, float deltaSeconds);
}
