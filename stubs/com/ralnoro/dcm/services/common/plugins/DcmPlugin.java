// Stand-in for the host's plug-in interface, which no registry serves: the host finds its plug-ins
// as the beans of this type and asks each for its product information.
package com.ralnoro.dcm.services.common.plugins;

public interface DcmPlugin {
	PluginInformationVO getProductInformation();

	Command processCommand(Command cmd);
}
