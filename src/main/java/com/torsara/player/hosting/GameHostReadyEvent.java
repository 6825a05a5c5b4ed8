package com.torsara.player.hosting;

/**
 * Posted by GameHost once it is created and can show apps.
 */
public class GameHostReadyEvent {
}
