/*
 * Carries a schedule response: the app definitions plus shared settings such as language,
 * orientation, the enterprise flag and the social filter levels. Profanity and approval levels are
 * kept as strings and parsed into enums on every get call, and only the app list has a setter.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;

import java.util.List;

public class AppScheduleData {
  private List<AppDefinitionData> appInstanceResponses;
  private List<EduSetting> eduSettings;
  private boolean isEnterprise;
  private boolean isLandscape;
  private String language;
  private String profanityFilterLevel;
  private String twitterApprovalLevel;
  private String instagramApprovalLevel;
  private String yelpApprovalLevel;
  private String facebookApprovalLevel;

  public List<AppDefinitionData> getAppInstanceResponses() {
    return appInstanceResponses;
  }

  public AppScheduleData setAppInstanceResponses(List<AppDefinitionData> apps) {
    this.appInstanceResponses = apps;
    return this;
  }

  public List<EduSetting> getEduSettings() { return eduSettings; }

  public boolean getIsEnterprise() {
    return isEnterprise;
  }

  public boolean getIsLandscape() {
    return isLandscape;
  }

  public String getLanguage() { return language; }

  /**
   * Each level getter here runs valueOf on its stored string, so a null string or one that is not
   * an exact constant name throws instead of giving a default.
   */
  public ProfanityFilterLevel getProfanityFilterLevel() {
    return ProfanityFilterLevel.valueOf(profanityFilterLevel);
  }

  public SocialFeedApprovalLevel getTwitterApprovalLevel() {
    return SocialFeedApprovalLevel.valueOf(twitterApprovalLevel);
  }

  public SocialFeedApprovalLevel getInstagramApprovalLevel() {
    return SocialFeedApprovalLevel.valueOf(instagramApprovalLevel);
  }

  public SocialFeedApprovalLevel getYelpApprovalLevel() {
    return SocialFeedApprovalLevel.valueOf(yelpApprovalLevel);
  }

  public SocialFeedApprovalLevel getFacebookApprovalLevel() {
    return SocialFeedApprovalLevel.valueOf(facebookApprovalLevel);
  }
}
