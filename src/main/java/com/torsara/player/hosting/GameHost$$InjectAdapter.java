/*
 * Supplies GameHost instances to Dagger's object graph. attach looks up a binding by key for each
 * of the eight constructor dependencies, and getDependencies reports them to the linker. get
 * builds a new GameHost from each binding's current value. attach must run before get, because get
 * dereferences the fields that attach sets.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.hosting.view.NotificationBar;
import com.torsara.player.hosting.view.SplashScreen;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.torsara.player.hosting.GameHost}.
 * <p/>
 * Note: This class was generated using Dagger's compiler and should not be
 * modified by hand.
 */
public final class GameHost$$InjectAdapter extends Binding<GameHost>
        implements Provider<GameHost> {
    /**
     * Set by attach; each field holds the binding for one GameHost constructor argument, found by
     * its fully qualified key.
     */
    private Binding<CallToActionService> callToActionService;
    private Binding<CallToActionBar> callToActionBar;
    private Binding<NotificationBar> notificationBar;
    private Binding<SetupService> setupService;
    private Binding<SplashScreen> splashScreen;
    private Binding<IVideoRenderer> videoRenderer;
    private Binding<Bus> bus;
    private Binding<ILog> log;

    public GameHost$$InjectAdapter() {
        // Registers the provide key and the members-injection key for GameHost; the true flag
        // marks the binding as a singleton.
        super("com.torsara.player.hosting.GameHost", "members/com.torsara.player.hosting.GameHost",
                true, GameHost.class);
    }

    /**
     * {@inheritDoc}
     *
     *
     * This method is invoked by the superclass before {@link #get} or
     * {@link #injectMembers} is invoked. Subclasses must implement this method
     * to initialize injections.
     */
    @Override
    public void attach(Linker linker) {
        // GameHost is named as the requester of each binding, and this adapter's class loader is
        // used to look it up.
        callToActionService = (Binding<CallToActionService>) linker.requestBinding("com.torsara.player.hosting.CallToActionService",
                GameHost.class, getClass().getClassLoader());
        callToActionBar = (Binding<CallToActionBar>) linker.requestBinding("com.torsara.player.hosting.view.CallToActionBar",
                GameHost.class, getClass().getClassLoader());
        notificationBar = (Binding<NotificationBar>) linker.requestBinding("com.torsara.player.hosting.view.NotificationBar",
                GameHost.class, getClass().getClassLoader());
        setupService = (Binding<SetupService>) linker.requestBinding("com.torsara.player.hosting.SetupService",
                GameHost.class, getClass().getClassLoader());
        splashScreen = (Binding<SplashScreen>) linker.requestBinding("com.torsara.player.hosting.view.SplashScreen",
                GameHost.class, getClass().getClassLoader());
        videoRenderer = (Binding<IVideoRenderer>) linker.requestBinding("com.torsara.player.hosting.video.IVideoRenderer",
                GameHost.class, getClass().getClassLoader());
        // Bus is keyed by Otto's class name, so the graph must provide an Otto Bus.
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus",
                GameHost.class, getClass().getClassLoader());
        log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog",
                GameHost.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     *
     *
     * Used internally get get dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight bindings go into the constructor set; nothing is added to
        // injectMembersBindings.
        getBindings.add(callToActionService);
        getBindings.add(callToActionBar);
        getBindings.add(notificationBar);
        getBindings.add(setupService);
        getBindings.add(splashScreen);
        getBindings.add(videoRenderer);
        getBindings.add(bus);
        getBindings.add(log);
    }

    /**
     * {@inheritDoc}
     *
     *
     * This method is invoked by {@link #get}. Subclasses must implement this
     * method to inject an instance of {@code T}.
     */
    @Override
    public GameHost get() {
        // The argument order must match the GameHost constructor exactly; each binding's get
        // supplies the instance passed in that position.
        GameHost result = new GameHost(callToActionService.get(), callToActionBar.get(),
                notificationBar.get(), setupService.get(), splashScreen.get(), videoRenderer.get(),
                bus.get(), log.get());
        return result;
    }

}
