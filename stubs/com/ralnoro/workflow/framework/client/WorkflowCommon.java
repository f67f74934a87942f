// Stand-in for the workflow engine's client type WorkflowCommon, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

public interface WorkflowCommon {
	String getId();

	String getLabel();

	String getDescription();
}
