// Stand-in for the workflow engine's client type ProcessDefinitionInfo, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProcessDefinitionInfo implements WorkflowCommon {
	final String id;
	final String label;
	final Set<String> tags = new HashSet<String>();
	final Map<String, String> attributes;

	ProcessDefinitionInfo(String id, String label, Map<String, String> attributes) {
		this.id = id;
		this.label = label;
		this.attributes = attributes;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return attributes.get("description");
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
