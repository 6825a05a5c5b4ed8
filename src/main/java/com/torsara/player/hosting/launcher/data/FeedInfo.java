package com.torsara.player.hosting.launcher.data;

/**
 * Pojo containing the data for feed info
 */
public class FeedInfo {
    /**
     * No setters, so fields stay null unless filled by reflection.
     */
    private String id;
    private String socialNetwork;

    public String getId() {
        return id;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }
}
