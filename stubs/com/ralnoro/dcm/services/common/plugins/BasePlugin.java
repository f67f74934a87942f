// Stand-in for the host's plug-in base class, which no registry serves.
package com.ralnoro.dcm.services.common.plugins;

public abstract class BasePlugin {
	public abstract String getApplicationName();

	public abstract String getName();
}
