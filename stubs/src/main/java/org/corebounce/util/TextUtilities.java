// Stand-in for the host application: text helpers.
package org.corebounce.util;

public final class TextUtilities {
	private TextUtilities() {
	}

	public static String getFileNameWithoutExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}
}
