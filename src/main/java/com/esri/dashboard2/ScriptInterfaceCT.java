package com.esri.dashboard2;

import com.esri.swtchr.IBrowser;

import java.util.concurrent.atomic.AtomicReference;

import org.corebounce.script.ScriptMethod;
import org.corebounce.threads.ThreadUtilities;
import org.corebounce.ui.WorkbenchUtilities;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

/**
 * script api for querying the dashboard browser
 * 
 *
 */
public class ScriptInterfaceCT {

	/**
	 * Polling waits at most 49 × 50 ms, about 2.5 seconds, plus event dispatch time.
	 */
	private static final int SLEEP_MS = 50;
	private static final int NUM_TRIES = 50;
	private static String JQUERY_CARDS = "" //
			+ "var r = [] ; " //
			+ "$('#grid-stack').find('.grid-stack-item').each(function( index ) { " //
			+ "r.push($(this).html())" //
			+ "}); " //
			+ "return r;";

	@ScriptMethod(name = "getDashboardCardsHTMLDom", description = "Gets the Cards HTML DOM displayed in the Dashboard Browser", returnDescription = "an object")
	public static Object getDashboardCardsHTMLDom() {
		AtomicReference<Object> result = new AtomicReference<>();
		// only use the first dashboard view
		if (WorkbenchUtilities.getViews(CEDashboardView.ID).length > 0) {
			IWorkbenchPart workbenchPart = WorkbenchUtilities.getViews(CEDashboardView.ID)[0].getPart(true);

			if (workbenchPart instanceof CEDashboardView) {

				// evaluate asynchronously, the result arrives in the callback
				CEDashboardView cedashboardView = (CEDashboardView) workbenchPart;

				cedashboardView.getBrowser().evaluate(JQUERY_CARDS, IBrowser.InvocationType.SWT_ASYNC, (o, status) -> {
					// thread safe AtomicReference must be used within scope
					result.set(o);
					});

				// wait a sleep time and return result
				int counter = NUM_TRIES;
				while ((result.get() == null) && (--counter > 0)) {
					// Pending UI events are processed so that the SWT_ASYNC callback can run
					// before the next check.
					while (Display.getDefault().readAndDispatch()) {
					}
					ThreadUtilities.sleep(SLEEP_MS);
				}
			}
		}

		// Null when no dashboard view exists, when the script returned null, or when no result
		// arrived in time.
		return result.get();
	}
}
