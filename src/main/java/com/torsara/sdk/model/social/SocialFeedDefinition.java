/*
 * Describes one social feed as an id, a network and three term lists, with no logic beyond getters
 * and setters. The lists start empty. Each setter, and the three-argument constructor, stores the
 * caller's list itself, so later changes to that list show through, and a null passed in makes the
 * getter return null.
 */
package com.torsara.sdk.model.social;

import java.util.ArrayList;
import java.util.List;

/**
 * A social feed an app shows, as the schedule names it. Instagram feeds follow tags, Twitter
 * feeds keywords and mentions.
 */
public class SocialFeedDefinition {
    private String _id;
    private SocialNetwork _socialNetwork;
    private List<String> _tags = new ArrayList<>();
    private List<String> _keywords = new ArrayList<>();
    private List<String> _mentions = new ArrayList<>();

    /**
     * Leaves id and network null and all three lists empty.
     */
    public SocialFeedDefinition() {
    }

    public SocialFeedDefinition(String id, SocialNetwork socialNetwork) {
        _id = id;
        _socialNetwork = socialNetwork;
    }

    public SocialFeedDefinition(String id, SocialNetwork socialNetwork, List<String> tags) {
        this(id, socialNetwork);
        // Replaces only the tags; keywords and mentions keep their empty lists.
        _tags = tags;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public SocialNetwork getSocialNetwork() {
        return _socialNetwork;
    }

    public void setSocialNetwork(SocialNetwork socialNetwork) {
        _socialNetwork = socialNetwork;
    }

    public List<String> getTags() {
        return _tags;
    }

    public void setTags(List<String> tags) {
        _tags = tags;
    }

    public List<String> getKeywords() {
        return _keywords;
    }

    public void setKeywords(List<String> keywords) {
        _keywords = keywords;
    }

    public List<String> getMentions() {
        return _mentions;
    }

    public void setMentions(List<String> mentions) {
        _mentions = mentions;
    }
}
