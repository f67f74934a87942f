/*
 * Holds the stored record of one step of an instance. The numeric instanceId links it to its
 * instance and workflowTaskId links it to the engine, and InstanceMappingDTO lists these as its
 * tasks.
 */
package com.ralnoro.dcm.workflow.persistence.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One step of a stored workflow instance.
 */
public class ProcessTaskMappingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The numeric store key. The tests look a step up with getProcessTaskByWorkflowId(activity
	 * id), then use this taskId, not the engine id, to read the step's status history.
	 */
	private long taskId;
	private long instanceId;
	private String taskName;
	private String workflowTaskId;
	private String status;
	private Date statusDate;
	private String statusOwner;
	/**
	 * Extra string properties of the step; the map is stored and returned by reference.
	 */
	private Map<String, String> properties;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getWorkflowTaskId() {
		return workflowTaskId;
	}

	public void setWorkflowTaskId(String workflowTaskId) {
		this.workflowTaskId = workflowTaskId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public String getStatusOwner() {
		return statusOwner;
	}

	public void setStatusOwner(String statusOwner) {
		this.statusOwner = statusOwner;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

}
