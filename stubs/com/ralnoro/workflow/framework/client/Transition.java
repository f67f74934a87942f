// Stand-in for the workflow engine's client type Transition, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.Map;

public class Transition {
	final String id;
	final String label;
	final String path;
	final String target;
	final Map<String, String> attributes;

	Transition(String id, String label, String path, String target, Map<String, String> attributes) {
		this.id = id;
		this.label = label;
		this.path = path;
		this.target = target;
		this.attributes = attributes;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getPath() {
		return path;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
