// Stand-in for the workflow engine's client type TaskDataObject, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client.impl;

import com.ralnoro.workflow.framework.client.DataFormatException;
import com.ralnoro.workflow.framework.client.DataObject;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A typed value of a task. Its value is read and written through the accessor of its own type;
 * any other raises DataFormatException.
 */
public class TaskDataObject implements DataObject {
	private final ObjectType type;
	private String id;
	private String label;
	private String taskId;
	private Object value;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public TaskDataObject(ObjectType type) {
		this.type = type;
	}

	public TaskDataObject(ObjectType type, String label, String taskId) {
		this(type);
		this.label = label;
		this.taskId = taskId;
	}

	public TaskDataObject copy() {
		TaskDataObject c = new TaskDataObject(type, label, taskId);
		c.id = id;
		c.value = value;
		c.attributes.putAll(attributes);
		return c;
	}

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

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public ObjectType getType() {
		return type;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** The value whatever its type, for the engine. */
	public Object getValue() {
		return value;
	}

	private Object get(ObjectType wanted) throws DataFormatException {
		if (type != wanted) {
			throw new DataFormatException("Data object " + label + " is " + type + ", not " + wanted);
		}
		return value;
	}

	/** Sets a value already converted to this object's type. */
	public void set(ObjectType given, Object newValue) throws DataFormatException {
		get(given);
		value = newValue;
	}

	public String getText() throws DataFormatException {
		return (String) get(ObjectType.TEXT);
	}

	public void setText(String text) throws DataFormatException {
		set(ObjectType.TEXT, text);
	}

	public Number getNumber() throws DataFormatException {
		return (Number) get(ObjectType.NUMBER);
	}

	public void setNumber(Number number) throws DataFormatException {
		set(ObjectType.NUMBER, number);
	}

	public Date getDate() throws DataFormatException {
		return (Date) get(ObjectType.DATE);
	}

	public void setDate(Date date) throws DataFormatException {
		set(ObjectType.DATE, date);
	}

	@SuppressWarnings("unchecked")
	public List<String> getItemList() throws DataFormatException {
		return (List<String>) get(ObjectType.ITEM_LIST);
	}

	public void setItemList(List<?> items) throws DataFormatException {
		set(ObjectType.ITEM_LIST, items);
	}

	public String getEmail() throws DataFormatException {
		return (String) get(ObjectType.EMAIL);
	}

	public void setEmail(String email) throws DataFormatException {
		set(ObjectType.EMAIL, email);
	}

	public URL getURL() throws DataFormatException {
		return (URL) get(ObjectType.URL);
	}

	public void setURL(URL url) throws DataFormatException {
		set(ObjectType.URL, url);
	}

	public String getXMLValue() throws DataFormatException {
		return (String) get(ObjectType.XML_OBJECT);
	}

	public void setXMLValue(String xml) throws DataFormatException {
		set(ObjectType.XML_OBJECT, xml);
	}
}
