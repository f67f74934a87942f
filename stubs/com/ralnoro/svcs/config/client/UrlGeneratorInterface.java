// Stand-in for the host's URL generator interface, which no registry serves.
package com.ralnoro.svcs.config.client;

public interface UrlGeneratorInterface {
	/** The internal URL of an installed component, or null for one that is not installed. */
	String getRootInternalUrl(String component);
}
