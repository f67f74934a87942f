// Stand-in for the workflow engine's client type TaskInfo, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.Date;

public interface TaskInfo extends WorkflowCommon {
	enum TaskState {
		UNSTARTED, STARTED, FINISHED, TERMINATED
	}

	TaskState getState();

	Date getStartDate();

	Date getEndDate();

	String getAttribute(String name);
}
