// Stand-in for the host application: the listeners of the rules' derivations.
package com.esri.prt.clients.ce;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CGAListenerRegistry {
	private static final CopyOnWriteArrayList<ICGAListener> LISTENERS = new CopyOnWriteArrayList<>();

	private CGAListenerRegistry() {
	}

	public static void addCGAListener(ICGAListener listener) {
		LISTENERS.addIfAbsent(listener);
	}

	public static void removeCGAListener(ICGAListener listener) {
		LISTENERS.remove(listener);
	}

	/** Called by the host on the SWT thread when shapes were derived. */
	public static void fireSetReports(Set<DerivationContext> contexts) {
		for (ICGAListener listener : LISTENERS) {
			listener.derivedOnSWTThread(contexts);
			listener.setReports(contexts);
		}
	}

	/** Called by the host on the SWT thread when shapes went away. */
	public static void fireDisposed(Collection<DerivationContext> contexts) {
		for (ICGAListener listener : LISTENERS)
			listener.disposed(contexts);
	}
}
