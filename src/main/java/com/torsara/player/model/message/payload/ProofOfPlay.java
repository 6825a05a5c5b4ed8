package com.torsara.player.model.message.payload;

import com.torsara.player.model.message.MessagePayload;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

/**
 * Proof of play message payload
 */
public class ProofOfPlay extends MessagePayload
{
	/**
	 * Reference id of advertisement
	 */
	private final String _referenceId;
	
	/**
	 * Impression count to add 
	 */
	private final int _impressions;

	/**
	 * datetime of card's first view for the to-be added impression
	 */
	private final DateTime _startTime;
	
	/**
	 * Sets up the payload
	 */
	public ProofOfPlay(
			final String referenceId, 
			final int impressions, 
			final DateTime startTime)
	{
		// All fields are final, so each impression report is fixed once built.
		this._referenceId = referenceId;
		this._impressions = impressions;
		this._startTime = startTime;
	}

	public String getReferenceId()
	{
		return this._referenceId;
	}
	
	public int getImpressions()
	{
		return this._impressions;
	}
	
	/**
	 * Serialized with the WCF date serializer, the same format AppStatisticsPayload uses for its
	 * dates.
	 */
	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getStartTime()
	{
		return this._startTime;
	}
}
