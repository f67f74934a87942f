/*
 * Drives the facade's task operations on instances started through the support class. Each effect
 * is checked in the engine (lock, state, data objects), in the status history that taskStatuses
 * reads, and in the object states read back per object version. Claim and release answer with a
 * map of success, failed and failedReason arrays. The exit-path calls answer "success", "unlock"
 * or an error text. Participant edits, the work list and operand writes are checked the same way
 * against engine task details.
 */
package com.ralnoro.dcm.workflow.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.dcm.workflow.WorkflowTestSupport;
import com.ralnoro.dcm.workflow.dto.AceDTO;
import com.ralnoro.dcm.workflow.dto.OperandDTO;
import com.ralnoro.dcm.workflow.dto.ProcessDTO;
import com.ralnoro.dcm.workflow.dto.TemplateObjectMapDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowObjectStateDTO;
import com.ralnoro.workflow.framework.client.Participant;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Jobs on the tasks of running instances: claiming, completing, participants, work list, operands.
 */
public class TaskJobsTest extends WorkflowTestSupport {

	private static OperandDTO operand(String label, Object value) {
		OperandDTO operand = new OperandDTO();
		operand.label = label;
		operand.value = value;
		return operand;
	}

	private static AceDTO ace(String name, String type, String role) {
		AceDTO ace = new AceDTO();
		ace.name = name;
		ace.type = type;
		ace.role = role;
		return ace;
	}

	/**
	 * Object states for the object at version v1 under MM_PROJECT. The list stays empty until an
	 * approval is recorded.
	 */
	private static List<WorkflowObjectStateDTO> objectStates(String objectId) {
		return facade.getActiveInstanceInformationForObjectVersion(objectId, "v1", "MM_PROJECT").getActiveStates();
	}

	@Test
	public void claimLocksTheTaskAndRecordsIt() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String prepare = activity(process.id, "Prepare").id;

		// success lists the task ids that were claimed and failed lists the rest, with
		// failedReason holding one reason per failure.
		Map<String, String[]> result = facade.claim(new String[] { prepare });
		assertArrayEquals(new String[] { prepare }, result.get("success"));
		assertEquals(0, result.get("failed").length);
		assertTrue(engine.getDetails(prepare).isLocked());
		// The claim appends CLAIMED to the status history and makes the running user wfuser the
		// actual owner.
		assertEquals(Arrays.asList("STARTED", "CLAIMED"), taskStatuses(prepare));
		assertEquals("wfuser", activity(process.id, "Prepare").actualOwnerAces);
	}

	@Test
	public void claimReportsEachFailureUnderItsOwnId() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String prepare = activity(process.id, "Prepare").id;
		String review = activity(process.id, "Review").id;

		Map<String, String[]> result = facade.claim(new String[] { prepare, "no-such-task", review });
		assertArrayEquals(new String[] { prepare }, result.get("success"));
		// The unknown id is reported as passed in, while the Review step, which cannot be claimed
		// here, is reported by its name. That gives two failures and two reasons.
		assertArrayEquals(new String[] { "no-such-task", "Review" }, result.get("failed"));
		assertEquals(2, result.get("failedReason").length);
		assertEquals("an already claimed task is passed over", 0, facade.claim(new String[] { prepare }).get("success").length);
	}

	@Test
	public void releaseUnlocksAClaimedTask() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String prepare = activity(process.id, "Prepare").id;
		// Releasing a task nobody claimed yields no success. After a claim, release reports the
		// task's name "Prepare" rather than its id, unlike claim.
		assertEquals("an unclaimed task is passed over", 0, facade.release(new String[] { prepare }).get("success").length);
		facade.claim(new String[] { prepare });

		assertArrayEquals(new String[] { "Prepare" }, facade.release(new String[] { prepare }).get("success"));
		assertFalse(engine.getDetails(prepare).isLocked());
		assertEquals(Arrays.asList("STARTED", "CLAIMED", "RELEASED"), taskStatuses(prepare));
	}

	@Test
	public void approvingTheLastStepApprovesTheObjectAndCompletes() throws Exception {
		String objectId = newObjectId();
		ProcessDTO process = start("Document Approval", objectId, "v1");

		// Claims and completes in one call. After Submit the instance is still IN_PROCESS and no
		// object state has been recorded yet.
		assertEquals("success", facade.claimAndEndProcessThroughExitPath(activity(process.id, "Prepare").id, "/Prepare/Submit"));
		assertEquals("IN_PROCESS", dao.getInstanceForRootProcessId(process.id).getStatus());
		assertTrue(objectStates(objectId).isEmpty());
		String review = activity(process.id, "Review").id;
		// Approving Review records APPROVED for the object, keyed by the root process id as
		// workflow instance id, and completes the instance.
		assertEquals("success", facade.claimAndEndProcessThroughExitPath(review, "/Review/Approve"));

		assertEquals("APPROVED", objectStates(objectId).get(0).getObjectState());
		assertEquals(process.id, objectStates(objectId).get(0).getWorkflowInstanceId());
		assertEquals("COMPLETED", dao.getInstanceForRootProcessId(process.id).getStatus());
		assertEquals(Arrays.asList("STARTED", "CLAIMED", "FINISHED"), taskStatuses(review));
		// The last segment of the chosen exit path is written into the step's StatusSelected data
		// object.
		assertEquals("Approve", engine.getDetails(review).getDataObject("/Review/StatusSelected").getText());
		assertEquals("an unknown task gives the engine's message", "No task or definition has the id no-such-task",
				facade.claimAndEndProcessThroughExitPath("no-such-task", "/Review/Approve"));
	}

	@Test
	public void rejectingRestartsTheStepWithoutApproving() throws Exception {
		String objectId = newObjectId();
		ProcessDTO process = start("Document Approval", objectId, "v1");
		String prepare = activity(process.id, "Prepare").id;
		facade.claimAndEndProcessThroughExitPath(prepare, "/Prepare/Submit");

		// Reject sends the flow back to Prepare, whose history gains a second STARTED. No object
		// state is written and the instance stays IN_PROCESS.
		assertEquals("success", facade.claimAndEndProcessThroughExitPath(activity(process.id, "Review").id, "/Review/Reject"));
		assertEquals(Arrays.asList("STARTED", "CLAIMED", "FINISHED", "STARTED"), taskStatuses(prepare));
		assertTrue(objectStates(objectId).isEmpty());
		assertEquals("IN_PROCESS", dao.getInstanceForRootProcessId(process.id).getStatus());
		// The Review step that just finished cannot be claimed and ended again.
		assertNotEquals("a finished step can't be claimed", "success",
				facade.claimAndEndProcessThroughExitPath(activity(process.id, "Review").id, "/Review/Approve"));
	}

	@Test
	public void anApprovalFlowWithoutApprovalStepsApprovesAtItsEnd() throws Exception {
		// A one-step definition tagged mmapi, whose Done transition ends the flow. It is mapped as
		// an active APPROVAL flow for MM_PROJECT, and since no step is an approval step, the
		// object is approved when the flow ends.
		addDefinitions("definition Quick Check\n  tag mmapi\n  step Check\n    transition Done | end\n");
		TemplateObjectMapDTO mapping = pair("Quick Check", "MM_PROJECT");
		mapping.setActive(true);
		mapping.setType("APPROVAL");
		facade.updateTemplateObjectMappings(Collections.singletonList(mapping));
		String objectId = newObjectId();
		ProcessDTO process = start("Quick Check", objectId, "v1");

		assertEquals("success", facade.claimAndEndProcessThroughExitPath(activity(process.id, "Check").id, "/Check/Done"));
		assertEquals("APPROVED", objectStates(objectId).get(0).getObjectState());
		assertEquals("COMPLETED", dao.getInstanceForRootProcessId(process.id).getStatus());
	}

	@Test
	public void endProcessThroughExitPathCompletesAClaimedTask() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String prepare = activity(process.id, "Prepare").id;
		// Without a claim the call answers "unlock" and leaves the task open for the claim below.
		assertEquals("unlock", facade.endProcessThroughExitPath(prepare, "/Prepare/Submit"));
		facade.claim(new String[] { prepare });

		assertEquals("success", facade.endProcessThroughExitPath(prepare, "/Prepare/Submit"));
		assertEquals(TaskInfo.TaskState.FINISHED, engine.getDetails(prepare).getState());
		// Completing Prepare starts the Review step.
		assertEquals("STARTED", activity(process.id, "Review").state);
		assertEquals("Submit", engine.getDetails(prepare).getDataObject("/Prepare/StatusSelected").getText());
	}

	@Test
	public void endProcessStopsAClaimedTask() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String prepare = activity(process.id, "Prepare").id;
		// Same pattern as the exit-path call. Once the task is claimed, ending it finishes both
		// the step and the root process.
		assertEquals("unlock", facade.endProcess(prepare));
		facade.claim(new String[] { prepare });

		assertEquals("success", facade.endProcess(prepare));
		assertEquals(TaskInfo.TaskState.FINISHED, engine.getDetails(prepare).getState());
		assertEquals(TaskInfo.TaskState.FINISHED, engine.getDetails(process.id).getState());
	}

	@Test
	public void participantsAreNominatedAndRemoved() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		String review = activity(process.id, "Review").id;
		Participant alice = new Participant("alice", Participant.ParticipantType.USER, Participant.WorkflowRole.POTENTIAL_OWNER);

		// nominate returns the participant's name on success. The OWNER role is refused, with an
		// answer that starts with "Exception ".
		assertEquals("alice", facade.nominate(review, ace("alice", "USER", "POTENTIAL_OWNER")));
		assertTrue(engine.getDetails(review).getParticipants().contains(alice));
		assertTrue(facade.nominate(review, ace("bob", "USER", "OWNER")).startsWith("Exception "));

		// The type and role are given in lower case and still match the USER / POTENTIAL_OWNER
		// participant.
		assertEquals("alice", facade.deleteActor(review, ace("alice", "user", "potential_owner")));
		assertFalse(engine.getDetails(review).getParticipants().contains(alice));
	}

	@Test
	public void workListHoldsTheUsersStepsWithObjectNames() throws Exception {
		// prj-200 / ver-201 resolve through the MM_PROJECT provider to Churn Model, version 1.0.
		ProcessDTO process = start("Document Approval", "prj-200", "ver-201");
		String review = activity(process.id, "Review").id;
		facade.nominate(activity(process.id, "Prepare").id, ace("alice", "USER", "POTENTIAL_OWNER"));
		facade.claimAndEndProcessThroughExitPath(activity(process.id, "Prepare").id, "/Prepare/Submit");

		ProcessDTO found = null;
		// queryWorkList(true) fills in object and version names and queryWorkList(false) leaves
		// them null. Neither includes the root process.
		for (ProcessDTO task : facade.queryWorkList(true)) {
			assertNotEquals("the root is left out", process.id, task.id);
			if (task.id.equals(review)) {
				found = task;
			}
		}
		assertEquals("Churn Model", found.getObjectName());
		assertEquals("1.0", found.getVersionName());
		for (ProcessDTO task : facade.queryWorkList(false)) {
			assertNull(task.getObjectName());
		}
		// Once alice is a potential owner of Review, the step drops out of the running user's work
		// list.
		facade.nominate(review, ace("alice", "USER", "POTENTIAL_OWNER"));
		for (ProcessDTO task : facade.queryWorkList(false)) {
			assertNotEquals("a step owned by someone else is left out", review, task.id);
		}
	}

	@Test
	public void operandsOfEachTypeAreEdited() throws Exception {
		ProcessDTO process = start("Document Approval", newObjectId(), "v1");
		// Round-tripping through the default SimpleDateFormat pattern drops any precision that
		// pattern does not keep, so the date stored from the formatted text can equal due exactly.
		Date due = new SimpleDateFormat().parse(new SimpleDateFormat().format(new Date()));

		// resetOperand writes a process-level operand by its label. An unknown label answers
		// something other than "success".
		assertEquals("success", facade.resetOperand(process.id, operand("Reviewer Notes", "looks good")));
		assertEquals("success", facade.resetOperand(process.id, operand("Priority", 5)));
		assertEquals("success", facade.resetOperand(process.id, operand("Due Date", new SimpleDateFormat().format(due))));
		assertNotEquals("success", facade.resetOperand(process.id, operand("No Such Operand", "x")));
		Task root = engine.getDetails(process.id);
		// Root-level data objects are addressed as "/" plus the label, and step-level ones as "/"
		// plus the step name, "/" and the label.
		assertEquals("looks good", root.getDataObject("/Reviewer Notes").getText());
		assertEquals(5, root.getDataObject("/Priority").getNumber().intValue());
		assertEquals(due, root.getDataObject("/Due Date").getDate());

		String prepare = activity(process.id, "Prepare").id;
		// resetOperands answers per label. Editing an activity also stamps Modified By with the
		// running user.
		Map<String, String> result = facade.resetOperands(prepare, Arrays.asList(operand("Completed By", "carol")));
		assertEquals("success", result.get("Completed By"));
		Task step = engine.getDetails(prepare);
		assertEquals("carol", step.getDataObject("/Prepare/Completed By").getText());
		assertEquals("an activity edit is stamped", "wfuser", step.getDataObject("/Prepare/Modified By").getText());

		ProcessDTO modelReview = start("Model Review", newObjectId(), "v1");
		// The URL operand comes back as the whole URL text and can be written back unchanged.
		Object documentation = operands(modelReview).get("Documentation");
		assertEquals("a URL reads whole", "http://localhost/docs/model-review", documentation);
		assertEquals("and is written back", "success", facade.resetOperand(modelReview.id, operand("Documentation", documentation)));
	}
}
