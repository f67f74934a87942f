// Stand-in for the host's user session factory. Sign-in is not rebuilt: the local user is the one
// the host's settings name (host.user.name, host.user.id in host.properties).
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContextInterface;

public class UserSessionFactory {
	private String userName;
	private String userId;

	public void setUserName(String value) {
		userName = value;
	}

	public void setUserId(String value) {
		userId = value;
	}

	public UserContextInterface getLocalUser() {
		final String name = userName;
		final String id = userId;
		return new UserContextInterface() {
			public String getName() {
				return name;
			}

			public String getResolvedUserId() {
				return id;
			}
		};
	}
}
