// Stand-in for the host application: embedded browsers on SWT's Browser.
package com.esri.swtchr;

import java.util.function.BiConsumer;

import org.corebounce.rcp.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class BrowserManager {
	private static final Log LOG = Log.get(new BrowserManager());

	private BrowserManager() {
	}

	public static IBrowser create(Composite parent) {
		Browser browser = new Browser(parent, SWT.NONE);
		// starts the browser's processes now: started later, they would inherit (and keep) the socket of a
		// server that was started in between
		browser.setText("");
		return new IBrowser() {
			@Override
			public void addPopupListener(IPopupListener listener) {
				browser.addOpenWindowListener(event -> {
					// a hidden browser takes the new window, tells its first location and goes
					Shell shell = new Shell(browser.getShell());
					Browser popup = new Browser(shell, SWT.NONE);
					popup.addLocationListener(new LocationAdapter() {
						@Override
						public void changing(LocationEvent e) {
							e.doit = false;
							listener.popupRequested(() -> e.location);
							browser.getDisplay().asyncExec(shell::dispose);
						}
					});
					event.browser = popup;
				});
			}

			@Override
			public void setText(String html) {
				browser.setText(html);
			}

			@Override
			public void setUrl(String url, String postData, String[] headers) {
				browser.setUrl(url, postData, headers);
			}

			@Override
			public void evaluate(String script, InvocationType type, BiConsumer<Object, Boolean> callback) {
				browser.getDisplay().asyncExec(() -> {
					try {
						callback.accept(browser.evaluate(script), true);
					} catch (SWTException e) {
						callback.accept(null, false);
					}
				});
			}
		};
	}

	public static void openExternalBrowser(String url) {
		LOG.info("Opening in the external browser: " + url);
		Program.launch(url);
	}
}
