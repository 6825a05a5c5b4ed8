package com.torsara.player.hosting.launcher.data;

/** Pojo containing one edu setting of the schedule: a settings name and its value */
public class EduSetting {
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
