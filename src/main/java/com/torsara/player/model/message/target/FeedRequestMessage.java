/*
 * Message that builds a FeedRequestPayload from the eduId, the active enabled feed ids and the
 * cached item ids, and sends it on the rabbit_exchange exchange.
 */
package com.torsara.player.model.message.target;

import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.MessageType;
import com.torsara.player.model.message.payload.FeedRequestPayload;
import com.torsara.player.util.configuration.Configuration;

import java.util.Collection;

public class FeedRequestMessage extends Message
{

	public FeedRequestMessage(final String eduId,
							   final Collection<String> activeEnabledFeedIds, 
							   final Collection<String> cachedItemIds,
							   final Configuration config)
	{
        // The routing key is read whole from the FeedRequestMessage setting, so it does not
        // include the eduId or PlayerSuffix as the other target messages' keys do.
        super (new FeedRequestPayload(eduId, activeEnabledFeedIds, cachedItemIds), 
	            MessageType.FeedRequest, 
	            config.getString("rabbit_exchange"), 
	            config.getString("FeedRequestMessage"));
	}
}
