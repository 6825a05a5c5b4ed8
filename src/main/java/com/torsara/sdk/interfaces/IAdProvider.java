package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;

/**
 * Serves advertisements to hosted apps and takes their proof of play.
 */
public interface IAdProvider {
    Advertisement getAdvertisement(AdvertisementType... types);

    void sendProofOfPlay(Advertisement advertisement);

    void reportFailedPlay(Advertisement advertisement, String reason);
}
