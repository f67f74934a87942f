/*
 * Holds one named value of an instance or an activity. Its fields are public and also have
 * accessors, so callers may use either; the tests set label and value directly before passing an
 * operand to resetOperand.
 */
package com.ralnoro.dcm.workflow.dto;

import java.io.Serializable;

/**
 * A data value (operand) of an instance or an activity.
 */
public class OperandDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String label;
	/**
	 * Typed Object, so this class does not fix the value's class; the separate type String
	 * describes it.
	 */
	public Object value;
	public String type;
	public boolean editable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}
