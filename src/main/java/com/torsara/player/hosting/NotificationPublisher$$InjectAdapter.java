package com.torsara.player.hosting;

import com.torsara.player.hosting.view.NotificationBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.torsara.player.hosting.NotificationPublisher}.
 * <p/>
 * Note: This class was generated using Dagger's compiler and should not be
 * modified by hand.
 */
public final class NotificationPublisher$$InjectAdapter extends Binding<NotificationPublisher>
        implements Provider<NotificationPublisher> {
    private Binding<NotificationBar> notificationBar;

    public NotificationPublisher$$InjectAdapter() {
        // true marks the binding as singleton, matching @Singleton on the class, so all posts
        // reach the same bar.
        super("com.torsara.player.hosting.NotificationPublisher",
                "members/com.torsara.player.hosting.NotificationPublisher", true,
                NotificationPublisher.class);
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
        // The key must equal NotificationBar's fully qualified class name.
        notificationBar = (Binding<NotificationBar>) linker.requestBinding("com.torsara.player.hosting.view.NotificationBar",
                NotificationPublisher.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     *
     *
     * Used internally get get dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The bar is a constructor dependency. Nothing is field-injected, so injectMembersBindings
        // stays empty.
        getBindings.add(notificationBar);
    }

    /**
     * {@inheritDoc}
     *
     *
     * This method is invoked by {@link #get}. Subclasses must implement this
     * method to inject an instance of {@code T}.
     */
    @Override
    public NotificationPublisher get() {
        // A new publisher is built here. The singleton flag above keeps it to one instance.
        NotificationPublisher result = new NotificationPublisher(notificationBar.get());
        return result;
    }

}
