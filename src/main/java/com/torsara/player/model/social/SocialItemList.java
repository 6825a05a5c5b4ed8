/*
 * Keeps a sorted, size-capped list of SocialItems for one social network, guarded by locking on
 * the list object itself. saveItem inserts a new item, or replaces a stored equal item when the
 * incoming copy was saved later, and reports the outcome in a SaveItemResult. When an insert
 * pushes the list past 50 items, removeOldestItem evicts the first non-favorite item. Readers get
 * a copy from getSocialItems, while subclasses reach the protected list and log directly and must
 * lock the list the same way.
 */
package com.torsara.player.model.social;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialItemList
{
	/**
	 * Maximum number of items kept; an insert that brings the list to 51 triggers one eviction.
	 */
	private static final int CAPACITY = 50;	
	private final SocialNetwork _socialNetworkType;
	protected final ILog _log;
	/**
	 * Shared with subclasses; every public method in this class synchronizes on this list object
	 * before touching it.
	 */
	protected final List<SocialItem> _socialItems = new ArrayList<>();
	
	public SocialItemList(final SocialNetwork type, final ILog log)
	{
		this._socialNetworkType = type;
		this._log = log.getSubLog(type + "SocialItemList");
	}
		
	/**
	 * Returns a copy of the item list
	 */
	public List<SocialItem> getSocialItems()
	{
	    synchronized(_socialItems)
	    {
	        // Copying under the lock gives callers a snapshot they can iterate while other threads
	        // keep saving.
	        return new ArrayList<>(_socialItems);
	    }
	}
    
	
	/**
	 * Returns None, Insert or Update plus any item evicted by an insert; an item from another
	 * network is only logged and leaves the list unchanged.
	 */
	public SaveItemResult saveItem(final SocialItem item)
	{
		SocialOperation operation = SocialOperation.None;
		// if old item was removed it will be returned
		SocialItem deletedItem = null;

		// make sure item belongs to this list
		if (item.getSocialNetwork() == this._socialNetworkType)
		{
		    synchronized(_socialItems)
		    {
		        // contains and indexOf go by SocialItem.equals, so an item equal to a stored one
		        // is treated as an update, not added twice.
		        if(!_socialItems.contains(item))
		        {
		        	_socialItems.add(item);
		        	// Sorting must happen before eviction, because removeOldestItem scans from
		        	// index 0 and so the sort order decides which item counts as oldest.
		        	Collections.sort(_socialItems);
		            operation = SocialOperation.Insert;
		            // Only an insert grows the list, and by one item, so a single eviction brings
		            // it back to 50.
		            if (_socialItems.size() > CAPACITY)
		            {
		                deletedItem = removeOldestItem();
		            }
		            _log.debug("Successfully added item: [" + item + "] to list.");
		        }
		        else
		        {
		        	final int index = _socialItems.indexOf(item);
		        	final SocialItem oldItem = _socialItems.get(index);
		            // An incoming item with no lastSaved time is logged as an error and the stored
		            // item is kept unchanged.
		            if(item.getLastSaved() == null)
		            {
						_log.error(
								"%s item doesn't have a last saved time! Id: %s.", 
								item.getSocialNetwork().toString(), 
								item.getId());
		            }
		            else if (item.getLastSaved().isAfter(oldItem.getLastSaved()))
		            {
		            	// Replace the old item with the new item
		            	_socialItems.remove(index);
		            	// Reinserting at the old index without a sort leaves the order of the
		            	// surrounding items as it was.
		            	_socialItems.add(index, item);
		            	operation = SocialOperation.Update;
		            	_log.debug("Successfully updated item: [" + item + "].");
		            }
		            else
		            {
		                _log.debug("Social item hasn't been updated, it requires no further action.");
		            }
		        }
		    }
		}
		else
		{
			_log.error("Item [" + item + "] does not match with this list! Not adding.");
		}
		
		return new SaveItemResult(operation, deletedItem);
	}
	
	/**
	 * Very much the equivalent of dequeue
	 */
	private SocialItem removeOldestItem()
	{
	    _log.debug("Too many items, removing oldest.");
	    
		SocialItem oldItem = null;
		
		// Runs only from saveItem while the list lock is held; it takes the first non-favorite
		// item in sorted order.
		for(final SocialItem item : this._socialItems)
		{
			if(!item.isFavorite())
			{
				oldItem = item;
				_log.verbose("Found non-favorited item to delete: " + item);
				break;
			}
		}
		
		if(oldItem != null)
		{
			_socialItems.remove(oldItem);
			_log.debug("Removed oldest item: " + oldItem);
		}
		else
		{
			//All items are favorites. Go ahead and delete first index.
			oldItem = _socialItems.get(0);			
			// When every item is a favorite, the first item is removed anyway so the cap of 50
			// still holds.
			_socialItems.remove(oldItem);
			_log.error(
					"Could not find a non-favorited item to remove, "
					+ "removed oldest item anyways.");
		}
		return oldItem;
	}
	
	/**
	 * Removes by equals and returns whether an item was removed; unlike saveItem, it produces no
	 * SaveItemResult.
	 */
	public boolean removeItem(final SocialItem item)
	{
	    synchronized(this._socialItems)
	    {
	        return this._socialItems.remove(item);
	    }
	}
	
	public boolean containsItem(final SocialItem item)
	{
	    synchronized(_socialItems)
	    {
	        return _socialItems.contains(item);
	    }
	}
}
