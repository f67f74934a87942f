package com.ralnoro.dcm.workflow;

import com.ralnoro.dcm.workflow.dto.OperandDTO;
import com.ralnoro.dcm.workflow.dto.ProcessDTO;
import com.ralnoro.dcm.workflow.dto.TemplateObjectMapDTO;
import com.ralnoro.dcm.workflow.impl.WorkflowFacade;
import com.ralnoro.dcm.workflow.persistence.WorkflowDao;
import com.ralnoro.dcm.workflow.dto.WorkflowStatusDTO;
import com.ralnoro.workflow.framework.client.InMemoryWorkflowEngine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * Boots the host's and the module's contexts once, as the start does, on the test database.
 */
public abstract class WorkflowTestSupport {
	protected static ClassPathXmlApplicationContext context;
	protected static WorkflowFacade facade;
	protected static InMemoryWorkflowEngine engine;
	protected static WorkflowDao dao;
	private static int objects;

	@BeforeClass
	public static void startHost() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("host-context.xml", "com/ralnoro/dcm/workflow/dcm-workflow-context.xml");
			facade = context.getBean("workflowFacade", WorkflowFacade.class);
			engine = context.getBean("workflowEngine", InMemoryWorkflowEngine.class);
			dao = context.getBean("workflowDao", WorkflowDao.class);
		}
	}

	/** An object id no other test uses. */
	protected static synchronized String newObjectId() {
		return "obj-" + (++objects);
	}

	/** Adds definitions, in the format of the definitions file, to the engine. */
	protected static void addDefinitions(String text) throws Exception {
		engine.setDefinitions(new ByteArrayResource(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The definition x object type pair as getTemplateObjectMappings shows it. */
	protected static TemplateObjectMapDTO pair(String definition, String objectType) throws Exception {
		for (TemplateObjectMapDTO mapping : facade.getTemplateObjectMappings()) {
			if (mapping.getTemplateName().equals(definition) && mapping.getObjectType().equals(objectType)) {
				return mapping;
			}
		}
		return null;
	}

	/** The id of the active mapping of the pair, mapping it first when it is not. */
	protected static long mappedTemplate(String definition, String objectType) throws Exception {
		TemplateObjectMapDTO mapping = pair(definition, objectType);
		if (mapping.getTemplateId() == 0) {
			mapping.setActive(true);
			facade.updateTemplateObjectMappings(Collections.singletonList(mapping));
			mapping = pair(definition, objectType);
		}
		return mapping.getTemplateId();
	}

	protected static ProcessDTO start(String definition, String objectId, String versionId) throws Exception {
		return facade.createInstance("" + mappedTemplate(definition, "MM_PROJECT"), "Run " + objectId, null, "MM_PROJECT",
				objectId, versionId, "started by a test");
	}

	protected static ProcessDTO activity(String instanceId, String label) throws Exception {
		for (ProcessDTO activity : facade.getSubProcesses(instanceId)) {
			if (activity.label.equals(label)) {
				return activity;
			}
		}
		throw new AssertionError("No activity " + label);
	}

	/** The operands' values by label. */
	protected static Map<String, Object> operands(ProcessDTO process) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (OperandDTO operand : process.operands) {
			values.put(operand.label, operand.value);
		}
		return values;
	}

	/** The names of the status rows of an instance or task key, oldest first. */
	protected static List<String> statuses(long processId) {
		List<String> names = new ArrayList<String>();
		for (WorkflowStatusDTO status : dao.getStatusHistoryForTaskId(processId)) {
			names.add(status.getStatusName());
		}
		return names;
	}

	protected static List<String> taskStatuses(String workflowTaskId) {
		return statuses(dao.getProcessTaskByWorkflowId(workflowTaskId).getTaskId());
	}
}
