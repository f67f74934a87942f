// Stand-in for the host's user context, which no registry serves.
package com.ralnoro.services.user;

public interface UserContextInterface {
	String getName();

	String getResolvedUserId();
}
