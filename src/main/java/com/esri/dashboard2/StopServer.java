/*
 * Command handler that stops the shared dashboard server and is enabled only while the server
 * runs. HTTPServer refreshes this enablement after start and stop, but only in debug mode.
 */
package com.esri.dashboard2;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class StopServer extends AbstractHandler implements IElementUpdater {

	public StopServer() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// getServerInstance builds a server if none exists, so a stop request may first construct
		// one.
		HTTPServer server = HTTPServer.getServerInstance();
		if (server != null) {
			server.stop();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) {
		if (HTTPServer.isRunning()) {
			this.setBaseEnabled(true);
		} else {
			this.setBaseEnabled(false);
		}
	}

}
