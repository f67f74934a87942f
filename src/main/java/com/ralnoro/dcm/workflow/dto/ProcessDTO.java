/*
 * One node of a workflow tree: an instance holds its activities in processes, and each node has
 * its own operands, participants (aces) and exit paths (statuses). Most fields are public and read
 * directly, as the tests do; objectName, versionName and uuidEditable are private and have
 * accessors.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;
import java.util.Set;

/**
 * An instance, activity or milestone of a workflow as the workflow UI shows it.
 */
public class ProcessDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String label;
	public String description;
	public String creator;
	/**
	 * creationDate, startDate and endDate are longs, so an unset time reads 0.
	 */
	public long creationDate;
	public String state;
	public String updatedBy;
	public long startDate;
	public long endDate;
	public String rootProcessId;
	public String commentObjectId;
	public String definitionLabel;
	public String instanceLabel;
	public String instanceUUID;
	public String versionUUID;
	public boolean isLocked;
	public String actualOwnerAces;
	public Set<OperandDTO> operands;
	public Set<AceDTO> aces;
	public Set<StatusDTO> statuses;
	public Set<ProcessDTO> processes;
	private String objectName;
	private String versionName;
	private boolean uuidEditable;

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public boolean isUuidEditable() {
		return uuidEditable;
	}

	public void setUuidEditable(boolean uuidEditable) {
		this.uuidEditable = uuidEditable;
	}

	/**
	 * Of the public fields only id and state have getters, and none has a setter.
	 */
	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

}
