// Stand-in for the workflow engine's client type TaskDataMap, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.HashMap;

/**
 * Values to store on a task, keyed by data object path.
 */
public class TaskDataMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public void add(String path, Object value) {
		put(path, value);
	}
}
