// Stand-in for the host application: an observable field of a host object.
package org.corebounce.caf;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractAdapter<T> {
	private final CopyOnWriteArrayList<IUpdater> updaters = new CopyOnWriteArrayList<>();

	public void register(IUpdater updater) {
		updaters.addIfAbsent(updater);
	}

	public void unregister(IUpdater updater) {
		updaters.remove(updater);
	}

	/** Called by the host when the field has changed. */
	public void changed() {
		for (IUpdater updater : updaters)
			updater.redraw(this);
	}
}
