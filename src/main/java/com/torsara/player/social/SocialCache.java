/*
 * Holds incoming social posts in memory, grouped into one list per matched feed id. Live,
 * initial-load, favorite and cache-reload items come in through the public on* methods. Those
 * methods strip high characters from the text and apply the approval and profanity rules from the
 * settings given to initialize, so initialize must be called before any items arrive. Each
 * accepted item gets its own thread, which downloads its media and user image, saves it into its
 * feed's list and posts bus events for listeners and for the persistent cache. The same feed map
 * also serves shell listings and two polled metrics.
 */
package com.torsara.player.social;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.model.event.cache.CacheSocialItemEvent;
import com.torsara.player.model.event.cache.RemoveCachedSocialItemEvent;
import com.torsara.player.model.event.feed.NotifyListenersEvent;
import com.torsara.player.model.social.FoursquareItemList;
import com.torsara.player.model.social.SaveItemResult;
import com.torsara.player.model.social.SocialItemList;
import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.service.IService;
import com.torsara.player.service.download.DownloadException;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.shell.command.ColumnResponse;
import com.torsara.player.util.shell.command.ShellExecution;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;
import com.torsara.sdk.model.social.foursquare.FoursquareUser;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.twitter.TwitterMedia;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.sdk.model.social.yelp.YelpUser;
import com.torsara.sdk.util.Clock;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

/**
 * Cache for received social items that populates our social feeds
 */
@Singleton
public class SocialCache implements IService {
    /**
     * purify keeps a character only if its code is at or below this value, so the limit itself is
     * kept.
     */
    private static final int MAX_ALLOWED_CHAR = 1327;

	/**
	 * Maps matched feed id to its list. Entries are created lazily in addItemToFeed and removed by
	 * deleteSocialItems, both under a lock on this map; iterating it takes the same lock.
	 */
	private final Map<String, SocialItemList> _feeds = new HashMap<String, SocialItemList>();
    private final IDownloadService _downloadService;
    private final NotificationPublisher _notificationPublisher;
    private final ILocalizer _localizer;
    private final IMetricProvider _metricProvider;
    private final Settings _settings;
    /**
     * Holds a sub-log scoped to this instance, taken from the injected log in the constructor.
     */
    private final ILog _log;
    private final Bus _bus;

    /**
     * Stays null until initialize runs, and is read by containsProfanity and requiresApproval for
     * every item that reaches them.
     */
    private SocialSettings _socialSettings;

    @Inject
    public SocialCache(IDownloadService downloadService,
                       NotificationPublisher notificationPublisher,
                       ILocalizer localizer,
                       IMetricProvider metricProvider,
                       Settings settings,
                       Bus bus,
                       ILog log) {

        _downloadService = downloadService;
        _notificationPublisher = notificationPublisher;
        _localizer = localizer;
        _metricProvider = metricProvider;
        _settings = settings;
        _bus = bus;
        _log = log.getSubLog(this);

        // The provider is registered here in the constructor, so it can be polled before any feed
        // exists and then reports zero feeds and zero items.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    /**
     * A later call affects only items processed after it, since already stored items are not
     * checked again.
     */
    public void initialize(SocialSettings socialSettings) {
        _socialSettings = socialSettings;
    }

    /**
     * Processes a newly received social item, applying approval and profanity rules
     */
    public void onNewItem(SocialItem newItem, boolean isInitialItem) {
        // Text is purified before any check or notification, so both the stored item and any
        // notification carry the cleaned text.
        purifyStrings(newItem);

        // Initial-load items never post a notification: they are added to the feed, logged and
        // dropped if unapproved, or dropped without notice if profane.
        if (isInitialItem) {
            _log.verbose("Received a social item from the initial load event.");

            // When approval is required, the profanity check is skipped, and a pre-approved item
            // goes in even if it contains profanity.
            if (requiresApproval(newItem)) {
                _log.verbose("Initial load item requires approval!");

                if (newItem.getIsApproved()) {
                    _log.verbose("Initial load item is pre-approved. Sending to feed.");
                    onNewFeedItemAdded(newItem, true);
                }
                else {
                    _log.warn("Discarding initial load item: " + newItem + " that was not pre-approved!");
                }
            }
			else if (!containsProfanity(newItem)) {
                // This branch is reached only when no approval is required.
                _log.verbose("Initial load item doesn't require approval and doesn't contain profanity!");
				onNewFeedItemAdded(newItem, true);
			}
        }  else if (requiresApproval(newItem)) {
			// An unapproved live item is never stored; at most a notification is posted, and only
			// when the ShowApprovalNotification setting is on (it defaults to true).
			if (newItem.getIsApproved()) {
                _log.verbose("Item requiring approval is approved. Sending to feed.");
				onNewFeedItemAdded(newItem, true);
			} else if (_settings.getBoolean("ShowApprovalNotification", true)) {
				String template = _localizer.get("Approval");
				_notificationPublisher.post(newItem, template);
			}
		} else if (containsProfanity(newItem)) {
			// Profane live items are never stored; the ShowProfanityNotification setting (default
			// true) only decides whether the notification is posted.
			if (_settings.getBoolean("ShowProfanityNotification", true)) {
				_log.debug("Censored social content: " + newItem + ". Sending a message to the notification bar.");
				String template = _localizer.get("Profanity");
				_notificationPublisher.post(newItem, template);
			}
		} else {
			_log.debug("Received item: " + newItem + " and sending it directly to feed as a new item");
			onNewFeedItemAdded(newItem, true);
		}
	}

	/**
	 * Items flagged as allowed are never treated as profane. Strict reads the profanity count,
	 * Medium reads the list of profane words, and any other level returns false. Example: with a
	 * count of 2 and an empty word list, Strict returns true and Medium returns false.
	 */
	private boolean containsProfanity(SocialItem item) {
        //This item has been approved. Do not prevent it from being added to the list.
        if (item.getIsAllowed())
            return false;

		ProfanityFilterLevel filterLevel = _socialSettings.getProfanityFilterLevel();

		return (filterLevel == ProfanityFilterLevel.Strict && item.getProfanityCount() > 0) ||
				(filterLevel == ProfanityFilterLevel.Medium && item.getProfaneWords().size() > 0);
	}

	private boolean requiresApproval(SocialItem item) {
		// Only these four networks can require approval; Foursquare and any other network fall to
		// the default and never do.
		switch (item.getSocialNetwork()) {
			case Twitter:
				return _socialSettings.getTwitterApprovalLevel() == SocialFeedApprovalLevel.ApproveBeforeShowing;
			case Instagram:
				return _socialSettings.getInstagramApprovalLevel() == SocialFeedApprovalLevel.ApproveBeforeShowing;
			case Yelp:
				return _socialSettings.getYelpApprovalLevel() == SocialFeedApprovalLevel.ApproveBeforeShowing;
			case Facebook:
				return _socialSettings.getFacebookApprovalLevel() == SocialFeedApprovalLevel.ApproveBeforeShowing;
			default:
				return false;
		}
	}

	/**
	 * Deletes social items from our cache and notifies cached feed of deleted item
	 */
	public void onDeleteItem(SocialItem item) {
        // The Delete notification and the metric are posted only if the item was actually removed
        // from a known feed list.
        String itemId = item.getId();
        String feedId = item.getMatchedFeedId();
        String itemString = String.format("[Method: onDeleteItem][Feed: %s][Id: %s]", feedId, itemId);
        _log.debug("%s Removing from social cache.", itemString);

        SocialItemList list = _feeds.get(feedId);

        if (list != null) {
            boolean removed = list.removeItem(item);
            if (removed) {
                _log.info("%s Removed from cache.", itemString);
                _bus.post(new NotifyListenersEvent(SocialOperation.Delete, item));
                _metricProvider.post(MetricCategory.Social, "SocialItemDelete", String.format("Deleted %s item.", item.getSocialNetwork()));
            }
        }
        // This event is posted in every case, including an unknown feed or an item that was not in
        // the list, so the persistent copy is removed anyway.
        _bus.post(new RemoveCachedSocialItemEvent(item));
    }

	/**
	 * The favorite flag and the save time are set on the item before the lookup. With a known feed
	 * the item is saved again with cache set to true and skips the approval and profanity checks.
	 * Otherwise it goes through onNewItem as a live item, where those checks can still drop it.
	 */
	public void onFavoriteItem(SocialItem item) {
        item.setIsFavorite(true);
        item.setLastSaved(Clock.now());

        _log.verbose("Received a new favorite social item " + item);
		SocialItemList list = _feeds.get(item.getMatchedFeedId());

        if (list != null) {
            onNewFeedItemAdded(item, true);
        } else {
            _log.warn("Couldn't find Social feed for item: " + item + " to flag as a favorite in item cache! Adding as fresh item to feed");
            onNewItem(item, false);
        }
    }

    /**
     * Unlike onFavoriteItem, there is no fallback here: with an unknown feed the flag change only
     * stays on the item object.
     */
    public void onUnfavoriteItem(SocialItem item) {
        item.setIsFavorite(false);
        item.setLastSaved(Clock.now());

        _log.verbose("Received a social item to be removed from favorites " + item);
        SocialItemList list = _feeds.get(item.getMatchedFeedId());

        if (list != null) {
            onNewFeedItemAdded(item, true);
        } else {
            _log.warn("Couldn't find social feed for item: " + item + " to remove from favorites. Where is it?");
        }
    }

    /**
     * Gets all of the social items currently cached for this feed Id
     */
    public List<SocialItem> getSocialItems(String feedId) {
        // An unknown feed id gives Collections.emptyList(), which cannot be modified.
        SocialItemList list = _feeds.get(feedId);
        if (list != null) {
            return list.getSocialItems();
        } else {
            return Collections.emptyList(); //return an empty list if the feed id can't be found.
        }
    }

    /**
     * Deletes only the social items for given feed
     */
    public void deleteSocialItems(String feedId) {
        // This takes the same lock as addItemToFeed. The whole list is dropped, and no Delete or
        // cache-removal events are posted for its items.
        synchronized (_feeds) {
            _feeds.remove(feedId);
        }

        _log.info("Deleted all social items for feed ID " + feedId + ".");
    }

    /**
     * Items reloaded from the cache are not purified and skip the approval check. Passing false
     * stops them from being posted back to the cache.
     */
    public void onCachedItem(SocialItem item) {
		if (!containsProfanity(item)) {
            _log.verbose("Adding cached %s item to SocialCache.", item.getSocialNetwork().toString());
			onNewFeedItemAdded(item, false);
		}
    }

    private void onNewFeedItemAdded(final SocialItem item, final boolean cache) {
        // The post type is compared ignoring case here, and a video post without video data
        // returns before any thread starts.
        if (SocialNetwork.Instagram.equals(item.getSocialNetwork()) &&
                "video".equalsIgnoreCase(((InstagramItem)item).getPostType()) &&
                ((InstagramItem) item).getVideos() == null) {
            // Video posts that arrive without video data are dropped.
            return;
        }
        
    	// Each accepted item gets its own thread, which blocks on downloads off the caller's
    	// thread, so the order in which items reach a feed is not fixed. If the media download
    	// fails, the item is neither added nor cached.
    	new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloadSocialItemResources(item)) {
                    try {
                    	addItemToFeed(item);
                    	
                        // cache is true on the live, initial and favorite paths, and false only
                        // for items reloaded from the cache.
                        if (cache) {
                            _bus.post(new CacheSocialItemEvent(item));
                        }
                    } catch (Exception e) {
                    	_log.error("Failed to process new item in feeds. Item: " + item);
                    	_log.exception(e, "onNewFeedItemAdded");
                    }
                }
            }
        }).start();
    }
    
    /**
     * The assert on the feed id is checked only when assertions are enabled. The list is looked up
     * or created under the map lock, and saveItem runs after the lock is released.
     */
    private void addItemToFeed(SocialItem item) {
    	SocialItemList list;
        String id = item.getMatchedFeedId();
        assert id != null;

        synchronized (_feeds) {
            list = _feeds.get(id);
            if (list == null) {
            	_log.debug("Adding first item to this list, creating new list for this feed ID.");
                SocialNetwork socialNetwork = item.getSocialNetwork();

                //Give us custom implementation for special cases.
                switch (socialNetwork) {
                    case Foursquare:
                        list = new FoursquareItemList(_log);
                        break;
                    default:
                        list = new SocialItemList(socialNetwork, _log);
                }
                _feeds.put(id, list);
            }
        }

        _log.verbose("Adding to list.");
        // saveItem reports whether the item was inserted or updated and which item, if any, it
        // pushed out of the list.
        SaveItemResult result = list.saveItem(item);
        SocialOperation mutation = result.getSocialOperation();
        SocialItem deletedItem = result.getDeletedItem();

        if (mutation == SocialOperation.Insert) {
            _bus.post(new NotifyListenersEvent(SocialOperation.Insert, item));

            // An item pushed out by the insert is also removed from the persistent cache.
            if (deletedItem != null) {
                _bus.post(new RemoveCachedSocialItemEvent(deletedItem));
            }

            _metricProvider.post(MetricCategory.Social, "SocialItemReceived", String.format("New %s item received.", item.getSocialNetwork()));
        } else if (mutation == SocialOperation.Update) {
            _bus.post(new NotifyListenersEvent(SocialOperation.Update, item));
        }
    }

    /**
     * Get stored Social Items from cache based on List type
     */
    public Collection<String> getSocialItems(String listType, String feedId, DateTime startTime, DateTime endTime) {
        // listType must not be null. The accepted values are "all", "feed" (which needs a feedId)
        // and "favorite"; any other value, or "feed" with a null id, gives the empty response.
        Collection<SocialItem> socialItems = new ArrayList<>();

        if (listType.equals("all")) {
            synchronized (_feeds) {
                for(String cacheFeedId : _feeds.keySet()) {
                    socialItems.addAll(retrieveSocialItemsByDate(_feeds.get(cacheFeedId).getSocialItems(), startTime, endTime));
                }
            }
        } else if (listType.equals("feed") && feedId != null) {
            // This path reads the feed list through getSocialItems and does not take the map lock.
            socialItems = retrieveSocialItemsByDate(getSocialItems(feedId), startTime, endTime);
        } else if (listType.equals("favorite")) {
            Collection<SocialItem> unfilteredSocialItems = new ArrayList<>();
            // Favorites are gathered from every feed under the lock, and the date filter is
            // applied after the lock is released.
            synchronized (_feeds) {
                for(String cacheFeedId : _feeds.keySet()) {
                    for (SocialItem item : _feeds.get(cacheFeedId).getSocialItems()) {
                        if (item.isFavorite()) {
                            unfilteredSocialItems.add(item);
                        }
                    }
                }
            }
            socialItems = retrieveSocialItemsByDate(unfilteredSocialItems, startTime, endTime);
        }

        return listSocialItems(socialItems);
    }

    private Collection<SocialItem> retrieveSocialItemsByDate(Collection<SocialItem> socialItems, DateTime startTime, DateTime endTime) {
        // Both bounds are needed for filtering; if either is null, the input collection is
        // returned as it is.
        if (startTime == null || endTime == null) {
            return socialItems;
        }

        Collection<SocialItem> socialItemList = new ArrayList<>();
        for (SocialItem item : socialItems) {
            // Both ends are strict. Example: for a window from 10:00 to 11:00, an item created at
            // 10:30 is kept, while one created at exactly 10:00 or 11:00 is dropped.
            if (item.getCreatedTime().isAfter(startTime) && item.getCreatedTime().isBefore(endTime)) {
                socialItemList.add(item);
            }
        }

        return socialItemList;
    }

    private Collection<String> listSocialItems(Collection<SocialItem> socialItemList) {

        if (socialItemList == null || socialItemList.isEmpty()) {
            // A null or empty collection gives the shell's standard empty-list response instead of
            // a table with a header only.
            return ShellExecution.emptyListResponse();
        }

        ColumnResponse columnResponse = new ColumnResponse();
        columnResponse.setHeader("ID", "Type", "User", "Time", "Feed", "Favorite", "Text");
        // The footer puts the row count under the ID column and leaves the other six columns
        // blank.
        columnResponse.setFooter("Total: ", socialItemList.size(), "", "", "", "", "");

        for (SocialItem item : socialItemList) {
            String id = item.getId();
            String socialType = item.getSocialNetwork().toString();
            String user;
            String time = ShellExecution.LIST_DATETIME_FORMAT.print(item.getCreatedTime());
            String feed = item.getMatchedFeedId();
            boolean isFavorite = item.isFavorite();
            String text;

            // Facebook items and any other network not listed here show "Unknown" for both user
            // and text, and Foursquare shows "None" as text.
            switch (item.getSocialNetwork()) {
                case Instagram:
                    InstagramItem instagramItem = (InstagramItem)item;
                    user = instagramItem.getUser().getUserName();
                    text = instagramItem.getCaption().getText();
                    break;
                case Foursquare:
                    FoursquareItem foursquareItem = (FoursquareItem)item;
                    user = foursquareItem.getUserName();
                    text = "None";
                    break;
                case Twitter:
                    TwitterItem twitterItem = (TwitterItem)item;
                    user = twitterItem.getUser().getDisplayName();
                    text = twitterItem.getTweetText();
                    break;
                case Yelp:
                    YelpItem yelpItem = (YelpItem)item;
                    user = yelpItem.getUser().getName();
                    text = yelpItem.getReviewText();
                    break;
                default:
                    user = "Unknown";
                    text = "Unknown";
            }

            columnResponse.addRow(id, socialType, user, time, feed, isFavorite, text);
        }

        return columnResponse.getResponse();
    }

    @Override
    public boolean checkHealth() {
        // The check does no work and reports healthy in every case.
        return true;
    }

    private void purifyStrings(SocialItem item) {

    	// A null user or caption throws, and the exception is caught and logged below. Fields
    	// already cleaned stay cleaned, and the item is still processed.
    	try {
	        switch (item.getSocialNetwork()) {
	            case Twitter:
	                TwitterItem twitterItem = (TwitterItem) item;

	                String displayName = twitterItem.getUser().getDisplayName();
	                if (displayName != null)
	                    twitterItem.getUser().setDisplayName(purify(displayName));

	                String tweetText = twitterItem.getTweetText();
	                if (tweetText != null)
	                    twitterItem.setText(purify(tweetText));
	                break;
	            case Instagram:
	                InstagramItem instagramItem = (InstagramItem) item;

	                String captionText = instagramItem.getCaption().getText();
	                if (captionText != null)
	                    instagramItem.getCaption().setText(purify(captionText));

	                String userName = instagramItem.getUser().getUserName();
	                if (userName != null)
	                    instagramItem.getUser().setUserName(purify(userName));

	                break;
	            case Yelp:
	                YelpItem yelpItem = (YelpItem) item;

	                String yelpUserName = yelpItem.getUser().getName();
	                if (yelpUserName != null)
	                    yelpItem.getUser().setName(purify(yelpUserName));

	                String review = yelpItem.getReviewText();
	                if (review != null)
	                    yelpItem.setReviewText(purify(review));

	                break;
	            case Facebook:
	                FacebookItem facebookItem = (FacebookItem) item;

	                String fbUserName = facebookItem.getUser().getName();
	                if (fbUserName != null)
	                    facebookItem.getUser().setName(purify(fbUserName));

	                String message = facebookItem.getMessage();
	                if (message != null)
	                    facebookItem.setMessage(purify(message));

	                break;
	            case Foursquare:
	                FoursquareItem foursquareItem = (FoursquareItem)item;

	                String firstName = foursquareItem.getUser().getFirstName();
	                if (firstName != null)
	                    foursquareItem.getUser().setFirstName(purify(firstName));

	                String lastName = foursquareItem.getUser().getLastName();
	                if (lastName != null)
	                    foursquareItem.getUser().setLastName(purify(lastName));

	                break;
	        }
    	}catch(Exception e) {
    		_log.error("Failed to purify strings on Item: " + item);
    		_log.exception(e, "purifyStrings");
    	}
    }

    private static String purify(String s) {
        // The builder is sized for the worst case, where no character is dropped.
        StringBuilder cleaned = new StringBuilder(s.length());

        for (int i = 0; i < s.length(); i++) {
            // The check is done per UTF-16 char. Both halves of a surrogate pair are above the
            // limit, so characters outside the Basic Multilingual Plane are dropped entirely.
            // Example: "a" (97) is kept.
            int c = s.charAt(i);

            if (c <= MAX_ALLOWED_CHAR) {
                cleaned.append((char)c);
            }
        }

        return cleaned.toString();
    }

    /**
     * Downloads the media and user image of an item so they can be shown locally
     * @return false if the item's media failed to download
     */
    private boolean downloadSocialItemResources(SocialItem item) {
    	// Both URIs start empty, so an item from a network not handled below is accepted with
    	// nothing downloaded.
    	String remoteSocialResourceUri ="", remoteSocialUserImageUri= "";
    	
        if(item.getSocialNetwork() == SocialNetwork.Instagram) {
        	_log.verbose("Downloading resources for Instagram item " + item.getId());
            InstagramItem instaItem = (InstagramItem)item;

            // This comparison is case-sensitive, unlike the video guard in onNewFeedItemAdded, so
            // any other spelling uses the images path.
            if("video".equals(instaItem.getPostType())) {
            	remoteSocialResourceUri = instaItem.getVideos().getStandardResolution().getUrl();
            }else {
            	remoteSocialResourceUri = instaItem.getImages().getStandardResolution().getUrl();
            }

            InstagramUser instaUser = instaItem.getUser();
           	if(instaUser != null) 
           		remoteSocialUserImageUri = instaUser.getProfilePicture();
            
        } else if(item.getSocialNetwork() == SocialNetwork.Facebook) {
        	_log.verbose("Downloading resources for Facebook item " + item.getId());
            
        	FacebookItem fbItem = (FacebookItem)item;
            remoteSocialResourceUri = fbItem.getPicture();
            
        	FacebookUser fbUser = fbItem.getUser();
           	if(fbUser != null) 
           		remoteSocialUserImageUri = fbUser.getProfileImageHttps();
           	
        } else if (item.getSocialNetwork() == SocialNetwork.Twitter) {
        	_log.verbose("Downloading resources for Twitter item " + item.getId());
            
        	TwitterItem tweetItem = (TwitterItem)item;
            List<TwitterMedia> mediaList = tweetItem.getMedia();
            // Tweets with a null or empty media list keep an empty resource URI and download no
            // media.
            if (mediaList != null && !mediaList.isEmpty()) {
	            //Only the first media item is downloaded.
	            TwitterMedia media = mediaList.get(0);
	            if (media != null) {
	                remoteSocialResourceUri = media.getMediaUrlHttps();
	            }
            }
            
            TwitterUser tweetUser = tweetItem.getUser();
           	if(tweetUser != null) 
           		remoteSocialUserImageUri = tweetUser.getProfileImageHttps();
           	
        }else if (item.getSocialNetwork() == SocialNetwork.Foursquare) {
            _log.verbose("Downloading resource for Foursquare item " + item.getId());
            FoursquareItem fsItem = (FoursquareItem)item;
            
            FoursquareUser fsUser = fsItem.getUser();
           	if(fsUser != null) 
           		remoteSocialUserImageUri = fsUser.getPhoto();
           	
        }else if (item.getSocialNetwork() == SocialNetwork.Yelp) {
            _log.verbose("Downloading resources for Yelp item " + item.getId());
            YelpItem yelpItem = (YelpItem)item;
            
            YelpUser yelpUser = yelpItem.getUser();
           	if(yelpUser != null)
           		remoteSocialUserImageUri = yelpUser.getProfileImageUrl();
        }

        //download media
        if(remoteSocialResourceUri != null && !remoteSocialResourceUri.isEmpty()) {
        	// The media download is reached only when a resource URI was set, which happens only
        	// for Instagram, Facebook and Twitter items, so those types must be ImageItems for the
        	// cast to succeed.
        	boolean isDownloaded = downloadImage((ImageItem)item, remoteSocialResourceUri);
        	// Failed media returns false and the item is dropped, while a failed profile image
        	// below never blocks the item.
        	if(!isDownloaded)
        		return false;
        }
        
        //download profile photo for Item
        if(remoteSocialUserImageUri != null && !remoteSocialUserImageUri.isEmpty())
        	downloadUserImage(item, remoteSocialUserImageUri);
        
        return true;
    }
    
    private boolean downloadImage(ImageItem item, final String remoteSocialResourceUri) {
    	 try {
    		// A null resource is treated the same as a DownloadException: the failure is logged
    		// and false is returned.
    		Resource resource = _downloadService.get(remoteSocialResourceUri, 300);
     		if(resource != null)
     			item.setImageLocalPath(resource.getFilePath());
     		else{
     			_log.error("Could not download image from '%s'.", remoteSocialResourceUri);
     			return false;
     		}
     		
    	} catch (DownloadException e) {
    		//image failed to download and should not be cached.
    		_log.error("Image from '%s' failed to download with reason '%s'.", remoteSocialResourceUri, e.getReason().toString());
    		// Returning false makes the item be dropped from both the feed and the cache.
    		return false;
    	} 
     	return true;
    }
    
    private void downloadUserImage(SocialItem item, final String remoteUserImageUri) {
    	
    	try {
    		// Both outcomes are only logged here, and the item keeps no local user image path.
    		Resource resource = _downloadService.get(remoteUserImageUri, 20);
     		if(resource != null)
     			item.setUserImageLocalPath(resource.getFilePath());
     		else
     			_log.error("Could not download user image from '%s'.", remoteUserImageUri);
     			
     	} catch (DownloadException e) {
     		//user image failed to download.
     		_log.warn("User image from '%s' failed to download with reason '%s'.", remoteUserImageUri, e.getReason().toString());
     	} 
    }

    private class ValueMetricProvider implements IValueMetricProvider {
        /**
         * A fresh list is built on each poll and holds two values: the number of feed ids and the
         * total number of items across all feed lists.
         */
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<>();

            metrics.add(new ValueMetric(MetricCategory.Social, "TotalSocialFeeds", _feeds.size()));

            int cachedItems = 0;
			// The item count is summed under the same lock used for adding and deleting feeds.
			synchronized (_feeds) {
				for (SocialItemList list : _feeds.values())
					cachedItems += list.getSocialItems().size();
			}
            metrics.add(new ValueMetric(MetricCategory.Social, "TotalSocialItemsCached", cachedItems));

            return metrics;
        }
    }
}
