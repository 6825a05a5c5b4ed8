/*
 * Looks up a hosted app's assets by name in a fixed list.
 */
package com.torsara.player.hosting;

import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.sdk.interfaces.IAssetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a hosted app the assets of its schedule entry.
 */
public class AssetProvider implements IAssetProvider {
    private final List<Asset> _assets;

    public AssetProvider(List<Asset> assets) {
        // A null list becomes empty, so lookups need no null check.
        _assets = (assets != null) ? assets : new ArrayList<Asset>();
    }

    @Override
    public List<Asset> getAssets() {
        return _assets;
    }

    @Override
    public Asset getAsset(String name) {
        // Returns the first asset whose name matches. Assets with no name are skipped, and a null
        // name finds nothing.
        for (Asset asset : _assets) {
            if (asset.getName() != null && asset.getName().equals(name)) {
                return asset;
            }
        }
        return null;
    }
}
