/*
 * Runs the facade's instance jobs end to end against the booted host and the in-memory engine.
 * Each test takes a fresh object id, starts Document Approval or Model Review instances for
 * MM_PROJECT, and then checks three things: what the facade returns, what the engine's task tree
 * holds and what WorkflowDao stored. All tests share the one static context, so they rely on
 * unique object ids rather than cleanup. The last test starts workflows on the engine directly, to
 * show how getInstances handles ones the facade did not start.
 */
package com.ralnoro.dcm.workflow.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.dcm.workflow.WorkflowTestSupport;
import com.ralnoro.dcm.workflow.dto.InstanceInformationDTO;
import com.ralnoro.dcm.workflow.dto.OperandDTO;
import com.ralnoro.dcm.workflow.dto.ProcessDTO;
import com.ralnoro.dcm.workflow.persistence.dto.InstanceMappingDTO;
import com.ralnoro.workflow.framework.client.DataObject;
import com.ralnoro.workflow.framework.client.Participant;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskInfo;
import com.ralnoro.workflow.framework.client.impl.TaskDataObject;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Jobs that start, list, describe and end workflow instances.
 */
public class InstanceJobsTest extends WorkflowTestSupport {

	/**
	 * Maps each process label to its state. A later process with the same label overwrites an
	 * earlier one, so the tests rely on labels being unique among siblings.
	 */
	private static Map<String, String> states(Set<ProcessDTO> processes) {
		Map<String, String> states = new HashMap<String, String>();
		for (ProcessDTO process : processes) {
			states.put(process.label, process.state);
		}
		return states;
	}

	@Test
	public void createInstanceStartsAndRecordsTheWorkflow() throws Exception {
		String objectId = newObjectId();
		ProcessDTO process = start("Document Approval", objectId, "v1");

		assertEquals("STARTED", process.state);
		assertEquals("Document Approval", process.definitionLabel);
		Map<String, Object> operands = operands(process);
		assertEquals(objectId, operands.get("DCM_ObjectUUID"));
		assertEquals("v1", operands.get("DCM_ObjectVersionUUID"));
		// The object type, object id and version are joined with underscores into the process
		// UUID, and the stored appInstanceId holds the same text.
		assertEquals("MM_PROJECT_" + objectId + "_v1", operands.get("_process_UUID"));
		InstanceMappingDTO record = dao.getInstanceForRootProcessId(process.id);
		assertEquals("MM_PROJECT_" + objectId + "_v1", record.getAppInstanceId());
		assertEquals("IN_PROCESS", record.getStatus());
		assertEquals("started by a test", record.getDescription());
		// Prepare has been started by createInstance, so its task history holds exactly one
		// STARTED row.
		assertEquals(Collections.singletonList("STARTED"), taskStatuses(activity(process.id, "Prepare").id));
	}

	@Test
	public void createInstanceWithoutAVersionOrObjectType() throws Exception {
		String objectId = newObjectId();
		String templateId = "" + mappedTemplate("Document Approval", "MM_PROJECT");
		ProcessDTO process = facade.createInstance(templateId, "No version", null, "MM_PROJECT", objectId, null, null);

		assertEquals("MM_PROJECT_" + objectId, operands(process).get("_process_UUID"));
		assertTrue(!operands(process).containsKey("DCM_ObjectVersionUUID"));
		assertEquals(process.id, facade.getInstanceForId(objectId, null, "MM_PROJECT").id);
		try {
			// An empty object type is refused with a RemoteException that carries this exact
			// message.
			facade.createInstance(templateId, "No type", null, "", objectId, "v1", null);
			fail();
		} catch (RemoteException e) {
			assertEquals("A new instance requires an objectType.", e.getMessage());
		}
	}

	@Test
	public void instanceForIdIsTheActiveOneWithItsActivities() throws Exception {
		String objectId = newObjectId();
		start("Document Approval", objectId, "v1");
		// Two instances exist for the same object version, and getInstanceForId must pick the
		// later one.
		ProcessDTO second = start("Document Approval", objectId, "v1");

		ProcessDTO found = facade.getInstanceForId(objectId, "v1", "MM_PROJECT");
		assertEquals(second.id, found.id);
		assertEquals("STARTED", states(found.processes).get("Prepare"));
		assertEquals("UNSTARTED", states(found.processes).get("Review"));
		assertNull(facade.getInstanceForId(objectId, "v2", "MM_PROJECT"));
	}

	@Test
	public void instanceInformationForVersionsAndObjects() throws Exception {
		String objectId = newObjectId();
		ProcessDTO first = start("Document Approval", objectId, "v1");
		ProcessDTO second = start("Document Approval", objectId, "v1");
		start("Document Approval", objectId, "v2");

		List<InstanceInformationDTO> ofVersion = facade.getInstanceInformationForObjectVersion(objectId, "v1", "MM_PROJECT");
		assertEquals(2, ofVersion.size());
		// The version list holds the older instance first.
		assertEquals(first.id, ofVersion.get(0).getWorkflowInstanceId());
		assertEquals("APPROVAL", ofVersion.get(0).getInstanceType());
		InstanceInformationDTO active = facade.getActiveInstanceInformationForObjectVersion(objectId, "v1", "MM_PROJECT");
		assertEquals(second.id, active.getWorkflowInstanceId());
		// A just-started instance has reached no object state, so the list is empty rather than
		// null.
		assertTrue(active.getActiveStates().isEmpty());
		assertNull(facade.getActiveInstanceInformationForObjectVersion(objectId, "v3", "MM_PROJECT"));
		// Object-wide information spans every version: 2 instances for v1 plus 1 for v2 gives 3.
		assertEquals(3, facade.getInstanceInformationForObject(objectId, "MM_PROJECT").size());
	}

	@Test
	public void subProcessesAreTheActivitiesWithTheirExitPaths() throws Exception {
		mappedTemplate("Model Review", "MM_PROJECT");
		ProcessDTO process = start("Model Review", newObjectId(), "v1");

		Set<ProcessDTO> activities = facade.getSubProcesses(process.id);
		assertEquals("STARTED", states(activities).get("Build"));
		assertEquals("UNSTARTED", states(activities).get("Validation"));
		assertEquals(3, activities.size());
		ProcessDTO build = activity(process.id, "Build");
		// Exit paths read /activity/status, so Build's exit Built reads /Build/Built.
		assertEquals("/Build/Built", build.statuses.iterator().next().labelPath);
		assertEquals(process.label, build.instanceLabel);
		assertEquals("v1", build.versionUUID);
	}

	@Test
	public void milestonesReportTheStepsStatesAndCompleter() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String prepare = activity(process.id, "Prepare").id;
		facade.claim(new String[] { prepare });
		OperandDTO completedBy = new OperandDTO();
		completedBy.label = "Completed By";
		completedBy.value = "alice";
		assertEquals("success", facade.resetOperand(prepare, completedBy));

		Set<ProcessDTO> milestones = facade.getMileStones(process.id);
		// Milestones use their own state names: the claimed Prepare step reads In_Progress, not
		// STARTED.
		assertEquals("In_Progress", states(milestones).get("Prepare"));
		assertEquals("UNSTARTED", states(milestones).get("Review"));
		for (ProcessDTO milestone : milestones) {
			if (milestone.label.equals("Prepare")) {
				// The milestone's updatedBy takes the value just written to Completed By.
				assertEquals("alice", milestone.updatedBy);
			}
		}
	}

	@Test
	public void abortProcessTerminatesAndRecordsIt() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");

		assertEquals(process.label, facade.abortProcess(process.id));
		Task root = engine.getDetails(process.id);
		assertEquals(TaskInfo.TaskState.TERMINATED, root.getState());
		// After the abort, the root task lists wfuser as a USER participant in the ACTUAL_OWNER
		// role.
		assertTrue(root.getParticipants().contains(new Participant("wfuser", Participant.ParticipantType.USER,
				Participant.WorkflowRole.ACTUAL_OWNER)));
		assertEquals("KILLED", dao.getInstanceForRootProcessId(process.id).getStatus());
		// An unknown id does not throw; the returned message names the id instead.
		assertTrue(facade.abortProcess("no-such-instance").contains("no-such-instance"));
	}

	@Test
	public void instancesAreListedAndOldWorkflowsMigrated() throws Exception {
		mappedTemplate("Document Approval", "MM_PROJECT");
		// Started on the engine directly rather than through createInstance, which gives a
		// workflow the facade did not record.
		String legacy = engine.startWorkflow("Document Approval", null, "Legacy review");
		// The older workflow carries its version in MM_VersionUUID and an old _process_UUID value.
		// Each data object's id is built from the workflow id, so ids differ from run to run.
		TaskDataObject version = new TaskDataObject(DataObject.ObjectType.TEXT, "MM_VersionUUID", legacy);
		version.setId("legacy-version-" + legacy);
		version.setText("ver-102");
		TaskDataObject uuid = new TaskDataObject(DataObject.ObjectType.TEXT, "_process_UUID", legacy);
		uuid.setId("legacy-uuid-" + legacy);
		uuid.setText("old-uuid");
		engine.createDataObjects(Set.of(version, uuid));
		String unversioned = engine.startWorkflow("Document Approval", null, "Legacy without version");

		boolean listed = false;
		// The stored row checked below is read only after this listing call, which is where the
		// test expects the migration to happen.
		for (ProcessDTO process : facade.getInstances()) {
			listed |= process.id.equals(legacy);
		}
		assertTrue(listed);
		InstanceMappingDTO migrated = dao.getInstanceForRootProcessId(legacy);
		assertEquals("prj-100", migrated.getObjectId());
		assertEquals("ver-102", migrated.getVersionId());
		assertEquals("MM_PROJECT_prj-100_ver-102", migrated.getAppInstanceId());
		Task root = engine.getDetails(legacy);
		// The old _process_UUID text is replaced with the composed id, and the object id operand
		// is added.
		assertEquals("MM_PROJECT_prj-100_ver-102", root.getDataObject("/_process_UUID").getText());
		assertEquals("prj-100", root.getDataObject("/DCM_ObjectUUID").getText());
		assertNotNull(root.getDataObject("/DCM_PrincipalInstanceId"));
		// Without a version data object, the second workflow gets no stored row.
		assertNull(dao.getInstanceForRootProcessId(unversioned));
	}
}
