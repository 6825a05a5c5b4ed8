/*
 * Holds in-memory sample data (cached and new social items, events and assets) and hands it out on
 * request. Items and events are served round-robin through counters kept across calls. Feed
 * definitions are derived from both item lists on the first getFeeds call and cached after that.
 * The lists are package-visible fields with no setters, so they must be filled before that first
 * getFeeds call for their feeds to be included.
 */
package com.torsara.test;

import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TestDataProvider {
	List<SocialItem> _cachedSocialItems = new ArrayList<SocialItem>();
	List<SocialItem> _newSocialItems = new ArrayList<SocialItem>();
	List<EventData> _events = new ArrayList<EventData>();
	List<Asset> _assets = new ArrayList<Asset>();

	/**
	 * Null until the first getFeeds call; keyed by each item's matched feed id.
	 */
	Hashtable<String, SocialFeedDefinition> _feeds = null;

	/**
	 * Advances on every attempt, including skipped items, and also supplies the id string given to
	 * the returned item.
	 */
	int _nextSocialIndex = 0;
	int _nextEventIndex = 0;

	/**
	 * Returns the live list, so a caller's changes show up here.
	 */
	public List<SocialItem> getCachedItems() {
		return _cachedSocialItems;
	}

	public SocialItem getNextSocialItem(SocialNetwork network) {
		if (_newSocialItems.size() == 0)
			return null;

		// At most one full cycle of attempts, so when no item matches the network the method
		// returns null instead of looping forever.
		for (int i = _newSocialItems.size(); i > 0; i--) {
			// With 3 items, a counter at 0 and only the third item matching, the attempts read
			// indexes 0, 1 and 2, leaving the counter at 3.
			int nextSocialIndex = _nextSocialIndex++ % _newSocialItems.size();
			SocialItem item = _newSocialItems.get(nextSocialIndex);
			if (network == null || item.getSocialNetwork() == network) {
				// The counter is already incremented, so the example above sets id "3"; the id is
				// written onto the shared item, so the same item gets a new id each time it is
				// served.
				item.setId("" + _nextSocialIndex);
				return item;
			}
		}
		return null;
	}

	public EventData getNextEvent() {
		if (_events.size() == 0)
			return null;
		// With 2 events, successive calls return indexes 0, 1, 0, 1 and so on.
		return _events.get(_nextEventIndex++ % _events.size());
	}

	public List<SocialFeedDefinition> getFeeds() {
		// Built only once, so items added to either list afterwards add no feeds.
		if (_feeds == null) {
			_feeds = new Hashtable<String, SocialFeedDefinition>();
			// Cached items are scanned first, so when a feed id appears in both lists the cached
			// item's network is the one kept.
			addFeedDefinitions(_cachedSocialItems);
			addFeedDefinitions(_newSocialItems);
		}

		// A new list is built on each call; its order follows Hashtable iteration, not the order
		// of the items.
		List<SocialFeedDefinition> feeds = new ArrayList<SocialFeedDefinition>();

		for (SocialFeedDefinition definition : _feeds.values()) {
			feeds.add(definition);
		}

		return feeds;
	}

	public List<Asset> getAssets() {
		return _assets;
	}

	private void addFeedDefinitions(List<SocialItem> list) {
		for (SocialItem socialItem : list) {
			String feedId = socialItem.getMatchedFeedId();
			// Skips repeated feed ids so that the first occurrence wins. Hashtable rejects null
			// keys, so an item with no matched feed id throws NullPointerException here.
			if (_feeds.containsKey(feedId))
				continue;

			SocialFeedDefinition definition = new SocialFeedDefinition(feedId, socialItem.getSocialNetwork());
			_feeds.put(feedId, definition);
		}
	}
}
