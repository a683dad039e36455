// Stand-in for the host application: texts that have no translation.
package org.corebounce.caf;

public final class I18Ncaf {
	private I18Ncaf() {
	}

	/** A key whose text is missing, flagged as such. */
	public static String flagText(String key) {
		return "!" + key + "!";
	}
}
