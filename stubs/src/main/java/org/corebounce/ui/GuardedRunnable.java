// Stand-in for the host application: a task whose failure is logged, not thrown.
package org.corebounce.ui;

import org.corebounce.rcp.Log;

public abstract class GuardedRunnable implements Runnable {
	@Override
	public final void run() {
		try {
			runGuarded();
		} catch (Throwable t) {
			Log.get(this).severe("Task failed", t);
		}
	}

	protected abstract void runGuarded() throws Throwable;
}
