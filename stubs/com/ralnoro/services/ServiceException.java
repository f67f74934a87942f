// Stand-in for the host's service exception, which no registry serves.
package com.ralnoro.services;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
