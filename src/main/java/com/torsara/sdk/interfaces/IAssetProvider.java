package com.torsara.sdk.interfaces;

import com.torsara.player.hosting.launcher.data.Asset;

import java.util.List;

/**
 * Gives a hosted app the assets that its schedule entry lists.
 */
public interface IAssetProvider {
    List<Asset> getAssets();

    /** Returns the asset of the given name, or null. */
    Asset getAsset(String name);
}
