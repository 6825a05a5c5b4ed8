/*
 * Pairs a social network with a text, both set by the constructor; there are no setters, so the
 * values stay as constructed.
 */
package com.torsara.player.hosting.model;

import com.torsara.sdk.model.social.SocialNetwork;

public class CallToAction {
  private SocialNetwork _socialNetwork;
  private String _text;

  public CallToAction(SocialNetwork aSocialNetwork, String aText) {
    _socialNetwork = aSocialNetwork;
    _text = aText;
  }

  public SocialNetwork getSocialNetwork() {
    return _socialNetwork;
  }

  public String getText() {
    return _text;
  }
}
