// Stand-in for the workflow engine's client type WorkflowServiceException, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

public class WorkflowServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public WorkflowServiceException(String message) {
		super(message);
	}
}
