// Stand-in for the workflow engine's client type WorkflowTaskQueryService, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.List;

public interface WorkflowTaskQueryService {
	List<Task> queryDetails(QueryOptions options, boolean withDetails, QueryArguments states,
			QueryArguments owners, QueryArguments startDates, QueryArguments endDates) throws WorkflowServiceException;

	List<Task> queryWorkListDetails(QueryOptions options, boolean includeGroups, boolean includeAdministered,
			QueryArguments states, QueryArguments startDates, QueryArguments endDates) throws WorkflowServiceException;
}
