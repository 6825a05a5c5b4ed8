/*
 * Mutable holder for the profanity filter level and four per-network feed approval levels. Unlike
 * AppScheduleData, which keeps these as strings and parses them on each read, it stores the enums
 * directly, so its getters never throw and return null for any level not yet set.
 */
package com.torsara.player.hosting.model;

public class SocialSettings {
  private ProfanityFilterLevel _profanityFilterLevel;
  private SocialFeedApprovalLevel _twitterApprovalLevel;
  private SocialFeedApprovalLevel _instagramApprovalLevel;
  private SocialFeedApprovalLevel _yelpApprovalLevel;
  private SocialFeedApprovalLevel _facebookApprovalLevel;

  public ProfanityFilterLevel getProfanityFilterLevel() { return _profanityFilterLevel; }
  public void setProfanityFilterLevel(ProfanityFilterLevel aLevel) { _profanityFilterLevel = aLevel; }

  public SocialFeedApprovalLevel getTwitterApprovalLevel() { return _twitterApprovalLevel; }
  public void setTwitterApprovalLevel(SocialFeedApprovalLevel aLevel) { _twitterApprovalLevel = aLevel; }

  public SocialFeedApprovalLevel getInstagramApprovalLevel() { return _instagramApprovalLevel; }
  public void setInstagramApprovalLevel(SocialFeedApprovalLevel aLevel) { _instagramApprovalLevel = aLevel; }

  public SocialFeedApprovalLevel getYelpApprovalLevel() { return _yelpApprovalLevel; }
  public void setYelpApprovalLevel(SocialFeedApprovalLevel aLevel) { _yelpApprovalLevel = aLevel; }

  public SocialFeedApprovalLevel getFacebookApprovalLevel() { return _facebookApprovalLevel; }
  public void setFacebookApprovalLevel(SocialFeedApprovalLevel aLevel) { _facebookApprovalLevel = aLevel; }
}
