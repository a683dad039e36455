/*
 * Workbench action that opens the dashboard view, labelled with the localized NEW_DASHBOARD text,
 * in either the active window or a given one.
 */
package com.esri.dashboard2;

import org.corebounce.rcp.Log;
import org.corebounce.ui.WorkbenchUtilities;
import org.corebounce.ui.actions.ShowViewAction;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowDashboardAction extends ShowViewAction {

	private static final Log LOG = com.procedural.cityengine.Activator.getDefault().log;
	
	public ShowDashboardAction() {
		super(WorkbenchUtilities.getActiveWorkbenchWindow(), CEDashboardView.ID, I18N.NEW_DASHBOARD.value());
	}

	public ShowDashboardAction(IWorkbenchWindow window) {
		super(window, CEDashboardView.ID, I18N.NEW_DASHBOARD.value(), true);
	}

	@Override
	public void run() {
		// SafeRunner passes any failure from showView to handleException, which logs it with the
		// label instead of propagating it.
		SafeRunner.run(new ISafeRunnable() {
			@Override
			public void handleException(Throwable e) {
				LOG.severe("Could not open "+getLabel(), e);
			}
			@Override
			public void run() throws Exception {
				getWindow().getActivePage().showView(getViewID());
			}
		});
	}
}
