/*
 * Message that wraps a new ProofOfPlay payload for one id, impression count and start time, sent
 * on the rabbit_exchange exchange.
 */
package com.torsara.player.model.message.target;

import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.MessageType;
import com.torsara.player.model.message.payload.ProofOfPlay;
import com.torsara.player.util.configuration.Configuration;

import org.joda.time.DateTime;

public class ProofOfPlayMessage extends Message
{

    public ProofOfPlayMessage(final String id, final int impressions, final DateTime dateTime, final String eduId, final Configuration config)
    {
        // The routing key joins the ProofOfPlayMessage setting, a dot, the eduId and PlayerSuffix;
        // the eduId appears only in this key, not in the payload.
        super(new ProofOfPlay(id, impressions, dateTime), 
                MessageType.ProofOfPlay, 
                config.getString("rabbit_exchange"),
                config.getString("ProofOfPlayMessage") + '.'+eduId+config.getString("PlayerSuffix"));
    }
	
}
