/*
 * Advertisement provider with no ads. getAdvertisement returns null whatever types are excluded,
 * and proof-of-play and failure reports are ignored.
 */
package com.torsara.apps.test;

import com.torsara.sdk.interfaces.IAdProvider;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;

public class AdProvider implements IAdProvider {

    @Override
    public Advertisement getAdvertisement(AdvertisementType... excludedTypes) {
        return null;
    }

    @Override
    public void sendProofOfPlay(Advertisement advertisement) {

    }

    @Override
    public void reportFailedPlay(Advertisement advertisement, String reason) {

    }
}
