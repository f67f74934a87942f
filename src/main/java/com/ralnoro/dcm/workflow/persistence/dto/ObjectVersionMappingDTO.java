/*
 * Names one object version by objectId, versionId and objectType. This is the same triple that
 * DCMWorkflowService and the facade's lookups take as arguments, and the class has no behaviour
 * beyond its accessors.
 */
package com.ralnoro.dcm.workflow.persistence.dto;

import java.io.Serializable;

/**
 * Identifies an object version of a given object type.
 */
public class ObjectVersionMappingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String objectId;
	private String versionId;
	private String objectType;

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

}
