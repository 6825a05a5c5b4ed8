package com.torsara.player.hosting;

import com.torsara.player.hosting.view.CallToActionBar;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.ILocalizer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.torsara.player.hosting.CallToActionService}.
 * <p/>
 * Note: This class was generated using Dagger's compiler and should not be
 * modified by hand.
 */
public final class CallToActionService$$InjectAdapter extends Binding<CallToActionService>
        implements Provider<CallToActionService> {
    private Binding<CallToActionBar> callToActionBar;
    private Binding<ILocalizer> localizer;
    private Binding<Settings> settings;

    public CallToActionService$$InjectAdapter() {
        // The first key provides instances and the second injects members. true marks the binding
        // as singleton, matching @Singleton on the class.
        super("com.torsara.player.hosting.CallToActionService", "members/com.torsara.player.hosting.CallToActionService",
                true, CallToActionService.class);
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
        // Each key must equal the dependency's fully qualified class name, so moving or renaming a
        // type means updating these strings.
        callToActionBar = (Binding<CallToActionBar>) linker.requestBinding("com.torsara.player.hosting.view.CallToActionBar",
                CallToActionService.class, getClass().getClassLoader());
        localizer = (Binding<ILocalizer>) linker.requestBinding("com.torsara.sdk.interfaces.ILocalizer",
                CallToActionService.class, getClass().getClassLoader());
        settings = (Binding<Settings>) linker.requestBinding("com.torsara.player.util.settings.Settings",
                CallToActionService.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     *
     *
     * Used internally get get dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are constructor dependencies. Nothing is field-injected, so
        // injectMembersBindings stays empty.
        getBindings.add(callToActionBar);
        getBindings.add(localizer);
        getBindings.add(settings);
    }

    /**
     * {@inheritDoc}
     *
     *
     * This method is invoked by {@link #get}. Subclasses must implement this
     * method to inject an instance of {@code T}.
     */
    @Override
    public CallToActionService get() {
        // Arguments follow the constructor's parameter order.
        CallToActionService result = new CallToActionService(callToActionBar.get(), localizer.get(), settings.get());
        return result;
    }

}
