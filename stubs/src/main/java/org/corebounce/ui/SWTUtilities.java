// Stand-in for the host application: SWT helpers.
package org.corebounce.ui;

import org.eclipse.swt.graphics.RGB;

public final class SWTUtilities {
	private SWTUtilities() {
	}

	/** rrggbb */
	public static String toHexRGB(RGB rgb) {
		return String.format("%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}
}
