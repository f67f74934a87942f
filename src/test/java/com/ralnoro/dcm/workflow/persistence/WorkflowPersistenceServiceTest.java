/*
 * Exercises WorkflowPersistenceService directly on the test context's database, without the
 * engine. Instances and steps are built by hand, stored with store(), then read back through the
 * dao, the service and plain SQL. The Document Approval / MM_PROJECT mapping is created once
 * before the tests because every stored instance names that template. Each test uses a fresh
 * object id so that instances from other tests do not collide.
 */
package com.ralnoro.dcm.workflow.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.dcm.workflow.WorkflowTestSupport;
import com.ralnoro.dcm.workflow.dto.WorkflowObjectStateDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowStatusDTO;
import com.ralnoro.dcm.workflow.persistence.dto.InstanceMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ObjectVersionMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ProcessTaskMappingDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rules of the persistence service that the jobs rest on, on the database the host joins.
 */
public class WorkflowPersistenceServiceTest extends WorkflowTestSupport {
	/**
	 * Set once in mapTemplate and shared by every test.
	 */
	private static WorkflowPersistenceService service;

	@BeforeClass
	public static void mapTemplate() throws Exception {
		service = context.getBean(WorkflowPersistenceService.class);
		mappedTemplate("Document Approval", "MM_PROJECT");
	}

	private static ProcessTaskMappingDTO step(String name, String status) {
		ProcessTaskMappingDTO step = new ProcessTaskMappingDTO();
		step.setTaskName(name);
		// The workflow task id is made unique through newObjectId. Every step carries the single
		// property Approval=true.
		step.setWorkflowTaskId("wf-" + name + "-" + newObjectId());
		step.setStatus(status);
		step.setStatusDate(new Date());
		step.setStatusOwner("wfuser");
		step.setProperties(new HashMap<String, String>(Collections.singletonMap("Approval", "true")));
		return step;
	}

	private static InstanceMappingDTO instance(String objectId, ProcessTaskMappingDTO... steps) {
		InstanceMappingDTO mapping = new InstanceMappingDTO();
		mapping.setTemplateName("Document Approval");
		mapping.setObjectType("MM_PROJECT");
		mapping.setObjectId(objectId);
		mapping.setVersionId("v1");
		mapping.setInstanceName("Stored " + objectId);
		mapping.setWorkflowInstanceId("wf-instance-" + newObjectId());
		mapping.setStatusOwner("wfuser");
		mapping.setTasks(new ArrayList<ProcessTaskMappingDTO>(Arrays.asList(steps)));
		return mapping;
	}

	/** Stores the instance with a first status, as the facade does. */
	private static InstanceMappingDTO store(InstanceMappingDTO mapping) {
		// The returned mapping holds the generated instance id, which the first status row
		// references.
		InstanceMappingDTO stored = service.createWorkflowInstance(mapping);
		WorkflowStatusDTO status = new WorkflowStatusDTO();
		status.setProcessId(stored.getInstanceId());
		status.setStatusName("IN_PROCESS");
		status.setCreationDate(new Date());
		dao.addProcessStatus(status);
		return stored;
	}

	private static ObjectVersionMappingDTO version(String objectId) {
		ObjectVersionMappingDTO version = new ObjectVersionMappingDTO();
		version.setObjectId(objectId);
		version.setVersionId("v1");
		version.setObjectType("MM_PROJECT");
		return version;
	}

	@Test
	public void createWorkflowInstanceStoresStepsAndKeepsOneActiveInstance() {
		String objectId = newObjectId();
		InstanceMappingDTO first = store(instance(objectId));
		ProcessTaskMappingDTO started = step("Review", "STARTED");
		ProcessTaskMappingDTO unstarted = step("Approve", "UNSTARTED");
		InstanceMappingDTO second = store(instance(objectId, started, unstarted));

		// Both instances for the same object version are kept, but only the later one is active.
		// The step objects passed in now carry their stored task ids, which the queries below use.
		assertEquals(2, dao.getInstanceByObjectVersion(version(objectId)).size());
		assertEquals(second.getInstanceId(), dao.getActiveInstanceByObjectVersion(version(objectId)).getInstanceId());
		assertTrue(first.getInstanceId() != second.getInstanceId());
		assertEquals(second.getInstanceId(), dao.getProcessTaskByWorkflowId(unstarted.getWorkflowTaskId()).getInstanceId());
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean(javax.sql.DataSource.class));
		String properties = "SELECT property_key FROM workflow_property WHERE workflow_process_sk = ?";
		// Instances and steps share workflow_property through workflow_process_sk. The instance
		// gets only WORKFLOW_ACTIVE, and the step gets its Approval property.
		assertEquals(Arrays.asList("WORKFLOW_ACTIVE"), jdbc.queryForList(properties, String.class, second.getInstanceId()));
		assertEquals(Arrays.asList("Approval"), jdbc.queryForList(properties, String.class, started.getTaskId()));
		// Only the STARTED step gets a first status row, and the UNSTARTED step gets none.
		assertEquals(Arrays.asList("STARTED"), statuses(started.getTaskId()));
		assertTrue(statuses(unstarted.getTaskId()).isEmpty());
	}

	@Test
	public void addTaskStatusAddsNoDuplicateForTheSameNameAndDate() {
		ProcessTaskMappingDTO step = step("Review", "STARTED");
		store(instance(newObjectId(), step));

		// A status whatever the second argument, with the same name and date as an existing row is
		// not added again. Moving the date on by 1000 ms adds a second STARTED row.
		service.addTaskStatus(step, "again");
		assertEquals(1, statuses(step.getTaskId()).size());
		step.setStatusDate(new Date(step.getStatusDate().getTime() + 1000));
		service.addTaskStatus(step, "restarted");
		assertEquals(Arrays.asList("STARTED", "STARTED"), statuses(step.getTaskId()));
	}

	@Test
	public void allWorkflowInstancesNameTheirActiveTasks() {
		InstanceMappingDTO stored = store(
				instance(newObjectId(), step("Review", "STARTED"), step("Approve", "STARTED"), step("Archive", "UNSTARTED")));

		for (InstanceMappingDTO instance : service.getAllWorkflowInstances()) {
			if (instance.getInstanceId() == stored.getInstanceId()) {
				// The UNSTARTED Archive step is left out. Active step names are joined with ", "
				// in step order.
				assertEquals("Review, Approve", instance.getActiveTasks());
				return;
			}
		}
		throw new AssertionError("instance not listed");
	}

	@Test
	public void objectStatesAreFoundByObjectVersion() {
		String objectId = newObjectId();
		InstanceMappingDTO stored = store(instance(objectId));
		WorkflowObjectStateDTO state = new WorkflowObjectStateDTO();
		state.setWorkflowInstanceId(stored.getWorkflowInstanceId());
		state.setObjectState("APPROVED");
		state.setStateOwner("wfuser");
		state.setStateDate(new Date());
		// The state is linked by workflow instance id and found through the instance's object id,
		// version and type.
		service.addObjectState(state);

		List<WorkflowObjectStateDTO> states = service.getObjectStatesByObjectId(objectId, "v1", "MM_PROJECT");
		assertEquals(1, states.size());
		assertEquals("APPROVED", states.get(0).getObjectState());
		assertEquals("wfuser", states.get(0).getStateOwner());
		assertEquals(stored.getWorkflowInstanceId(), states.get(0).getWorkflowInstanceId());
	}
}
