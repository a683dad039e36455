// Stand-in for the host application: one of its plug-ins, through whose log others log.
package com.procedural.cityengine;

import org.corebounce.rcp.Log;

public class Activator {
	private static final Activator DEFAULT = new Activator();

	public final Log log = Log.get(this);

	public static Activator getDefault() {
		return DEFAULT;
	}
}
