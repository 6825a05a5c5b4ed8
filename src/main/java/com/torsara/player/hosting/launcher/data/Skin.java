package com.torsara.player.hosting.launcher.data;

/** Pojo containing the data for an App Skin */
public class Skin {
  /**
   * No setters, so fields stay null unless filled by reflection.
   */
  private String name;
  private String screenShotUrl;
  private String locationUrl;

  public String getName() {
    return name;
  }

  public String getScreenShotUrl() {
    return screenShotUrl;
  }

  public String getLocationUrl() {
    return locationUrl;
  }
}
