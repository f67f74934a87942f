/*
 * Describes one definition as mapped to an object type, together with the instances started from
 * it. It is a serializable bean of plain fields and accessors; the instances list is held by
 * reference and stays null until set.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A mapped template with its current definition id and its instances.
 */
public class TemplateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The numeric mapping key; as a long it reads 0 until set.
	 */
	private long templateId;
	private String templateName;
	private String objectType;
	private String objectClass;
	/**
	 * workflowTemplateId and currentTemplateId are separate fields; this bean does not check
	 * whether they agree.
	 */
	private String workflowTemplateId;
	private String currentTemplateId;
	private String workflowType;
	/**
	 * active and defaultTemplate are independent flags, both false until set.
	 */
	private boolean active;
	private boolean defaultTemplate;
	/**
	 * Each entry is an InstanceDescriptorDTO; getInstances returns this very list, so changes to
	 * it alter the template.
	 */
	private List<InstanceDescriptorDTO> instances;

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

	public String getWorkflowTemplateId() {
		return workflowTemplateId;
	}

	public void setWorkflowTemplateId(String workflowTemplateId) {
		this.workflowTemplateId = workflowTemplateId;
	}

	public String getCurrentTemplateId() {
		return currentTemplateId;
	}

	public void setCurrentTemplateId(String currentTemplateId) {
		this.currentTemplateId = currentTemplateId;
	}

	public String getWorkflowType() {
		return workflowType;
	}

	public void setWorkflowType(String workflowType) {
		this.workflowType = workflowType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDefaultTemplate() {
		return defaultTemplate;
	}

	public void setDefaultTemplate(boolean defaultTemplate) {
		this.defaultTemplate = defaultTemplate;
	}

	public List<InstanceDescriptorDTO> getInstances() {
		return instances;
	}

	public void setInstances(List<InstanceDescriptorDTO> instances) {
		this.instances = instances;
	}

}
