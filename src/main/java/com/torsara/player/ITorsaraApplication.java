/*
 * Declares an application object with a single setup step.
 */
package com.torsara.player;

public interface ITorsaraApplication {

    public void setup();
}
