package com.torsara.player.model.social;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;

import org.joda.time.DateTime;

public class FoursquareItemList extends SocialItemList
{
	private DateTime _lastFoursquareMayorCheckinTime;
	private String _currentFoursquareMayorName;
	
	public FoursquareItemList(final ILog log)
	{
		super(SocialNetwork.Foursquare, log);
	}
		
	/**
	 * Saves through the base list, then keeps the mayor flag on checkins by the newest mayor only.
	 */
	@Override
	public SaveItemResult saveItem(final SocialItem newItem)
	{
		_log.verbose("Saving foursquare item " + newItem.toString() + " to foursquareList!");		
		// Runs first, so the scan below already includes the new item if it was inserted.
		final SaveItemResult result = super.saveItem(newItem);
		
		//Strip the word "Mayor" and the spaces around it from the name.
		//The \b boundaries keep it from matching inside longer words.
		final String mayorTitleFilter = "\\s*\\bMayor\\b\\s*";
		
		// Assumes every item passed here is a FoursquareItem; any other SocialItem throws
		// ClassCastException.
		final FoursquareItem foursquareItem = (FoursquareItem)newItem;
		// The first mayor checkin seen, or one newer than the last, makes its user the current
		// mayor.
		if(foursquareItem.getIsMayor()
				&& (_lastFoursquareMayorCheckinTime == null || foursquareItem.getCreatedTime().isAfter(_lastFoursquareMayorCheckinTime)))
		{
			_lastFoursquareMayorCheckinTime = foursquareItem.getCreatedTime();
			// "Mayor Ann" and "Ann Mayor" both become "Ann"; "Mayoral" stays whole because of the
			// word boundaries.
			_currentFoursquareMayorName = foursquareItem.getUserName().replaceAll(mayorTitleFilter, "");
			_log.info("The newest Foursquare mayor is now: [" + _currentFoursquareMayorName + "], updating cache");
			//Loop through the list and check everything. If they are the new mayor, then
			//make sure their isMayor is true. Else, set isMayor to false.
			synchronized(_socialItems){
				// Held under the list lock so no other save or removal changes the list mid-loop.
				for(final SocialItem item : _socialItems){
					FoursquareItem aFoursquareItem = (FoursquareItem) item;
					//Sanitize the person's name of the word mayor.
					if(aFoursquareItem.getUserName().replaceAll(mayorTitleFilter, "").equals(_currentFoursquareMayorName)){
						_log.verbose("Found checkin [" + aFoursquareItem.getUserName() + "] matches with current mayor. Updating flag to isMayor = true");
						aFoursquareItem.setIsMayor(true);
						//Make sure it's actually in the array as well!
						if (_socialItems.contains(item))
						{
							((FoursquareItem)_socialItems.get(_socialItems.indexOf(item))).setIsMayor(true);
						}
					} else {
						_log.verbose("Removing mayor flag on checkin " + aFoursquareItem.getUserName());
						aFoursquareItem.setIsMayor(false);
						//Make sure it's actually in the array as well!
						if (_socialItems.contains(item))
						{
							((FoursquareItem)_socialItems.get(_socialItems.indexOf(item))).setIsMayor(false);
						}
					}
				}
			}					
		// The item is marked as being a mayor, but is not newer than the current mayor's checkin
		// and belongs to someone else. This is an old mayor checkin, so demote it.
		} else if ((foursquareItem.getIsMayor())
				&& !(foursquareItem.getUserName().replaceAll(mayorTitleFilter, "").equals(_currentFoursquareMayorName)))
		{
			// Older mayor checkin by someone else: demoted so only the current mayor keeps the
			// flag.
			_log.verbose("Current mayor is: " + _currentFoursquareMayorName + " does not equal: " + foursquareItem.getUserName());
			_log.verbose("Received old Mayor (likely from initial load). Demoting");
			foursquareItem.setIsMayor(false);
		}  
		//An older item that has already been cached locally gets updated to be the mayor.
		else if (!foursquareItem.getIsMayor(
				) 
				&& foursquareItem.getUserName().equals(_currentFoursquareMayorName) 
				&& containsItem(foursquareItem))
		{
			// Reached only for a non-mayor item already in the list; the name is compared
			// unstripped, unlike the branches above.
			_log.verbose("Elevating old checkin [" + foursquareItem.getUserName() + "] to mayor status!!");
			synchronized(_socialItems){
				// Looked up again under the lock: another thread may have removed it meanwhile.
				final int index = _socialItems.indexOf(newItem);
				if (index >= 0)
					((FoursquareItem)_socialItems.get(index)).setIsMayor(true);
			}	
			_log.verbose("New item: [" + foursquareItem.toString() + "] now has mayor: " + foursquareItem.getIsMayor());
		}
		return result;
	}
}
