// Stand-in for the workflow engine's client type WorkflowDefinitionService, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.Set;

public interface WorkflowDefinitionService {
	String startWorkflow(String definitionName, TaskDataMap data, String label) throws WorkflowServiceException;

	ProcessDefinitionInfo getWorkflowDefinitionbyTaskId(String taskId) throws WorkflowServiceException;

	Set<ProcessDefinitionInfo> getWorkflowDefinitions(QueryOptions options) throws WorkflowServiceException;
}
