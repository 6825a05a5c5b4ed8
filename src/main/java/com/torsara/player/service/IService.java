/*
 * Declares a single health check that answers true or false.
 */
package com.torsara.player.service;

public interface IService {
    boolean checkHealth();
}
