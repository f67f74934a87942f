// Stand-in for the host's plug-in information record, which no registry serves.
package com.ralnoro.dcm.services.common.plugins;

import java.util.List;

public class PluginInformationVO {
	public String id;
	public String licenseCheckType;
	public List<String> productNums;
	public String localizedName;
}
