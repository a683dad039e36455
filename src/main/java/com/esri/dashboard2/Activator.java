package com.esri.dashboard2;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.core.runtime.Plugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	/**
	 * plugin id
	 */
	public static final String ID = IDUtilities.id(Activator.class);

	// The shared instance
	private static Activator plugin;
	/**
	 * log
	 */
	public Log log = Log.get(this);

	/**
	 * The constructor
	 */
	public Activator() {
		// Each new instance replaces the shared one, including the fallback instance created in
		// getDefault.
		setPlugin(this);
	}

	/**
	 * sets the shared instance
	 * 
	 * @param newPlugin plugin instance
	 */
	private static void setPlugin(Activator newPlugin) {
		plugin = newPlugin;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Callers may reach this before the platform constructs the plug-in, because static Log
		// fields are set at class load. A fallback instance is created so that they still get a
		// log.
		if (plugin == null) {
			System.err.println(Activator.class.getName() + ".getDefault() called before plugin initialization.");
			setPlugin(new Activator());
		}
		return plugin;
	}
}
