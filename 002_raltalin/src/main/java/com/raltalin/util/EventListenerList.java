package com.raltalin.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * A list of listeners kept by their type, free of any user interface library, so that the model
 * classes can use it.
 */
public class EventListenerList implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Class<?>> types = new ArrayList<Class<?>>();
	private final List<EventListener> listeners = new ArrayList<EventListener>();

	/**
	 * Adds a listener of the given type. A null listener is ignored.
	 */
	public synchronized <T extends EventListener> void add(Class<T> type, T listener) {
		if (listener == null) {
			return;
		}
		types.add(type);
		listeners.add(listener);
	}

	/**
	 * Removes the last registration of the listener under the given type.
	 */
	public synchronized <T extends EventListener> void remove(Class<T> type, T listener) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			if (types.get(i) == type && listeners.get(i).equals(listener)) {
				types.remove(i);
				listeners.remove(i);
				return;
			}
		}
	}

	/**
	 * @return the listeners of the given type, in the order they were added
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends EventListener> T[] getListeners(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < listeners.size(); i++) {
			if (types.get(i) == type) {
				result.add((T) listeners.get(i));
			}
		}
		return result.toArray((T[]) Array.newInstance(type, result.size()));
	}
}
