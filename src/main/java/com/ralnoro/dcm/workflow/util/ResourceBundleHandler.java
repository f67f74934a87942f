/*
 * Looks up translated strings by key. It falls back from a named bundle to a fixed default bundle
 * and finally to the key itself, so a lookup never throws.
 */
package com.ralnoro.dcm.workflow.util;

import java.util.ResourceBundle;

/**
 * This class looks up Resource Bundles for translations.
 */
public class ResourceBundleHandler {
	/**
	 * A bundle that fails to load, or any other error, is ignored, and the default bundle is tried
	 * next.
	 */
	public static String getRBString (String key, String resourceBundleName) {		
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(resourceBundleName);
			return getRBString(key, resourceBundle);
		} catch (Throwable t) {}
		
		return getStringThroughDefaultRB(key);
	}
	
	public static String getRBString(String key, ResourceBundle resourceBundle) {
		try {
			return resourceBundle.getString(key);
		} catch (Throwable t) {
			return getStringThroughDefaultRB(key);
		}
	}
	
	private static String getStringThroughDefaultRB(String key) {
		String defaultResourceName = "com.ralnoro.modelmanager.Resources";
		try {					
			ResourceBundle defaultRB = ResourceBundle.getBundle(defaultResourceName);
			return defaultRB.getString(key);
		} catch (Throwable t) {
			return key;
		}
	}
}
