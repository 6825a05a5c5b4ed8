/*
 * Immutable bus message carrying display and social moderation preferences: screen orientation,
 * language, profanity filter level, and one approval level for each of four social networks. Every
 * value is fixed by the constructor and can only be read through the getters.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;

public class UpdatePreferencesEvent {
    private final boolean _isLandscape;
    private final String _language;
    /**
     * Nothing here checks for null, so this field and the approval levels hold whatever the sender
     * passed, null included.
     */
    private final ProfanityFilterLevel _profanityFilterLevel;
    private final SocialFeedApprovalLevel _twitterApprovalLevel;
    private final SocialFeedApprovalLevel _instagramApprovalLevel;
    private final SocialFeedApprovalLevel _yelpApprovalLevel;
    private final SocialFeedApprovalLevel _facebookApprovalLevel;

    /**
     * The four SocialFeedApprovalLevel parameters share a type and sit side by side, so swapping
     * two of them still compiles. The order is Twitter, Instagram, Yelp, Facebook, and each must
     * match its field.
     */
    public UpdatePreferencesEvent(boolean isLandscape, String language, ProfanityFilterLevel profanityFilterLevel,
                                  SocialFeedApprovalLevel twitterApprovalLevel, SocialFeedApprovalLevel instagramApprovalLevel,
                                  SocialFeedApprovalLevel yelpApprovalLevel, SocialFeedApprovalLevel facebookApprovalLevel) {
        _isLandscape = isLandscape;
        _language = language;
        _profanityFilterLevel = profanityFilterLevel;
        _twitterApprovalLevel = twitterApprovalLevel;
        _instagramApprovalLevel = instagramApprovalLevel;
        _yelpApprovalLevel = yelpApprovalLevel;
        _facebookApprovalLevel = facebookApprovalLevel;
    }

    public boolean getIsLandscape() {
        return _isLandscape;
    }

    public String getLanguage() {
        return _language;
    }

    public ProfanityFilterLevel getProfanityFilterLevel() {
        return _profanityFilterLevel;
    }

    public SocialFeedApprovalLevel getTwitterApprovalLevel() {
        return _twitterApprovalLevel;
    }

    public SocialFeedApprovalLevel getInstagramApprovalLevel() {
        return _instagramApprovalLevel;
    }

    public SocialFeedApprovalLevel getYelpApprovalLevel() {
        return _yelpApprovalLevel;
    }

    public SocialFeedApprovalLevel getFacebookApprovalLevel() {
        return _facebookApprovalLevel;
    }
}
