/*
 * Extends the JSON record with a feed id, stored as one more data member.
 */
package com.torsara.player.database;

import com.torsara.sdk.data.DataMember;

public class JsonSocialItem extends JsonDataItem {

  @DataMember
  public String feedId;

  /**
   * Sets the inherited id and body as well as the feed id.
   */
  public static JsonSocialItem create(String id, String feedId, String body) {
    JsonSocialItem item = new JsonSocialItem();
    item._id = id;
    item.feedId = feedId;
    item.body = body;
    return item;
  }

}
