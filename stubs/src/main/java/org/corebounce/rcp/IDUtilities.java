// Stand-in for the host application: plug-in ids.
package org.corebounce.rcp;

public final class IDUtilities {
	private IDUtilities() {
	}

	/** The id of a plug-in part is the package name of its class. */
	public static String id(Class<?> cls) {
		return cls.getPackage().getName();
	}
}
