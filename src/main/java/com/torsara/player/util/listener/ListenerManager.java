/*
 * Keeps the Otto bus listeners handed to it and registers or unregisters them as a group. add
 * stores a listener and registers it on the bus at once. registerListeners and unregisterListeners
 * walk every stored listener in insertion order, and both do nothing before the first add.
 */
package com.torsara.player.util.listener;

import com.torsara.common.logging.ILog;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

public class ListenerManager {
	private Bus              _bus;
	private ILog             _log;
	/**
	 * Created on the first add, so null means nothing was added yet.
	 */
	private Collection<Object> listeners;

	@Inject public ListenerManager(Bus bus, ILog log) {
		_bus = bus;
		_log = log.getSubLog(this);
	}

	public void registerListeners() {
		_log.debug("Registering " + (listeners == null ? 0 : listeners.size()) + " Otto event listeners.");
		if (listeners != null) {
			for (Object listener : listeners) {
				_log.verbose("Registering listener " + listener);
				_bus.register(listener);
			}
		}
	}

	public void unregisterListeners() {
		_log.debug("Unregistering Otto event listeners.");
		if (listeners != null) {
			for (Object listener : listeners) {
				_log.verbose("Unregistering listener " + listener);
				_bus.unregister(listener);
			}
		}
	}

    public void add(Object listener) {
		if (listeners == null) {
			listeners = new ArrayList<Object>(10);
		}

		_log.verbose("Adding listener " + listener);
		listeners.add(listener);
        _bus.register(listener);
	}
}
