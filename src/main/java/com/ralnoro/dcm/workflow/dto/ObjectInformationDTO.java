/*
 * Pairs an object version's identity with its display names. DCMWorkflowProvider and
 * DCMWorkflowService take an objectId, versionId and objectType and return this type, or take and
 * return lists of it, so those three fields identify the object while objectName and versionName
 * hold its names.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;

/**
 * Names of an object and its version, as a provider knows them.
 */
public class ObjectInformationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String objectType;
	private String objectId;
	private String objectName;
	private String versionId;
	private String versionName;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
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

}
