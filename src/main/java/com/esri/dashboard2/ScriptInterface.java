/*
 * Exposes the script method showDashboard, which opens the dashboard view in the active workbench
 * page. A failed view creation is only printed, and the method always returns null.
 */
package com.esri.dashboard2;

import org.corebounce.rcp.Log;
import org.corebounce.script.ScriptMethod;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ScriptInterface {

	final static Log log = com.procedural.ceui.Activator.getDefault().log;

	@ScriptMethod(name = "showDashboard", description = "show Dashboard", returnDescription = "")
	public static Object showDashboard() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(CEDashboardView.ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		return null;
	}

}
