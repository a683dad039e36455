// Stand-in for the host application: an object that the host's memory tracker lists while it lives.
package org.corebounce.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class MemoryTrackerObject {
	private static final Set<MemoryTrackerObject> TRACKED = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<>()));

	protected MemoryTrackerObject() {
		TRACKED.add(this);
	}

	public abstract String getMemoryTrackerInfo();

	public abstract long getMemoryTrackerSize();

	public static List<MemoryTrackerObject> getTrackedObjects() {
		synchronized (TRACKED) {
			return new ArrayList<>(TRACKED);
		}
	}
}
