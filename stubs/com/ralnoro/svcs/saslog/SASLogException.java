// Stand-in for the host's log service exception, which no registry serves.
package com.ralnoro.svcs.saslog;

public class SASLogException extends Exception {
	private static final long serialVersionUID = 1L;

	public SASLogException(String message) {
		super(message);
	}
}
