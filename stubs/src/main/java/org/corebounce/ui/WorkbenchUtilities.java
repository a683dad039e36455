// Stand-in for the host application: workbench look-ups.
package org.corebounce.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class WorkbenchUtilities {
	private WorkbenchUtilities() {
	}

	/** The references of the views with this id in all pages of all windows. */
	public static IViewReference[] getViews(String id) {
		List<IViewReference> views = new ArrayList<>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
			for (IWorkbenchPage page : window.getPages())
				for (IViewReference view : page.getViewReferences())
					if (view.getId().equals(id))
						views.add(view);
		return views.toArray(new IViewReference[0]);
	}

	/** The active window, or the first one while none is active. */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		return window != null || windows.length == 0 ? window : windows[0];
	}
}
