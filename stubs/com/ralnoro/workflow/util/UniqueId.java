// Stand-in for the workflow engine's id helper, which no registry serves.
package com.ralnoro.workflow.util;

import java.util.UUID;

public final class UniqueId {
	private UniqueId() {
	}

	/** A new id, unique among all ids handed out. */
	public static String getId() {
		return UUID.randomUUID().toString();
	}
}
