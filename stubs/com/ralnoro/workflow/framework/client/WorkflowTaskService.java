// Stand-in for the workflow engine's client type WorkflowTaskService, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.Set;

public interface WorkflowTaskService {
	Task getDetails(String id) throws WorkflowServiceException;

	void claim(String taskId) throws WorkflowServiceException;

	void release(String taskId) throws WorkflowServiceException;

	void perform(String taskId, TaskDataMap data, String transitionPath) throws WorkflowServiceException;

	void stop(String taskId) throws WorkflowServiceException;

	void abort(String rootId) throws WorkflowServiceException;

	void delete(String definitionId) throws WorkflowServiceException;

	void addParticipants(String taskId, Set<Participant> participants) throws WorkflowServiceException;

	void removeParticipants(String taskId, Set<Participant> participants) throws WorkflowServiceException;

	void createDataObjects(Set<DataObject> dataObjects) throws WorkflowServiceException;

	void setDataObjects(Set<DataObject> dataObjects) throws WorkflowServiceException;

	void setDataObjects(String taskId, TaskDataMap values) throws WorkflowServiceException;
}
