/*
 * Message that carries an AppStatisticsPayload and is published to the exchange named by the
 * rabbit_exchange setting.
 */
package com.torsara.player.model.message.target;

import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.MessageType;
import com.torsara.player.model.message.payload.AppStatisticsPayload;
import com.torsara.player.util.configuration.Configuration;

public class AppStatisticsMessage extends Message
{

    public AppStatisticsMessage(final AppStatisticsPayload payload, 
                               final String eduId, 
                               final Configuration config)
    {
        // The routing key is AppStatistics, a dot, the eduId, then the PlayerSuffix setting with
        // no dot before it; for eduId 42 and suffix .p the key is AppStatistics.42.p.
        super (payload, 
                MessageType.AppStatistics, 
                config.getString("rabbit_exchange"), 
                "AppStatistics." + eduId + config.getString("PlayerSuffix"));
    }
    
}
