/*
 * Reports one object state reached through a workflow instance, as an entry of
 * InstanceInformationDTO's activeStates list. It names the instance by its String workflow id,
 * unlike ObjectStateMappingDTO, which is keyed by the numeric instanceId and a numeric state id.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A state of an object reached through a workflow instance, such as APPROVED.
 */
public class WorkflowObjectStateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workflowInstanceId;
	private String objectState;
	private String stateOwner;
	/**
	 * The Date is stored and returned by reference, not copied.
	 */
	private Date stateDate;

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public String getObjectState() {
		return objectState;
	}

	public void setObjectState(String objectState) {
		this.objectState = objectState;
	}

	public String getStateOwner() {
		return stateOwner;
	}

	public void setStateOwner(String stateOwner) {
		this.stateOwner = stateOwner;
	}

	public Date getStateDate() {
		return stateDate;
	}

	public void setStateDate(Date stateDate) {
		this.stateDate = stateDate;
	}

}
