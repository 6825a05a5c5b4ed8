package com.torsara.sdk.view.list;

/**
 * Notified when an observed collection changes.
 */
public interface IObserver<T> {
    void onCollectionChanged();
}
