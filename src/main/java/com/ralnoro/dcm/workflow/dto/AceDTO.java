package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;

/**
 * A participant of a task: name, participant type and workflow role.
 */
public class AceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String type;
	public String role;

}
