/*
 * Holds the stored mapping of one workflow definition to an object type, with its workflow type,
 * approval tasks and flags. It shares templateId, templateName, workflowTemplateId, objectType,
 * approvalTasks, active and defaultValue with TemplateObjectMapDTO. That class lacks objectClass
 * and workflowType and adds objectTypeId and type.
 */
package com.ralnoro.dcm.workflow.persistence.dto;

import java.io.Serializable;

/**
 * A workflow definition mapped to an object type.
 */
public class TemplateMappingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long that reads 0 until set.
	 */
	private long templateId;
	private String templateName;
	private String workflowTemplateId;
	private String objectType;
	private String objectClass;
	private String workflowType;
	/**
	 * A single String, so several approval tasks have to be joined into it by whoever sets it.
	 */
	private String approvalTasks;
	private boolean active;
	/**
	 * active and defaultValue are independent flags; nothing here stops two mappings of one type
	 * from both being marked default.
	 */
	private boolean defaultValue;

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

	public String getWorkflowType() {
		return workflowType;
	}

	public void setWorkflowType(String workflowType) {
		this.workflowType = workflowType;
	}

	public String getApprovalTasks() {
		return approvalTasks;
	}

	public void setApprovalTasks(String approvalTasks) {
		this.approvalTasks = approvalTasks;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

}
