package com.torsara.sdk.model;

import com.torsara.sdk.view.list.IObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Wraps an internal collection, providing services
 * to add items to the collection, as well as notifying
 * observers of collection changes.
 */
public class ObserveableCollection<T> {
    // Lock used for internal synchronization of collection
    private final static Object _collectionLock = new Object();

    /**
     * Both lists are guarded by the static lock. Every ObserveableCollection instance shares that
     * lock, so changes to different collections also wait on each other.
     */
    private final List<T> _collection;
    private final List<IObserver<T>> _observers;

    //region Constructors
    /**
     * Instantiates a new ObserveableCollection
     */
    public ObserveableCollection() {
        _collection = new ArrayList<>();
        _observers = new ArrayList<>();
    }
    //endregion

    //region Observers
    public void addObserver(IObserver<T> observer) {
        synchronized (_collectionLock) {
            if (observer != null )
                _observers.add(observer);
        }
    }

    /**
     * Only the first occurrence is removed. addObserver accepts duplicates, so an observer added
     * twice is notified twice and needs two removals.
     */
    public void removeObserver(IObserver observer) {
        synchronized (_collectionLock) {
            if (observer != null && _observers.contains(observer)){
                _observers.remove(observer);
            }
        }
    }
    //endregion

    //region Methods
    /**
     * Adds an item to the collection
     * @param item The item to add
     */
    public void add ( T item )
    {
        synchronized (_collectionLock) {
            if ( item != null ) {
                _collection.add(item);
                // Observers run while the lock is held. An onCollectionChanged callback must not
                // add or remove observers on this collection, because that would change _observers
                // while it is being iterated.
                notifyObservers();
            }
        }
    }

    /**
     * Removes an item from the collection
     * @param item The item to remove
     */
    public void remove ( T item )
    {
        synchronized (_collectionLock) {
            if (item != null) {
                if (_collection.contains(item)) {
                    _collection.remove(item);
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Move a collection item from the given collection to index
     * @param fromIndex the collection index of the item to be moved
     * @param destIndex the destination collction index of the item
     */
    public void move ( int fromIndex, int destIndex )
    {
        synchronized (_collectionLock) {
            // An empty list gives -1, so every index fails the check and nothing happens.
            int lastIndex = _collection.size() - 1;
            if (checkBounds(lastIndex, fromIndex, destIndex)) {
                T movedItem = _collection.get(fromIndex);
                _collection.remove(fromIndex);
                // destIndex counts positions in the shortened list. For example, [a,b,c] with
                // move(0, 2) gives [b,c,a].
                _collection.add(destIndex, movedItem);
                notifyObservers();
            }
        }
    }

    /**
     * Updates the collection with a new version of the content. This does not change the size of the collection
     * but replaces the indexed item with the give content.
     * @param item the new version of the content
     * @param index the collection index of the old content
     */
    public void updateItem (T item, int index)
    {
        synchronized (_collectionLock) {
            int lastIndex = _collection.size() - 1;
            if (item != null && checkBounds(lastIndex, index)) {
                _collection.set(index, item);
                notifyObservers();
            }
        }
    }
    //endregion

    //region Properties
    /**
     * Retrieves an immutable collection of items
     * @return a collection of items
     */
    public Collection<T> getItems()
    {
        // A read-only copy taken under the lock, so it can be iterated while other threads change
        // the collection.
        synchronized (_collectionLock) {
            return Collections.unmodifiableCollection(new ArrayList<>(_collection));
        }
    }
    //endregion

    private void notifyObservers ()
    {
        for( IObserver<T> observer : _observers )
        {
            observer.onCollectionChanged();
        }
    }

    /**
     * Passes only if every index lies in 0..upperBound inclusive. A single bad index rejects the
     * whole call.
     */
    private static boolean checkBounds(int upperBound, int... indices){
        for (int index : indices) {
            if (index < 0 || index > upperBound)
                return false;
        }
        return true;
    }
}
