/*
 * Represents one definition and object type pair on the mapping configuration, whether it is
 * mapped yet or not. The same object is sent back to updateTemplateObjectMappings to change the
 * pair.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;

/**
 * A definition and object type pair, mapped or not, as the configuration page shows it.
 */
public class TemplateObjectMapDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * In the tests, a pair that is not mapped has templateId 0. After setting active and passing
	 * the pair to updateTemplateObjectMappings, the next read gives it a nonzero id.
	 */
	private long templateId;
	private String templateName;
	private String workflowTemplateId;
	/**
	 * objectTypeId is numeric and objectType is the type's name; the two are set separately.
	 */
	private long objectTypeId;
	private String objectType;
	private String type;
	/**
	 * TemplateMappingDTO carries fields of the same names and types for active, defaultValue and
	 * approvalTasks.
	 */
	private boolean active;
	private boolean defaultValue;
	private String approvalTasks;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getApprovalTasks() {
		return approvalTasks;
	}

	public void setApprovalTasks(String approvalTasks) {
		this.approvalTasks = approvalTasks;
	}

}
