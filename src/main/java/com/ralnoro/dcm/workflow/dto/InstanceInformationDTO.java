/*
 * Carries what the facade reports about one instance of an object version: the ids of the
 * instance, its template and its object, its current status, and the list of object states it
 * holds. In the tests, getInstanceInformationForObjectVersion and getInstanceInformationForObject
 * return one of these per instance, and getActiveInstanceInformationForObjectVersion returns one
 * or null. It is a plain bean: every field is reached through a matching accessor and nothing is
 * computed.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Information on an instance of an object version, with the object's active states.
 */
public class InstanceInformationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long instanceId;
	private String instanceName;
	/**
	 * In the tests, an instance of the Document Approval definition reports APPROVAL here.
	 */
	private String instanceType;
	/**
	 * Equals the root process id that createInstance returned, which is how the tests match a row
	 * to the ProcessDTO they started.
	 */
	private String workflowInstanceId;
	private String templateId;
	private String templateName;
	private String objectId;
	private String versionId;
	private String objectType;
	private String activeTasks;
	private String status;
	/**
	 * The Date is stored and returned by reference, so changes to it reach this object.
	 */
	private Date statusDate;
	private String commentsId;
	private String description;
	/**
	 * For a freshly started instance the tests get an empty list here, not null; the setter keeps
	 * the caller's list object itself.
	 */
	private List<WorkflowObjectStateDTO> activeStates;

	public long getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		this.instanceType = instanceType;
	}

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getActiveTasks() {
		return activeTasks;
	}

	public void setActiveTasks(String activeTasks) {
		this.activeTasks = activeTasks;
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

	public String getCommentsId() {
		return commentsId;
	}

	public void setCommentsId(String commentsId) {
		this.commentsId = commentsId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<WorkflowObjectStateDTO> getActiveStates() {
		return activeStates;
	}

	public void setActiveStates(List<WorkflowObjectStateDTO> activeStates) {
		this.activeStates = activeStates;
	}

}
