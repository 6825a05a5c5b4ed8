/*
 * A persisted record made of a string id and a JSON body, marked for storage with the SDK's data
 * annotations.
 */
package com.torsara.player.database;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

/**
 * A simple class for persisting JSON objects.
 */
public class JsonDataItem {

	/**
	 * The id is the key and is not auto-incremented, so it must be set before the item is stored.
	 */
	@DataMember
	@DataId(isAutoInc = false)
	public String _id;

	@DataMember
	public String body;

	public static JsonDataItem create(String id, String body) {
		JsonDataItem item = new JsonDataItem();
		item._id = id;
		item.body = body;
		return item;
	}
  
}
