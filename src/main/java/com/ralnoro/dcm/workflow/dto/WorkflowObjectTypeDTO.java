/*
 * Names one object type together with its numeric id, the same pair that TemplateObjectMapDTO
 * carries as objectTypeId and objectType.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;

/**
 * An object type that workflows can be mapped to.
 */
public class WorkflowObjectTypeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads 0 until set.
	 */
	private long objectTypeId;
	private String typeName;

	public long getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(long objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
