/*
 * Maps each constant to localized text, looked up by the constant's name in a resource bundle that
 * is loaded once when the enum initializes. When the bundle is missing or lacks the key, both
 * value methods return I18Ncaf.flagText of the name. Otherwise the varargs form also fills
 * MessageFormat placeholders with its arguments.
 */
package com.esri.dashboard2;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

/**
 * Externalized Strings
 */
public enum I18N {

	H1_DASHBOARD_DISABLED_H1_N, P_REMOVE_THE_DDISABLEDASHBOARD_OPTION_IN_CITYENGINE_INI_TO_RUN_THE_DASHBOARD_P_N, NEW_DASHBOARD;

	private static final ResourceBundle RESOURCE_BUNDLE = getBundle();

	static ResourceBundle getBundle() {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("I18N", Locale.getDefault(), new ResourceBundle.Control() {
				@Override
				public String toBundleName(String baseName, Locale locale) {
					String bundleName = super.toBundleName(baseName, locale);
					// For a German default locale the base name becomes I18N_de, so the lookup
					// reads /OSGI-INF/l10n/I18N_de.
					return "/OSGI-INF/l10n/" + bundleName;
				}
			});
			return bundle;
		} catch (Throwable e) {
			e.printStackTrace();
			// Returning null keeps enum initialization from failing.
			return null;
		}
	}

	/**
	 * @return resource bundle value or enum if not found
	 */
	public String value() {
		if ((RESOURCE_BUNDLE != null) && RESOURCE_BUNDLE.containsKey(toString())) {
			return RESOURCE_BUNDLE.getString(toString());
		}

		return I18Ncaf.flagText(toString());
	}

	/**
	 * @param args message format arguments
	 * @return resource bundle value or enum if not found
	 */
	public String value(Object... args) {
		if ((RESOURCE_BUNDLE != null) && RESOURCE_BUNDLE.containsKey(toString())) {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(toString()), args);
		}

		return I18Ncaf.flagText(toString());
	}
}
