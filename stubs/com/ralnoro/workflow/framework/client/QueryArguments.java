// Stand-in for the workflow engine's client type QueryArguments, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.List;

public class QueryArguments {
	final List<?> values;

	private QueryArguments(List<?> values) {
		this.values = values;
	}

	/** Matches any of the values. */
	public static QueryArguments or(List<?> values) {
		return new QueryArguments(values);
	}
}
