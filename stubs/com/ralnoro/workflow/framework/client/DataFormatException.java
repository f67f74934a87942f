// Stand-in for the workflow engine's client type DataFormatException, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

public class DataFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataFormatException(String message) {
		super(message);
	}
}
