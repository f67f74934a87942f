/*
 * Holds one entry of a status history. WorkflowDao.getStatusHistoryForTaskId returns a list of
 * these, and the tests read only statusName from them.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One status row of an instance or a task.
 */
public class WorkflowStatusDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A numeric key that can belong to an instance or a task, since the test helper statuses
	 * passes either. For a task it is ProcessTaskMappingDTO's taskId, not the engine's task id.
	 */
	private long processId;
	private String statusName;
	private String statusMessage;
	private String owner;
	private Date creationDate;

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

}
