/*
 * Builds a fixed list of six sample social items in memory, one per network type except for two
 * items of the same type. Each item gets its feed id, author object and content filled in through
 * setters. Every call to generateSocialItems creates new objects, so a caller can change what it
 * receives, as TestDataProvider.getNextSocialItem does with ids, without affecting later calls.
 * The six items carry five distinct matched feed ids, so deriving feeds from them in
 * TestDataProvider.getFeeds would give five definitions.
 */
package com.torsara.test.mock;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;
import com.torsara.sdk.model.social.foursquare.FoursquareUser;
import com.torsara.sdk.model.social.foursquare.FoursquareVenue;
import com.torsara.sdk.model.social.instagram.InstagramCaption;
import com.torsara.sdk.model.social.instagram.InstagramImage;
import com.torsara.sdk.model.social.instagram.InstagramImages;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.sdk.model.social.yelp.YelpUser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SocialProvider {
	private final String _homeBasedPath;

	public SocialProvider(String homeBasedPath) {
		_homeBasedPath = homeBasedPath;
	}


	public List<SocialItem> generateSocialItems() {
		// This one URL serves as the profile image of the first item's user and of the first of
		// the two same-typed items that follow.
		String twitterImageUrl = "http://photos-h.ak.instagram.com/hphotos-ak-xpf1/t51.2885-15/10413223_898846936816831_1943983357_n.jpg"; //some random image		
		
		List<SocialItem> socialItems = new ArrayList<SocialItem>();
		
		// Created time is the moment of the call, as for most items below, so the items'
		// timestamps differ only by the milliseconds between constructions.
		TwitterItem twitterItem = new TwitterItem();
		
		twitterItem.setCreatedTime(new DateTime());
		twitterItem.setRetweetedCount(100);
		twitterItem.setId("twitterItem1");
		twitterItem.setMatchedFeedId("twitterFeed");
		twitterItem.setSocialItemId("twitterItem1");
		twitterItem.setText("All the family is here enjoying the drinks! Thanks Brightwall! + v");
		TwitterUser twitterUser = new TwitterUser();		
		

		twitterUser.setDisplayName("Some random user");
		twitterUser.setProfileImageHttp(twitterImageUrl);
		twitterItem.setUser(twitterUser);
		// Items are appended as each is completed, and this order is the order of the returned
		// list.
		socialItems.add(twitterItem);		
		
		// Used twice for the second item of the next type: as its picture and as its author's
		// profile image.
		String imageURI = "https://assets.example/assets/img/homepage/ui-rendering-2.png";



		FacebookItem fbItem = new FacebookItem();
		fbItem.setCreatedTime(new DateTime());
		fbItem.setId("facebookItem1");
		fbItem.setMatchedFeedId("facebookFeed");
		// The message contains long runs of characters with no spaces before ending in ordinary
		// words.
		fbItem.setMessage("Thi a sisanexampleFaceookitem!AndalongsentencetooThatgoesonandonandonandonforawhileAndalongsentencetooThatgoes on and on and on and on for a while");
		fbItem.setPostType("status");
		fbItem.setLikeCount(9001);
		
		FacebookUser fbUser = new FacebookUser();
		
		fbUser.setProfileImageHttps(twitterImageUrl);
		fbUser.setName("Oski Bear");
		
		fbItem.setUser(fbUser);
		socialItems.add(fbItem);

	
		// The variable is reassigned to a new object; the previous item is already in the list and
		// is not changed by this.
		fbItem = new FacebookItem();
		
		fbItem.setPicture(imageURI);
		fbItem.setCreatedTime(new DateTime());
		// Repeats the previous item's id and matched feed id, so the two share one feed and differ
		// only in post type, picture, message and like count.
		fbItem.setId("facebookItem1");
		fbItem.setMatchedFeedId("facebookFeed");
		fbItem.setMessage("This is an example Faceookitem! AndalongsentencetooThatgoesonandonandonandonforawhileAndalongsentencetooThatgoes on and on and on and on for a while");
		fbItem.setPostType("photo");
		fbItem.setLikeCount(9999);

		FacebookUser user = new FacebookUser();
		user.setName("Oski Bear");
		user.setProfileImageHttps(imageURI);
		fbItem.setUser(user);

		socialItems.add(fbItem);
		
		InstagramItem instagramItem = new InstagramItem();
		instagramItem.setIsFavorite(true);
		// Ticks are whole seconds since the epoch, found by integer division of milliseconds by
		// 1000; for example, 1500 ms gives 1.
		instagramItem.setCreatedTimeTicks(new DateTime().getMillis() / 1000);
		// Read from a separate DateTime moved 50 ms back, so this field and the ticks above need
		// not describe the same instant.
		instagramItem.setCreatedTime(new DateTime().minusMillis(50));

		instagramItem.setId("TEMPORARY 1");
		instagramItem.setMatchedFeedId("instagramFeed");
		instagramItem.setSocialItemId("TEMPORARY 1");
		

		InstagramUser instagramUser = new InstagramUser();
		instagramUser.setUserName("@CoffeeFiend9000");
		
		// Set on the item, not on its user.
		instagramItem.setGeographyId("Los Angeles, CA");

		InstagramCaption newCaption = new InstagramCaption();

		// The caption is the same two sentences written twice, joined into one string.
		newCaption.setText( "Strawberry cake has always been my favorite. " +
				"Especially the cake from Maple Cafe. " +
				"Strawberry cake has always been my favorite. " +
				"Especially the cake from Maple Cafe.");

		instagramItem.setCaption(newCaption);

		instagramItem.setUser(instagramUser);

		InstagramImage newInstagramImage = new InstagramImage();

		newInstagramImage.setUrl("http://photos-h.ak.instagram.com/hphotos-ak-xap1/t51.2885-15/10249134_417642195068183_459709004_n.jpg");

		
		// Only the standard-resolution image is set here.
		InstagramImages newInstagramImages = new InstagramImages();
		newInstagramImages.setStandardResolution(newInstagramImage);
	
		instagramItem.setImages(newInstagramImages);
		
		socialItems.add(instagramItem);


		// Like the later item and both items of the earlier type, this one gets no social item id;
		// only the first item and the previous item call setSocialItemId.
		FoursquareItem fsItem = new FoursquareItem();
		fsItem.setCreatedTime(new DateTime());
		fsItem.setId("foursquareItem1");
		fsItem.setMatchedFeedId("foursquareFeed");
		
		FoursquareVenue fsVenue = new FoursquareVenue();
		fsVenue.setVenueName("MAPLE BREW CAFE");
		fsItem.setFoursquareVenue(fsVenue);
		
		FoursquareUser fsUser = new FoursquareUser();
		
		fsUser.setPhoto("http://photos-c.ak.instagram.com/hphotos-ak-xfa1/t51.2885-15/10946228_917728404918170_68127849_n.jpg");
		fsUser.setFirstName("Marry");
		// The last name is explicitly null, so code that shows this user gets no last name.
		fsUser.setLastName(null);		
		fsUser.setHomeCity("Los Angeles, California");
		
		fsItem.setUser(fsUser);
		
		fsItem.setIsMayor(true);		

		socialItems.add(fsItem);


		// The venue is identified by a plain display string rather than a separate venue object.
		YelpItem yelpItem = new YelpItem();
		yelpItem.setCreatedTime(new DateTime());
		yelpItem.setId("yelpItem1");
		yelpItem.setMatchedFeedId("yelpFeed");
		yelpItem.setYelpVenueId("Maple Brew Cafe");
		yelpItem.setRating(5);
		
		yelpItem.setReviewText("When I first heard about alcohol and boba I was like NAHHHHHH that sounds disgusting.... When I first heard about alcohol and boba I was li");
		
		YelpUser yelpUser = new YelpUser();
		yelpUser.setName("Jane Doe");
		yelpUser.setProfileImageUrl("http://photos-c.ak.instagram.com/hphotos-ak-xfa1/t51.2885-15/10946228_917728404918170_68127849_n.jpg");
		

		yelpItem.setUser(yelpUser);
		
		socialItems.add(yelpItem);
		
		// The list always holds the six items built above, in the order they were added.
		return socialItems;
	}
}
