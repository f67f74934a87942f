// Stand-in for the workflow engine's client type QueryOptions, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.HashSet;
import java.util.Set;

public class QueryOptions {
	final Set<String> tags = new HashSet<String>();
	boolean tagsAreORed;
	boolean onlyTaggedFlows;
	int maxItems = Integer.MAX_VALUE;

	public void addTag(String tag) {
		tags.add(tag);
	}

	public void setTagsAreORed(boolean value) {
		tagsAreORed = value;
	}

	public void setOnlyTaggedFlows(boolean value) {
		onlyTaggedFlows = value;
	}

	public void setMaxItems(int value) {
		maxItems = value;
	}
}
