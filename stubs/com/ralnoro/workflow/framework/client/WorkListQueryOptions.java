// Stand-in for the workflow engine's client type WorkListQueryOptions, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

public class WorkListQueryOptions extends QueryOptions {
	boolean rootOnly;

	public void setRootOnly(boolean value) {
		rootOnly = value;
	}
}
