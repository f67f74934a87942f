/*
 * Holds the stored record of one workflow instance: the template and object type it was started
 * from, the object version it runs for, its engine and application ids, its latest status, and its
 * steps as ProcessTaskMappingDTO entries. WorkflowDao.getInstanceForRootProcessId returns it keyed
 * by the engine's root process id, and the tests read it after createInstance, abortProcess and
 * getInstances. Every field is a plain value with an accessor; nothing is derived.
 */
package com.ralnoro.dcm.workflow.persistence.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A workflow instance as stored, with its template, object type and active status.
 */
public class InstanceMappingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The numeric store key, 0 until set, distinct from the String workflowInstanceId.
	 */
	private long instanceId;
	private String instanceName;
	private long templateId;
	private String templateName;
	private String workflowTemplateId;
	private long objectTypeId;
	private String objectType;
	private String objectClass;
	/**
	 * In the tests objectId and versionId are the ones passed to createInstance, or the ones
	 * filled in when getInstances migrates an older workflow.
	 */
	private String objectId;
	private String versionId;
	private String workflowInstanceId;
	/**
	 * Composed as objectType_objectId_versionId. After createInstance with MM_PROJECT, obj-1 and
	 * v1 it reads MM_PROJECT_obj-1_v1, the same text as the _process_UUID operand.
	 */
	private String appInstanceId;
	private String commentsId;
	/**
	 * The last argument of createInstance lands here, such as "started by a test".
	 */
	private String description;
	/**
	 * In the tests this reads IN_PROCESS after createInstance and KILLED after abortProcess.
	 */
	private String status;
	private String statusOwner;
	private Date statusDate;
	private String activeTasks;
	/**
	 * Held by reference, and null until set.
	 */
	private List<ProcessTaskMappingDTO> tasks;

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

	public long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getWorkflowTemplateId() {
		return workflowTemplateId;
	}

	public void setWorkflowTemplateId(String workflowTemplateId) {
		this.workflowTemplateId = workflowTemplateId;
	}

	public long getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(long objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(String objectClass) {
		this.objectClass = objectClass;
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

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public String getAppInstanceId() {
		return appInstanceId;
	}

	public void setAppInstanceId(String appInstanceId) {
		this.appInstanceId = appInstanceId;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusOwner() {
		return statusOwner;
	}

	public void setStatusOwner(String statusOwner) {
		this.statusOwner = statusOwner;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public String getActiveTasks() {
		return activeTasks;
	}

	public void setActiveTasks(String activeTasks) {
		this.activeTasks = activeTasks;
	}

	public List<ProcessTaskMappingDTO> getTasks() {
		return tasks;
	}

	public void setTasks(List<ProcessTaskMappingDTO> tasks) {
		this.tasks = tasks;
	}

}
