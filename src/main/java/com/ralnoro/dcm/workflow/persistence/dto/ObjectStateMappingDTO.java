/*
 * Records that a stored instance reached one defined object state, keyed by InstanceMappingDTO's
 * numeric instanceId and a numeric state id.
 */
package com.ralnoro.dcm.workflow.persistence.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * An object state recorded against a stored instance.
 */
public class ObjectStateMappingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long instanceId;
	private long definedObjectStateId;
	/**
	 * A flag rather than a removal, so an inactive state can still be kept with its owner and
	 * date.
	 */
	private boolean stateActive;
	private String stateOwner;
	/**
	 * Stored and returned by reference.
	 */
	private Date stateDate;

	public long getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}

	public long getDefinedObjectStateId() {
		return definedObjectStateId;
	}

	public void setDefinedObjectStateId(long definedObjectStateId) {
		this.definedObjectStateId = definedObjectStateId;
	}

	public boolean isStateActive() {
		return stateActive;
	}

	public void setStateActive(boolean stateActive) {
		this.stateActive = stateActive;
	}

	public String getStateOwner() {
		return stateOwner;
	}

	public void setStateOwner(String stateOwner) {
		this.stateOwner = stateOwner;
	}

	public Date getStateDate() {
		return stateDate;
	}

	public void setStateDate(Date stateDate) {
		this.stateDate = stateDate;
	}

}
