package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.util.settings.Settings;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SetupService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Gathering dependencies.
 * <li>Resolving our supertypes injections.
 * <li>Being a {@linkplain Linker#requestBinding registered binding}.
 * </ul>
 *@see SetupService
 * 
 */
public final class SetupService$$InjectAdapter extends Binding<SetupService> implements Provider<SetupService> {
  private Binding<SplashScreen> splashScreen;
  private Binding<Settings> settings;
  private Binding<INetworkProvider> networkProvider;
  private  Binding<IWifiSetup> wifiSetup;
  private  Binding<ObjectMapper> mapper;
  private  Binding<ILog> log;

  /**
   * Creates a new binding to {@code @Inject} constructor(s),
   * injected fields, or a default constructor.
   */
  public SetupService$$InjectAdapter() {
    // The third argument makes the binding a singleton, matching @Singleton on SetupService. The
    // keys are fully qualified names, so moving or renaming a class requires changing these
    // strings.
    super("com.torsara.player.hosting.SetupService", "members/com.torsara.player.hosting.SetupService", true, SetupService.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Requests the bindings for all constructor dependencies from the linker.
   */
  @Override public void attach(Linker linker) {
      // Each key must name a SetupService constructor parameter type exactly, or linking fails.
      splashScreen = (Binding<SplashScreen>) linker.requestBinding("com.torsara.player.hosting.view.SplashScreen", SetupService.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings", SetupService.class, getClass().getClassLoader());
      networkProvider = (Binding<INetworkProvider>) linker.requestBinding("com.torsara.player.hosting.INetworkProvider", SetupService.class, getClass().getClassLoader());
      wifiSetup = (Binding<IWifiSetup>) linker.requestBinding("com.torsara.player.setup.IWifiSetup", SetupService.class, getClass().getClassLoader());
      mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", SetupService.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", SetupService.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>Adds this binding's dependencies to the {@code getBindings} set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only constructor dependencies are reported; SetupService has no injected fields, so
      // injectMembersBindings is left unchanged.
      getBindings.add(splashScreen);
      getBindings.add(settings);
      getBindings.add(networkProvider);
      getBindings.add(wifiSetup);
      getBindings.add(mapper);
      getBindings.add(log);
  }

  /**
   * {@inheritDoc}
   */
  @Override public SetupService get() {
    // The arguments must follow the SetupService constructor's parameter order. attach must run
    // before this so the bindings are set.
    SetupService result = new SetupService(splashScreen.get(), settings.get(), networkProvider.get(), wifiSetup.get(), mapper.get(), log.get());
    return result;
  }

}
