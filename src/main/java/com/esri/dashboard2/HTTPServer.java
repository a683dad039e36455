package com.esri.dashboard2;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.rcp.Log;
import org.corebounce.util.ClassUtilities;
import org.corebounce.util.MemoryTrackerObject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * A simple Jetty HTTP Server implementation for distributing the static resources of the Dashboard plugin.
 *
 */
public class HTTPServer extends MemoryTrackerObject {

	private static final Log LOG = Activator.getDefault().log;
	/**
	 * Jetty, the port and the singleton are static, so all views share one server. A port of 0
	 * lets the system pick a free port.
	 */
	private static Server jetty = null;
	private static int port = 0;
	private static HTTPServer httpserver = null;
	private List<LifeCycle.Listener> serverListeners = new ArrayList<>();
	/**
	 * Cached debug flag. It stays null until isInDebugMode first reads the system property.
	 */
	private static Boolean DBG = null;

	private HTTPServer() throws Exception {

		// Let user specify a port
		String setPort = System.getProperty("setDashboardPort");
		// An invalid value is only logged, and port keeps its previous value: 0 on first creation,
		// otherwise the last bound port.
		if (setPort != null) {
			try {
				port = Integer.valueOf(setPort);
			} catch (NumberFormatException e) {
				LOG.severe("Manually specified port '" + setPort + "' is not valid", e);
			}
		}

		// Handler 1: Static web resources needed for putting together the frontend
		ResourceHandler resourceHandler = createResourceHandler(Activator.ID, "/web/", "dashboard.html");

		// Handler 2: the actual request handling for loading data and selections
		ContextHandlerCollection dashboardContextHandler = createContextHandler("/dashboards",
				CEDashboardHandler.getInstance());

		// Create a handler list to store our static resource and dashboard data
		HandlerCollection handlerList = new HandlerCollection();
		handlerList.setHandlers(new Handler[] { resourceHandler, dashboardContextHandler });
		// This call also assigns the static jetty field.
		jetty = createLocalhostJettyInstance(port);
		jetty.setHandler(handlerList);
		jetty.addLifeCycleListener(createDefaultServerListener());
	}

	private static Server createLocalhostJettyInstance(int port) {
		// One acceptor plus one selector plus one worker gives 1 + 1 + 1 = 3 threads, which
		// becomes the pool maximum.
		int numAcceptor = 1;
		int numSelectors = 1;
		int numThreads = 1 + numAcceptor + numSelectors;

		// Create a thread pool to bound the total number of threads here
		QueuedThreadPool threadPool = new QueuedThreadPool();
		// No threads are held in reserve, so none of the three is set aside.
		threadPool.setReservedThreads(0);
		threadPool.setMaxThreads(numThreads);

		jetty = new Server(threadPool);

		ServerConnector connector = new ServerConnector(jetty, numAcceptor, numSelectors,
				new ConnectionFactory[] { new HttpConnectionFactory() });
		// Binding to localhost limits connections to the local machine.
		connector.setHost("localhost");
		connector.setPort(port);

		jetty.setConnectors(new Connector[] { connector });

		return jetty;
	}

	// creates a handler for a base folder and a default page in this folder on
	// request
	private ResourceHandler createResourceHandler(String bundleId, String resourcesPath, final String redirectPath) {
		ResourceHandler resourceHandler = new ResourceHandler() {
			@Override
			public Resource getResource(String path) {
				// redirect from "/" to redirectbase + path
				if (path.equals("/")) {
					path = path + redirectPath;
				}
				return super.getResource(path);
			}
		};
		resourceHandler.setWelcomeFiles(new String[] { redirectPath });
		// Files are served from the /web/ folder inside the bundle with the given id.
		resourceHandler.setBaseResource(Resource.newResource(Platform.getBundle(bundleId).getEntry(resourcesPath)));
		return resourceHandler;
	}

	// creates a context handler for an intended path with a desired handler
	private ContextHandlerCollection createContextHandler(String contextPath, Handler handler) {

		ContextHandler context = new ContextHandler();
		context.setContextPath(contextPath);
		context.setResourceBase(".");
		// Requests in this context use the class loader of the thread creating the server.
		context.setClassLoader(Thread.currentThread().getContextClassLoader());
		context.setHandler(handler);

		// wrap the ContextHandler in a ContextHandlerCollection
		ContextHandlerCollection contextCollection = new ContextHandlerCollection();
		contextCollection.setHandlers(new Handler[] { context });

		return contextCollection;
	}

	/**
	 * starts the server
	 */
	public void start() {
		try {
			// Failures are only logged. Callers see them through lifeCycleFailure or isRunning.
			jetty.start();
		} catch (Exception e) {
			LOG.severe("com.esri.dashboard.HTTPServer.start() cannot start http server ", e);
		}

		// Runs after success or failure so the debug start and stop commands update their enabled
		// state.
		refreshDebugCommands();
	}

	/**
	 * stops the server
	 */
	public void stop() {
		try {
			jetty.stop();
		} catch (Exception e) {
			LOG.severe("com.esri.dashboard.HTTPServer.stop() cannot stop http server ", e);
		}

		refreshDebugCommands();
	}

	/**
	 * disposes the server
	 */
	public void dispose() {
		if (jetty == null) {
			return;
		}

		// Order matters here. Listeners are removed before stop, so views get no stopped event.
		// The default logging listener was added to Jetty directly, so it still logs the stop.
		// Clearing the singleton makes getServerInstance build a new server.
		CEDashboardHandler.disposeInstance();
		removeLifeCycleListeners();

		stop();
		httpserver = null;
	}

	/**
	 * Returns the port used by the server
	 * 
	 * @return local port
	 */
	public int getLocalPort() {
		if (jetty == null) {
			return -1;
		}

		// Reads the port actually bound by the only connector, which differs from the configured
		// port when that was 0.
		return ((NetworkConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@Override
	public String getMemoryTrackerInfo() {
		return "HTTPServer" + " port " + getLocalPort();
	}

	@Override
	public long getMemoryTrackerSize() {
		return ClassUtilities.deepSizeOf(this) + ClassUtilities.deepSizeOf(jetty);
	}

	/**
	 * returns true if the server is running
	 * 
	 * @return true if server is running
	 */
	public static boolean isRunning() {
		if (jetty == null) {
			return false;
		}

		return jetty.isRunning();
	}

	private static void refreshStartServerCommand() {
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
		service.refreshElements("com.esri.dashboard2.startServer", null);
	}

	private static void refreshStopServerCommand() {
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
		service.refreshElements("com.esri.dashboard2.stopServer", null);
	}

	private static void refreshDebugCommands() {
		// The start and stop server commands are refreshed only in debug mode.
		if (isInDebugMode()) {
			refreshStopServerCommand();
			refreshStartServerCommand();
		}
	}

	/**
	 * Returns true if the server should be in debug mode
	 * 
	 * @return true if in debug mode
	 */
	public static boolean isInDebugMode() {
		if (DBG == null) {
			String dbg = System.getProperty("com.esri.dashboard2.debug");
			// Only the exact string "true" enables debug. The result is cached for the life of the
			// JVM.
			if (dbg != null && dbg.equals("true")) {
				DBG = Boolean.TRUE;
			} else {
				DBG = Boolean.FALSE;
			}
		}

		return DBG.booleanValue();
	}

	/**
	 * Returns the instance of this server, creating a new instance if necessary
	 * 
	 * @return server instance
	 */
	public static HTTPServer getServerInstance() {
		// Creates the singleton lazily. If construction fails, the error is logged and null is
		// returned, so callers must check for null.
		if (httpserver == null) {
			try {
				httpserver = new HTTPServer();
			} catch (Exception e1) {
				LOG.severe("Cannot create dashboard http server. Dashboard is not available.", e1);
			}
		}
		return httpserver;

	}

	private static LifeCycle.Listener createDefaultServerListener() {
		return new LifeCycle.Listener() {
			@Override
			public void lifeCycleStarting(LifeCycle event) {
			}

			@Override
			public void lifeCycleStarted(LifeCycle event) {
				LOG.info("Dashboards are also available in your browser at: http://localhost:" + httpserver.getLocalPort());
				// Stores the bound port so that a server recreated after dispose binds the same
				// port, and an open view need not reload.
				port = httpserver.getLocalPort();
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
				LOG.info("Dashboards server stopped");
			}
		};
	}

	/**
	 * Print a debugging message to the console, if in debug mode.
	 * 
	 * @param message
	 *            The message
	 */
	public static void printDebugMessage(String message) {
		if (isInDebugMode()) {
			System.out.println(message);
		}
	}

	/**
	 * Add a {@link LifeCycle.Listener} to the server.
	 * 
	 * @param listener the listener to add
	 */
	public void addLifeCycleListener(LifeCycle.Listener listener) {
		// Tracked so that removeLifeCycleListeners detaches exactly the listeners added through
		// this method.
		jetty.addLifeCycleListener(listener);
		serverListeners.add(listener);
	}

	/**
	 * Remove all server listeners for this server.
	 */
	public void removeLifeCycleListeners() {
		for (LifeCycle.Listener listener : serverListeners) {
			jetty.removeLifeCycleListener(listener);
		}
		serverListeners.clear();
	}
}
