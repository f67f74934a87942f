/*
 * Checks the facade's views of definitions and mappings: the full template list with its
 * instances, the mapped definitions the engine holds, and every definition and object-type pair
 * that pair() reports. It also checks how updateTemplateObjectMappings stores, updates and
 * deactivates a mapping. The helpers search the facade's lists one by one and return null when
 * nothing matches, so an absent entry is asserted with assertNull.
 */
package com.ralnoro.dcm.workflow.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.dcm.workflow.WorkflowTestSupport;
import com.ralnoro.dcm.workflow.dto.InstanceDescriptorDTO;
import com.ralnoro.dcm.workflow.dto.ProcessDTO;
import com.ralnoro.dcm.workflow.dto.TemplateDTO;
import com.ralnoro.dcm.workflow.dto.TemplateObjectMapDTO;

import java.util.Collections;

import org.junit.Test;

/**
 * Jobs on definitions and template mappings.
 */
public class TemplateJobsTest extends WorkflowTestSupport {

	/**
	 * Walks the full template list for the first entry matching both name and object type, and
	 * returns null if none matches.
	 */
	private static TemplateDTO template(String name, String objectType) throws Exception {
		for (TemplateDTO template : facade.getFullTemplateList()) {
			if (template.getTemplateName().equals(name) && template.getObjectType().equals(objectType)) {
				return template;
			}
		}
		return null;
	}

	/**
	 * Finds an instance by workflow instance id under Document Approval for MM_PROJECT. It returns
	 * null once the instance is no longer listed.
	 */
	private static InstanceDescriptorDTO listed(String workflowInstanceId) throws Exception {
		for (InstanceDescriptorDTO instance : template("Document Approval", "MM_PROJECT").getInstances()) {
			if (instance.getWorkflowInstanceId().equals(workflowInstanceId)) {
				return instance;
			}
		}
		return null;
	}

	@Test
	public void fullTemplateListNamesTheInstancesAndTheirObjects() throws Exception {
		ProcessDTO process = start("Document Approval", "prj-100", "ver-101");

		TemplateDTO template = template("Document Approval", "MM_PROJECT");
		// The template's current id is the id of the engine definition the instance runs on.
		assertEquals(engine.getWorkflowDefinitionbyTaskId(process.id).getId(), template.getCurrentTemplateId());
		InstanceDescriptorDTO instance = listed(process.id);
		assertEquals("Credit Scoring", instance.getObjectName());
		assertEquals("1.0", instance.getVersionName());
		assertEquals("IN_PROCESS", instance.getStatus());
		// A fresh instance has only Prepare active.
		assertEquals("Prepare", instance.getActiveTasks());
		assertNotNull(instance.getStartDate());
	}

	@Test
	public void deleteProcessRecordsTheRemovalAndHidesTheInstance() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");

		// deleteProcess answers with the process label, sets the instance status to OBJECT_REMOVED
		// and drops it from the listing.
		assertEquals(process.label, facade.deleteProcess(process.id));
		assertEquals("OBJECT_REMOVED", dao.getInstanceForRootProcessId(process.id).getStatus());
		assertNull(listed(process.id));
	}

	@Test
	public void definitionsAreTheMappedOnesTheEngineHolds() throws Exception {
		mappedTemplate("Model Review", "MM_PROJECT");

		TemplateDTO found = null;
		for (TemplateDTO template : facade.getDefinitions()) {
			if (template.getTemplateName().equals("Model Review") && template.getObjectType().equals("MM_PROJECT")) {
				found = template;
			}
		}
		// getDefinitions leaves instances null, unlike the full template list.
		assertTrue(found.isActive());
		assertEquals("STANDARD", found.getWorkflowType());
		assertNull(found.getInstances());
	}

	@Test
	public void everyPairIsShownWithItsApprovalSteps() throws Exception {
		// pair() reports a pair even without a stored mapping. Document Approval has the approval
		// step Approve, so its type is APPROVAL. Model Review has none, so it is STANDARD with an
		// empty approval-task string.
		TemplateObjectMapDTO approval = pair("Document Approval", "BRM_RULEFLOW");
		TemplateObjectMapDTO standard = pair("Model Review", "BRM_RULEFLOW");

		assertEquals("APPROVAL", approval.getType());
		assertEquals("Approve", approval.getApprovalTasks());
		assertFalse(approval.isActive());
		assertNotNull(approval.getWorkflowTemplateId());
		assertEquals("STANDARD", standard.getType());
		assertEquals("", standard.getApprovalTasks());
		assertNull("untagged definitions are left out", pair("Untagged Flow", "MM_PROJECT"));
	}

	@Test
	public void mappingsAreCreatedUpdatedAndDeactivated() throws Exception {
		TemplateObjectMapDTO mapping = pair("Document Approval", "BRM_RULEFLOW");
		facade.updateTemplateObjectMappings(Collections.singletonList(mapping));
		// A template id of 0 means no mapping row was stored.
		assertEquals("an inactive new mapping is not stored", 0, pair("Document Approval", "BRM_RULEFLOW").getTemplateId());

		mapping.setActive(true);
		facade.updateTemplateObjectMappings(Collections.singletonList(mapping));
		mapping = pair("Document Approval", "BRM_RULEFLOW");
		long templateId = mapping.getTemplateId();
		assertNotEquals(0, templateId);
		assertTrue(mapping.isActive());

		// On a stored mapping, changes to the default flag and the type persist.
		mapping.setDefaultValue(true);
		mapping.setType("STANDARD");
		facade.updateTemplateObjectMappings(Collections.singletonList(mapping));
		mapping = pair("Document Approval", "BRM_RULEFLOW");
		assertTrue(mapping.isDefaultValue());
		assertEquals("STANDARD", mapping.getType());

		// Deactivating hides the mapping from pair() (its template id returns to 0), while the
		// stored row stays, marked inactive.
		mapping.setActive(false);
		facade.updateTemplateObjectMappings(Collections.singletonList(mapping));
		assertEquals(0, pair("Document Approval", "BRM_RULEFLOW").getTemplateId());
		assertFalse(dao.getTemplateById(templateId).isActive());
	}

	@Test
	public void deletedDefinitionsLeaveTheLists() throws Exception {
		addDefinitions("definition Retired Flow\n  tag mmapi\n  step Only Step\n    transition Done | end\n");
		mappedTemplate("Retired Flow", "MM_PROJECT");
		// The definition id is read from the BRM_RULEFLOW pair, which pair() reports even though
		// the flow is mapped to MM_PROJECT.
		String definitionId = pair("Retired Flow", "BRM_RULEFLOW").getWorkflowTemplateId();

		// Deleting returns the definition id, and the definition then leaves both pair() and
		// getDefinitions. A second delete of the same id answers something else.
		assertEquals(definitionId, facade.deleteDefinition(definitionId));
		assertNull(pair("Retired Flow", "BRM_RULEFLOW"));
		for (TemplateDTO template : facade.getDefinitions()) {
			assertNotEquals("Retired Flow", template.getTemplateName());
		}
		assertNotEquals(definitionId, facade.deleteDefinition(definitionId));
	}
}
