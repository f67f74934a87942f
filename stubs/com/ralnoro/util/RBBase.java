// Stand-in for the host's resource bundle base class, which no registry serves.
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the bundle named in the constructor from the package of the subclass.
 */
public abstract class RBBase {
	private final String bundleName;

	protected RBBase(String name) {
		bundleName = getClass().getPackage().getName() + "." + name;
	}

	protected String _getStringResource(String key) {
		return _getResources().getString(key);
	}

	protected String _getStringResource(String key, Locale locale) {
		return ResourceBundle.getBundle(bundleName, locale).getString(key);
	}

	protected ResourceBundle _getResources() {
		return ResourceBundle.getBundle(bundleName);
	}
}
