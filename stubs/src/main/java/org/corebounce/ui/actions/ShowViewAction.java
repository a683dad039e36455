// Stand-in for the host application: an action that shows a view.
package org.corebounce.ui.actions;

import org.corebounce.rcp.Log;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class ShowViewAction extends Action {
	private final IWorkbenchWindow window;
	private final String viewID;

	public ShowViewAction(IWorkbenchWindow window, String viewID, String label) {
		super(label);
		this.window = window;
		this.viewID = viewID;
	}

	/** The flag of the host's menu placement has no effect here. */
	public ShowViewAction(IWorkbenchWindow window, String viewID, String label, boolean inMenu) {
		this(window, viewID, label);
	}

	public String getLabel() {
		return getText();
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public String getViewID() {
		return viewID;
	}

	@Override
	public void run() {
		try {
			window.getActivePage().showView(viewID);
		} catch (PartInitException e) {
			Log.get(this).severe("Could not open " + viewID, e);
		}
	}
}
