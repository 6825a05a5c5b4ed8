/*
 * Message that sends a Heartbeat object as its payload on the exchange named by the
 * rabbit_exchange setting.
 */
package com.torsara.player.model.message.target;

import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.MessageType;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.utilities.metric.Heartbeat;

public class HeartbeatMessage extends Message
{

    public HeartbeatMessage(final Heartbeat heartbeatObj, final Configuration config)
    {
        // The routing key is the NewHeartbeatMessage setting, a dot, the heartbeat's eduId and the
        // PlayerSuffix setting; with hb, eduId 7 and suffix .x it is hb.7.x.
        super (heartbeatObj, 
                MessageType.Heartbeat, 
                config.getString("rabbit_exchange"),
                config.getString("NewHeartbeatMessage") + '.' + heartbeatObj.getEduId() + config.getString("PlayerSuffix"));
    }
    
}
