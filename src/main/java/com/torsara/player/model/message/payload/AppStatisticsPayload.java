/*
 * Payload holding an app's name, instance id, impression total, start and stop times, and the
 * reasons given for starting and stopping. All values are set once by the constructor and read
 * back through getters. Jackson writes the two DateTime values through
 * JsonDateToWCFStringSerializer instead of its default DateTime form.
 */
package com.torsara.player.model.message.payload;

import com.torsara.player.model.message.MessagePayload;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

/**
 * App statistics message payload
 */
public class AppStatisticsPayload extends MessagePayload
{
    private String appName;
    private String appInstanceId;
    private int totalImpressions;
    private DateTime started;
    private DateTime stopped;
    private String reasonToStart;
    private String reasonToStop;
    
	/**
     * Sets up the payload
     */
    public AppStatisticsPayload(
            final String appName, 
            final String appInstanceId,
            final int impressions,
            final DateTime started,
            final DateTime stopped,
            final String reasonToStart,
            final String reasonToStop)
    {
        this.appName = appName;
        this.appInstanceId = appInstanceId;
        // The impressions argument is stored as totalImpressions, the name its getter exposes.
        this.totalImpressions = impressions;
        this.started = started;
        this.stopped = stopped;
        this.reasonToStop = reasonToStop;
        this.reasonToStart = reasonToStart;
    }
 
    public String getAppName()
    {
        return this.appName;
    }
    
    public String getAppInstanceId()
    {
        return this.appInstanceId;
    }
    
    public int getTotalImpressions()
    {
        return this.totalImpressions;
    }
    
    /**
     * Jackson uses this serializer for the started value when writing JSON; getStopped uses the
     * same one, so both times come out in one format.
     */
    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getStarted()
    {
        return this.started;
    }
    
    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getStopped()
    {
        return this.stopped;
    }
    
    public String getReasonToStart()
    {
        return this.reasonToStart;
    };
    
    public String getReasonToStop()
    {
        return this.reasonToStop;
    };    
}
