/*
 * Plugin that reports a fixed product id, license check type and two product numbers for license
 * checking, and returns every command unchanged.
 */
package com.ralnoro.dcm.workflow.plugin;

import com.ralnoro.dcm.services.common.plugins.BasePlugin;
import com.ralnoro.dcm.services.common.plugins.Command;
import com.ralnoro.dcm.services.common.plugins.DcmPlugin;
import com.ralnoro.dcm.services.common.plugins.PluginInformationVO;

import java.util.ArrayList;

/**
 * Supplies the product information used for license checking.
 */
public class DCMWorkflowFlexPlugin extends BasePlugin implements DcmPlugin {
	/**
	 * Returns the same fixed name as getName.
	 */
	public String getApplicationName(){
		return "Decision Manager 3.2";
	}

	public PluginInformationVO getProductInformation() {

		PluginInformationVO vo = new PluginInformationVO();
		vo.id = "com.ralnoro.dcm.workflow.manager";
		vo.licenseCheckType = "any";
		// A new list is built on each call, so changing the returned object does not affect later
		// calls.
		vo.productNums = new ArrayList<String>();
		vo.productNums.add("814");
		vo.productNums.add("531");
		vo.localizedName = "MM Change ME";

		return vo;
	}

	public Command processCommand(Command cmd) {
		return cmd;
	}

	public String getName() {
		return "Decision Manager 3.2";
	}

}
