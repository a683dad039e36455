/*
 * Command handler that starts the shared dashboard server, creating it on first use. It is enabled
 * only while the server is not running.
 */
package com.esri.dashboard2;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class StartServer extends AbstractHandler implements IElementUpdater {

	public StartServer() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		HTTPServer server = HTTPServer.getServerInstance();
		// getServerInstance returns null when server construction failed, so nothing is started in
		// that case.
		if (server != null) {
			server.start();
		}
	
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) {
		if (HTTPServer.isRunning()) {
			this.setBaseEnabled(false);
		} else {
			this.setBaseEnabled(true);
		}
	}

}
