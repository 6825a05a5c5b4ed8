package com.torsara.player.hosting.view;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Used by Dagger's generated code to create instances of a {@link com.torsara.player.hosting.view.SplashScreen}.
 */
public final class SplashScreen$$InjectAdapter extends Binding<SplashScreen> implements Provider<SplashScreen> {

  public SplashScreen$$InjectAdapter() {
    // Registers the provide and members keys for SplashScreen; true marks the binding singleton,
    // matching its annotation.
    super("com.torsara.player.hosting.view.SplashScreen", "members/com.torsara.player.hosting.view.SplashScreen", true, SplashScreen.class);
  }

  @Override public SplashScreen get() {
    // Only the no-argument constructor is used; no members are injected.
    SplashScreen result = new SplashScreen();
    return result;
  }
}
