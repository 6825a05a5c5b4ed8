/*
 * Dagger binding that builds the singleton CallToActionBar with its no-argument constructor, so it
 * requests no other bindings.
 */
package com.torsara.player.hosting.view;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class CallToActionBar$$InjectAdapter extends Binding<CallToActionBar> implements Provider<CallToActionBar> {

  public CallToActionBar$$InjectAdapter() {
    super("com.torsara.player.hosting.view.CallToActionBar", "members/com.torsara.player.hosting.view.CallToActionBar", true, CallToActionBar.class);
  }

  @Override
  public CallToActionBar get() {
    CallToActionBar result = new CallToActionBar();
    return result;
  }

}
