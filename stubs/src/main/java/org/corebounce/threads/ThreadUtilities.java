// Stand-in for the host application: thread helpers.
package org.corebounce.threads;

public final class ThreadUtilities {
	private ThreadUtilities() {
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
