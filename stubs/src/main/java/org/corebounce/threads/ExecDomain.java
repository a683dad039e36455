// Stand-in for the host application: where a scheduled task runs.
package org.corebounce.threads;

import org.eclipse.swt.widgets.Display;

public enum ExecDomain {
	SWT;

	/** Runs the task on the SWT thread, later. */
	public void schedule(Runnable task, Exec exec) {
		Display.getDefault().asyncExec(task);
	}
}
