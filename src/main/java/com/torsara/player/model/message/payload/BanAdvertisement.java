package com.torsara.player.model.message.payload;

/**
 * Defines the BanAdvertisement object.
 */
public class BanAdvertisement
{
	/**
	 * Id of advertisement to ban
	 */
	private String _advertisementId;
	
	public String getAdvertisementId()
	{
		return this._advertisementId;
	}
	
	/**
	 * Empty constructor plus setter, so the id is filled in after creation and is null until then.
	 */
	public BanAdvertisement()
	{		
	}
	
	public void setAdvertisementId(String advertisementId)
	{
		_advertisementId = advertisementId;
	}
}
