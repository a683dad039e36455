// Stand-in for the host application: which thread runs.
package org.corebounce.threads;

import org.eclipse.swt.widgets.Display;

public final class EXE {
	private EXE() {
	}

	public static boolean isSWTThread() {
		return Display.getCurrent() != null;
	}
}
