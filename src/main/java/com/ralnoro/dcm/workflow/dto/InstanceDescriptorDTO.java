/*
 * Describes one workflow instance as a row under a template. It is a serializable bean of plain
 * fields, each read and written only through its own getter and setter, with no checks, defaults
 * or derived values. TemplateDTO carries a list of these as its instances. Most field names repeat
 * those of the stored InstanceMappingDTO, with objectName and versionName added.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * An instance of a template as getFullTemplateList lists it.
 */
public class InstanceDescriptorDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so a descriptor whose id was never set reads 0, not null.
	 */
	private long instanceId;
	private String instanceName;
	private String appInstanceId;
	/**
	 * Kept as a String alongside the numeric instanceId; the two are independent fields and
	 * nothing here keeps them in step.
	 */
	private String workflowInstanceId;
	private String objectId;
	private String objectClass;
	private String objectName;
	private String versionId;
	private String versionName;
	/**
	 * status, statusOwner and statusDate are set one by one, so a half-filled descriptor can carry
	 * a status with no owner or date.
	 */
	private String status;
	private String statusOwner;
	private Date statusDate;
	/**
	 * The getters and setters of both Date fields pass the same Date object through, so mutating a
	 * returned date changes this descriptor.
	 */
	private Date startDate;
	/**
	 * A single String rather than a list, so several task names must be joined into it by whoever
	 * sets it.
	 */
	private String activeTasks;
	private String description;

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

	public String getAppInstanceId() {
		return appInstanceId;
	}

	public void setAppInstanceId(String appInstanceId) {
		this.appInstanceId = appInstanceId;
	}

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(String objectClass) {
		this.objectClass = objectClass;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getActiveTasks() {
		return activeTasks;
	}

	public void setActiveTasks(String activeTasks) {
		this.activeTasks = activeTasks;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
