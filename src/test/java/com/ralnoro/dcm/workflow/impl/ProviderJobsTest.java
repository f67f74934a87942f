/*
 * Checks that the facade's supported component types and the object information it returns follow
 * whichever components are registered in the SettingsUrlGenerator bean. It also checks that the
 * single DcmPlugin bean reports fixed product information. Tests change the installed set through
 * installed(), and the @After method puts both components back so every test starts from the same
 * registry.
 */
package com.ralnoro.dcm.workflow.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.dcm.services.common.plugins.DcmPlugin;
import com.ralnoro.dcm.services.common.plugins.PluginInformationVO;
import com.ralnoro.dcm.workflow.WorkflowTestSupport;
import com.ralnoro.dcm.workflow.client.DCMWorkflowService;
import com.ralnoro.dcm.workflow.dto.ObjectInformationDTO;
import com.ralnoro.svcs.config.client.SettingsUrlGenerator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs on the installed components, the object information providers and the plug-in.
 */
public class ProviderJobsTest extends WorkflowTestSupport {
	private static final String BRM = "Business Rules Manager Web 3.2";
	private static final String MM = "Model Manager Mid-Tier 14.2";

	private static void installed(String... components) {
		Map<String, String> urls = new HashMap<String, String>();
		for (String component : components) {
			urls.put(component, "http://localhost/" + component.replace(' ', '_'));
		}
		context.getBean(SettingsUrlGenerator.class).setUrls(urls);
	}

	private static ObjectInformationDTO info(String objectId, String versionId) {
		ObjectInformationDTO info = new ObjectInformationDTO();
		info.setObjectId(objectId);
		info.setVersionId(versionId);
		return info;
	}

	/**
	 * Runs after every test because the context is static and shared, so a test that narrows the
	 * installed set would otherwise leak into the next one.
	 */
	@After
	public void installBoth() {
		installed(BRM, MM);
	}

	@Test
	public void supportedComponentsAreTheInstalledOnes() {
		// With both components installed the list is BRM_RULEFLOW then MM_PROJECT, and dropping
		// BRM removes BRM_RULEFLOW.
		assertEquals(Arrays.asList("BRM_RULEFLOW", "MM_PROJECT"), facade.getSupportedComponents());
		installed(MM);
		assertEquals(Arrays.asList("MM_PROJECT"), facade.getSupportedComponents());
		installed();
		assertTrue(facade.getSupportedComponents().isEmpty());
	}

	@Test
	public void objectInformationComesFromTheInstalledProvider() {
		DCMWorkflowService service = context.getBean("commonWorkflowFacade", DCMWorkflowService.class);

		// The object id is null here, so prj-100 must be recovered from the version id ver-102.
		ObjectInformationDTO info = service.getObjectInformation(null, "ver-102", "MM_PROJECT");
		assertEquals("prj-100", info.getObjectId());
		assertEquals("Credit Scoring", info.getObjectName());
		assertEquals("2.0", info.getVersionName());
		List<ObjectInformationDTO> list = service.getObjectInformationList(
				Arrays.asList(info("prj-200", "ver-201"), info("x", "unknown")), "MM_PROJECT");
		assertEquals(1, list.size());
		assertEquals("Churn Model", list.get(0).getObjectName());
	}

	@Test
	public void objectInformationFallsBackWithoutAnInstalledProvider() {
		DCMWorkflowService service = context.getBean("commonWorkflowFacade", DCMWorkflowService.class);
		// Even with both components installed, BRM_RULEFLOW gets no name from a provider, so the
		// object name echoes the id passed in.
		assertEquals("rule-1", service.getObjectInformation("rule-1", "r1", "BRM_RULEFLOW").getObjectName());

		// With only BRM installed the MM_PROJECT provider is gone: names fall back to the ids, and
		// the list call returns an empty list.
		installed(BRM);
		ObjectInformationDTO info = service.getObjectInformation("prj-100", "ver-101", "MM_PROJECT");
		assertEquals("prj-100", info.getObjectName());
		assertEquals("ver-101", info.getVersionName());
		assertTrue(service.getObjectInformationList(Arrays.asList(info("prj-100", "ver-101")), "MM_PROJECT").isEmpty());
	}

	@Test
	public void thePluginReportsItsProductInformation() {
		Map<String, DcmPlugin> plugins = context.getBeansOfType(DcmPlugin.class);
		assertEquals(1, plugins.size());

		PluginInformationVO information = plugins.values().iterator().next().getProductInformation();
		assertEquals("com.ralnoro.dcm.workflow.manager", information.id);
		assertEquals("any", information.licenseCheckType);
		assertEquals(Arrays.asList("814", "531"), information.productNums);
	}
}
