/*
 * Dagger binding that builds a NotificationBar by resolving an ILocalizer binding through the
 * Linker and passing that binding's instance to the constructor.
 */
package com.torsara.player.hosting.view;

import com.torsara.sdk.interfaces.ILocalizer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NotificationBar$$InjectAdapter extends Binding<NotificationBar>
    implements Provider<NotificationBar>
{

  private Binding<ILocalizer> localizer;

  public NotificationBar$$InjectAdapter()
  {
    // The first key is the provide key and the second the members-injection key; true marks the
    // binding as a singleton, matching @Singleton on NotificationBar.
    super("com.torsara.player.hosting.view.NotificationBar",
        "members/com.torsara.player.hosting.view.NotificationBar", true, NotificationBar.class);
  }

  @Override public void attach(Linker linker)
  {
    localizer = (Binding<ILocalizer>) linker.requestBinding("com.torsara.sdk.interfaces.ILocalizer",
        NotificationBar.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(localizer);
  }

  @Override public NotificationBar get()
  {
    // attach must have run first, because localizer stays null until the Linker resolves it.
    NotificationBar result = new NotificationBar(localizer.get());
    return result;
  }

}
