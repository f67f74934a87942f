// Stand-in for the host's URL generator: each component's internal URL comes from the host's
// settings (host.url.* in host.properties); a component with no URL there is not installed.
package com.ralnoro.svcs.config.client;

import java.util.Map;

public class SettingsUrlGenerator implements UrlGeneratorInterface {
	private Map<String, String> urls;

	public void setUrls(Map<String, String> value) {
		urls = value;
	}

	public String getRootInternalUrl(String component) {
		return urls.get(component);
	}
}
