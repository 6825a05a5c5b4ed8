/*
 * Keeps advertisements in one list per type and hands them out one at a time, choosing the
 * eligible ad that was played longest ago. getAdvertisement enforces a quiet period after each
 * chosen ad, and that period grows with the ad's impressions. It also marks the ad as played,
 * counts down its showings and drops it when none remain. Expired ads are pruned while the
 * requested lists are scanned. Proof of play is sent only when the TV status check passes;
 * failures are logged and posted as metrics. Adding, removing and selecting are synchronized on
 * the instance.
 */
package com.torsara.player.advertisement;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.model.message.target.ProofOfPlayMessage;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;
import com.torsara.sdk.util.Clock;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

/**
 * The AdProvider handles all advertisements and keeping track of how long it
 * has been since a particular advertisement was viewed. This list also allows
 * us to remove any advertisements that are past their "end time."
 */
@Singleton
public class AdProvider implements IAdProvider {

	// Constants.
	// -------------------------------------------------------------------------
	private static final int LENGTH_OF_IMPRESSION = 15; // in seconds

	// Fields.
	// -------------------------------------------------------------------------
	private DateTime _timeToPlayNextAd;

	/**
	 * Sets how much the quiet period is stretched: a smaller value gives a longer wait between
	 * ads.
	 */
	private final double _adPercent;
	private final ITvController _tvController;
	private final IMessageSender _messageSender;
	private final IMetricProvider _metricProvider;
	private final Settings _settings;
	private final Configuration _config;
	private final ILog _log;

	/**
	 * An ad is stored in the list that getAds(AdvertisementType) picks for its own type.
	 */
	private final List<Advertisement> _graphicsAds, _tweetAds, _instagramAds;

	// Constructors.
	// -------------------------------------------------------------------------
	@Inject
	public AdProvider(ITvController tvController, IMessageSender sender,
			IMetricProvider metricProvider, Settings settings,
			Configuration config, ILog log) {
		// With 0.25, the wait after an ad is its impressions times four times the 15-second
		// impression length.
		this(0.25, tvController, sender, metricProvider, settings, config, log);
	}

	public AdProvider(double adPercent, ITvController tvController,
			IMessageSender sender, IMetricProvider metricProvider,
			Settings settings, Configuration config, ILog log) {
		_adPercent = adPercent;
		_tvController = tvController;
		_messageSender = sender;
		_metricProvider = metricProvider;
		_settings = settings;
		_config = config;
		_log = log.getSubLog(this);

		_graphicsAds = new ArrayList<Advertisement>();
		_tweetAds = new ArrayList<Advertisement>();
		_instagramAds = new ArrayList<Advertisement>();
	}

	// Methods.
	// -------------------------------------------------------------------------
	/**
	 * Adds an advertisement to our list of ads.
	 * 
	 * @param ad
	 */
	public synchronized void addAdvertisement(Advertisement ad) {
		_log.info("Adding advertisement to the AdProvider. ReferenceId: %s. Showings: %s.", ad.getProofOfPlayReferenceId(), 
				Integer.toString(ad.getShowings()));
		// There is no duplicate check, so the same ad added twice sits in its list twice and can
		// be picked twice.
		getAds(ad.getAdvertisementType()).add(ad);
	}

	/**
	 * Removes the advertisement with the given advertisement id, if it exists.
	 * 
	 * @param advertisementId
	 */
	public synchronized void removeAdvertisement(String advertisementId) {
		for (AdvertisementType adType : AdvertisementType.values()) {
			List<Advertisement> ads = getAds(adType);
			Iterator<Advertisement> iterator = ads.iterator();
			while (iterator.hasNext()) {
				Advertisement ad = iterator.next();
				String id = ad.getId();
				// The identity check covers the case where both ids are null; otherwise equals
				// compares the text. Every matching ad of every type is removed, not just the
				// first.
				if (id == advertisementId
						|| (id != null && id.equals(advertisementId))) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Finds the oldest, played advertisement of any of the given types.
	 * 
	 * @param adTypes
	 *            One or more advertisement types we want our ad to be.
	 * @return The oldest, played advertisement of any of the given types.
	 */
	@Override
	public synchronized Advertisement getAdvertisement(
			AdvertisementType... adTypes) {

		DateTime now = Clock.now();

		// No ad is shown until the time for the next ad has come.
		if (_timeToPlayNextAd != null && now.isBefore(_timeToPlayNextAd)) {
			return null;
		}

		// Next, find the oldest, played ad of the given type.
		Advertisement nextAd = null;
		// Types are checked in the order given. An ad that was never played wins at once.
		// Otherwise the ad with the earliest last-played time across the types is kept, and ties
		// go to the earlier type.
		for (AdvertisementType adType : adTypes) {
			Advertisement ad = getOldestPlayedAd(getAds(adType), now);
			if (ad != null) {
				DateTime lastPlayedTime = ad.getLastPlayedTime();
				if (lastPlayedTime == null) {
					nextAd = ad;
					break;
				}

				if (nextAd == null) {
					nextAd = ad;
				} else {
					DateTime oldestTime = nextAd.getLastPlayedTime();
					// nextAd always has a last-played time here, because an unplayed ad would
					// already have ended the loop.
					if (oldestTime.isAfter(lastPlayedTime)) {
						nextAd = ad;
					}
				}
			}
		}

		// Update how long it's been since we played the ad.
		if (nextAd != null) {
			nextAd.setLastPlayedTime(now);

			// Example: an ad added with 3 showings is removed from its list on its third pick, but
			// it is still returned that time.
			int showings = nextAd.getShowings() - 1;
			nextAd.setShowings(showings);
			if (showings <= 0) {
				getAds(nextAd.getAdvertisementType()).remove(nextAd);
			}
            
            // Example: 2 impressions with the injected 0.25 give (2 / 0.25) * 15 = 120 seconds
            // before another ad can be returned.
            _timeToPlayNextAd = getTimeToPlayNextAd(
                    nextAd.getImpressions(), now);
		}

		return nextAd;
	}

	private List<Advertisement> getAds(AdvertisementType adType) {
		List<Advertisement> ads = null;
		switch (adType) {
		case Graphics:
			ads = _graphicsAds;
			break;
		case Tweet:
			ads = _tweetAds;
			break;
		case Instagram:
			ads = _instagramAds;
			break;
		}
		return ads;
	}

	private Advertisement getOldestPlayedAd(List<Advertisement> ads,
			DateTime currentTime) {
		Advertisement oldestPlayedAd = null;
		Iterator<Advertisement> iterator = ads.iterator();
		while (iterator.hasNext()) {
			Advertisement ad = iterator.next();
			DateTime startTime = ad.getStartAfterTime();
			// An ad whose start time is still ahead is skipped but kept. An ad past its end time
			// is removed during the scan, so requesting a type also prunes that type's list.
			if (startTime == null || !currentTime.isBefore(startTime)) {
				DateTime endTime = ad.getEndBeforeTime();
				if (endTime == null || !currentTime.isAfter(endTime)) {
					DateTime lastPlayedTime = ad.getLastPlayedTime();
					if (lastPlayedTime == null) {
						oldestPlayedAd = ad;
						break;
					}

					// Keeps the ad with the earliest last-played time; when two times are equal,
					// the one found first stays.
					if (oldestPlayedAd == null
							|| oldestPlayedAd.getLastPlayedTime().isAfter(
									lastPlayedTime)) {
						oldestPlayedAd = ad;
					}
				} else {
					iterator.remove();
				}
			}
		}
		return oldestPlayedAd;
	}
	
	private DateTime getTimeToPlayNextAd(int impressions, DateTime currentTime) {
		// The division is done in double and the cast truncates the result to whole seconds.
		int secondsUntilNextAd = (int) ((impressions / _adPercent) * LENGTH_OF_IMPRESSION);
        return currentTime.plusSeconds(secondsUntilNextAd);
	}
	
	@Override
	public void sendProofOfPlay(Advertisement ad) {
		// When the check fails, no message is sent for the ad and it is reported as a failed play
		// with a fixed reason.
		if (_tvController.checkStatus()) {
			String referenceId = ad.getProofOfPlayReferenceId();
			_log.debug("Sending a proof of play for ad with reference id '%s'.", referenceId);

			// Carries the last-played time set by getAdvertisement, so it reflects the ad's most
			// recent selection.
			ProofOfPlayMessage message = new ProofOfPlayMessage(referenceId,
					ad.getImpressions(), ad.getLastPlayedTime(),
					_settings.getEduId(), _config);
			_messageSender.send(message);
		} else {
			reportFailedPlay(ad, "Tv status check failed");
		}
	}

	@Override
	public void reportFailedPlay(Advertisement ad, String reason) {
		String message = String.format("ReferenceId: %s. Reason: %s.", 
				ad.getProofOfPlayReferenceId(), reason);
		_log.warn("Ad failed to play. %s", message);
		// The same formatted text goes to the log and to the Player metric category under the name
		// FailedToPlay.
		_metricProvider.post(MetricCategory.Player, "FailedToPlay", message);
	}

	public List<Advertisement> getAds() {
		// Builds a new list joining each type's ads in the enum's declared order, so changes to
		// the returned list leave the internal lists as they are.
		List<Advertisement> ads = new ArrayList<Advertisement>();
		for (AdvertisementType adType : AdvertisementType.values()) {
			ads.addAll(getAds(adType));
		}
		return ads;
	}

}
