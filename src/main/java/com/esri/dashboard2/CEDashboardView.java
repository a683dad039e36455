package com.esri.dashboard2;

import com.esri.swtchr.BrowserManager;
import com.esri.swtchr.IBrowser;
import com.esri.swtchr.IPopupEvent;
import com.esri.swtchr.IPopupListener;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * View displaying the dashboards in a browser
 * 
 *
 */
public class CEDashboardView extends ViewPart implements LifeCycle.Listener, IPartListener2 {

	/** id of view */
	public static final String ID = IDUtilities.id(CEDashboardView.class);
	/**
	 * This is resolved when the class loads, so it depends on Activator.getDefault creating an
	 * instance if the plug-in is not yet constructed.
	 */
	private static final Log LOG = Activator.getDefault().log;

	private static final String URL_BASE = "http://localhost:";

	private static final String MSG_DISABLED = "" //
			+ "<body style=\"font-family: 'Helvetica Neue', Helvetica, Arial, sans-serif; text-align:center;\">\n" //
			+ "<div id=\"header\" style=\"background-color:#D0D0D0; color:black; padding:5px;\">\n" //
			+ I18N.H1_DASHBOARD_DISABLED_H1_N.value() + "</div>\n" //
			+ "<div id=\"section\">\n" //
			+ I18N.P_REMOVE_THE_DDISABLEDASHBOARD_OPTION_IN_CITYENGINE_INI_TO_RUN_THE_DASHBOARD_P_N.value() + "</div></body>";

	private IBrowser browser;

	private HTTPServer server;

	private int lastUsedPort = -1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// nothing to do
	}

	@Override
	public void createPartControl(Composite parent) {

		// Removed again in partClosed, which fires for any part closed on the page, once this view
		// itself closes.
		getViewSite().getPage().addPartListener(this);

		// create an SWT browser
		browser = BrowserManager.create(parent);

		// always open popups in the default external browser
		browser.addPopupListener(new IPopupListener() {
			public void popupRequested(IPopupEvent e) {
				BrowserManager.openExternalBrowser(e.getURL());
			}
		});

		// check if show dashboard is enabled
		if (System.getProperty("disableDashboard") != null) {
			browser.setText(MSG_DISABLED);
			return;
		}

		// must start Jetty server
		server = HTTPServer.getServerInstance();
		// The listener is added before start so that lifeCycleStarted loads the page once the port
		// is bound.
		server.addLifeCycleListener(this);

		// If the shared server is already running, no started event will follow, so the page is
		// loaded directly.
		if (!HTTPServer.isRunning()) {
			server.start();
		} else {
			initLocalBrowser();
		}
	}

	@Override
	public void lifeCycleStarting(LifeCycle event) {
	}

	@Override
	public void lifeCycleStarted(LifeCycle event) {
		// The page reloads only when the bound port differs from the last one loaded, so a restart
		// on the same port keeps the current page.
		if (server.getLocalPort() != lastUsedPort) {
			initLocalBrowser();
			lastUsedPort = server.getLocalPort();
		}
	}

	@Override
	public void lifeCycleFailure(LifeCycle event, Throwable cause) {
		LOG.info("CEDashboardView.lifeCycleFailure " + cause.toString());
	}

	@Override
	public void lifeCycleStopping(LifeCycle event) {
	}

	@Override
	public void lifeCycleStopped(LifeCycle event) {
		// nothing to do
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// Closing a dashboard view stops and disposes the shared server. The next
		// getServerInstance builds a new one.
		if ((partRef.getPart(false) instanceof CEDashboardView) && (server != null)) {
			server.stop();
			server.dispose();
			server = null;
		}
		if (partRef.getPart(false) == this)
			getViewSite().getPage().removePartListener(this);
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Restarts the shared server when a dashboard view opens while this view still holds a
		// server.
		if ((partRef.getPart(false) instanceof CEDashboardView) && (server != null)) {
			server.start();
		}
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	/**
	 * load the URL in the browser
	 */
	private void initLocalBrowser() {
		// The no-cache header asks the browser to fetch the dashboard resources again rather than
		// reuse cached copies.
		browser.setUrl(getURL(), null, new String[] { "Cache-Control: no-cache" });
	}

	/**
	 * get URL composed of base, port and dashboard page
	 * 
	 * @return URL composed of base, port and dashboard page, for example
	 *         http://localhost:51824/dashboard.html
	 */
	private String getURL() {
		String url = URL_BASE + server.getLocalPort() + "/dashboard.html";

		// Debug mode is read once from a system property and passed on to the page as a query
		// parameter.
		if (HTTPServer.isInDebugMode()) {
			url += "?debug=true";
		}

		return url;
	}

	/**
	 * @return browser instance
	 */
	public IBrowser getBrowser() {
		return browser;
	}
}
