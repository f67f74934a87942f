package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;

/**
 * An exit path of a task.
 */
public class StatusDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String label;
	public String labelPath;

}
