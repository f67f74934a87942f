// Stand-in for the workflow engine's client type DataObject, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * A typed value on a task. A typed getter or setter of another type raises DataFormatException.
 */
public interface DataObject {
	enum ObjectType {
		TEXT, NUMBER, DATE, ITEM_LIST, EMAIL, URL, XML_OBJECT
	}

	String getId();

	String getLabel();

	ObjectType getType();

	String getAttribute(String name);

	String getText() throws DataFormatException;

	void setText(String value) throws DataFormatException;

	Number getNumber() throws DataFormatException;

	Date getDate() throws DataFormatException;

	List<String> getItemList() throws DataFormatException;

	String getEmail() throws DataFormatException;

	URL getURL() throws DataFormatException;

	String getXMLValue() throws DataFormatException;
}
