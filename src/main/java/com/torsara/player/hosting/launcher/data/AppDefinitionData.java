/*
 * Holds one app's definition as a mutable record: ids, download locations, version, scheduling,
 * assets, feeds, skin, triggers and display flags. Most setters return this so calls can be
 * chained, but setThemeId and setShowCallToAction return nothing. The getters hand back the stored
 * lists themselves, so changes made through a returned list show up here.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.ArrayList;
import java.util.List;

/** Pojo containing the data for an AppDef */
public class AppDefinitionData {
  private String id;
  private String appId;
  private String appLocationUrl;
  private String jarAppLocationUrl;
  private int appVersion;
  private AppScheduling appScheduling;
  private String name;
  private String className;
  /**
   * Starts empty so callers can iterate without a null check, though setAssets and setFeeds can
   * replace it with any list, including null.
   */
  private List<Asset> assets = new ArrayList<>();
  private List<SocialFeedDefinition> feeds = new ArrayList<>();
  private Skin skin;
  private List<Trigger> triggers = new ArrayList<>();
  private boolean isDefault;
  private String _themeId;
  private boolean _showCallToAction;

  public String getId() {
    return id;
  }

  public AppDefinitionData setId(String id) {
    this.id = id;
    return this;
  }

  public String getAppId() {
    return appId;
  }

  public AppDefinitionData setAppId(String appId) {
    this.appId = appId;
    return this;
  }

  public String getAppLocationUrl() {
    return appLocationUrl;
  }

  public AppDefinitionData setAppLocationUrl(String appLocationUrl) {
    this.appLocationUrl = appLocationUrl;
    return this;
  }

  public String getJarAppLocationUrl() {
    return jarAppLocationUrl;
  }

  public AppDefinitionData setJarAppLocationUrl(String jarAppLocationUrl) {
    this.jarAppLocationUrl = jarAppLocationUrl;
    return this;
  }

  public int getAppVersion() {
    return appVersion;
  }

  public AppDefinitionData setAppVersion(int appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  public AppScheduling getAppScheduling() {
    return appScheduling;
  }

  public AppDefinitionData setAppScheduling(AppScheduling appScheduling) {
    this.appScheduling = appScheduling;
    return this;
  }

  public String getName() {
    return name;
  }

  public AppDefinitionData setName(String name) {
    this.name = name;
    return this;
  }

  public String getClassName() {
    return className;
  }

  public AppDefinitionData setClassName(String className) {
    this.className = className;
    return this;
  }

  public List<Asset> getAssets() {
    return assets;
  }

  public AppDefinitionData setAssets(List<Asset> assets) {
    this.assets = assets;
    return this;
  }

  public List<SocialFeedDefinition> getFeeds() {
    return feeds;
  }

  public AppDefinitionData setFeeds(List<SocialFeedDefinition> feeds) {
    this.feeds = feeds;
    return this;
  }

  public Skin getSkin() {
    return skin;
  }

  public List<Trigger> getTriggers() {
    return triggers;
  }

  /**
   * Scans triggers in list order and returns the first whose type matches, or null when none does
   * or the list is empty. Each check parses the trigger's stored string, so a trigger with a null
   * or unknown type string throws before later triggers are checked. For example, with
   * [Interaction, TimePercentage, TimePercentage], asking for TimePercentage returns the second
   * element.
   */
  public Trigger getTriggerOfType(TriggerType triggerType) {
    for (Trigger trigger : triggers) {
      if (trigger.getTriggerType() == triggerType) {
        return trigger;
      }
    }

    return null;
  }

  /**
   * Without the explicit key, Jackson would name the property after the getter with its is prefix
   * removed; the annotation keeps the key isDefault.
   */
  @JsonProperty("isDefault")
  public boolean isDefault() {
    return isDefault;
  }

  public AppDefinitionData setIsDefault(boolean isDefault) {
    this.isDefault = isDefault;
    return this;
  }

  public String getThemeId() {
    return _themeId;
  }

  public void setThemeId(String aThemeId) {
    _themeId = aThemeId;
  }

  public boolean showCallToAction() {
    return _showCallToAction;
  }

  public void setShowCallToAction(boolean aValue) {
    _showCallToAction = aValue;
  }
}
