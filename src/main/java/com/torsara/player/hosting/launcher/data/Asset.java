package com.torsara.player.hosting.launcher.data;

/** Pojo containing one asset of an app: a named value of a given type */
public class Asset {
  private String name;
  private AssetType assetType;
  private boolean isResource;
  private String value;

  public static Asset create(String name, AssetType assetType, boolean isResource, String value) {
    Asset asset = new Asset();
    asset.name = name;
    asset.assetType = assetType;
    asset.isResource = isResource;
    asset.value = value;
    return asset;
  }

  public String getName() {
    return name;
  }

  public AssetType getAssetType() {
    return assetType;
  }

  /** True when the value names a file to download rather than the value itself. */
  public boolean getIsResource() {
    return isResource;
  }

  public String getValue() {
    return value;
  }
}
