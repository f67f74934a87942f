/*
 * Delegates workflow persistence to a WorkflowDao that is injected through the setter and must be
 * set before any other call. Most methods pass straight through to the DAO. The rest build DTOs
 * before writing them. Creating an instance resolves the template and object type ids, inactivates
 * the earlier instance for the same object version, then writes the instance, its active flag, its
 * tasks with their properties, and initial task statuses. Every status write first asks the DAO to
 * inactivate existing statuses for the task or its root process, then adds the new status.
 */
package com.ralnoro.dcm.workflow.persistence;

import com.ralnoro.dcm.workflow.dto.TemplateObjectMapDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowObjectStateDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowObjectTypeDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowStatusDTO;
import com.ralnoro.dcm.workflow.persistence.dto.InstanceMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ObjectStateMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ObjectVersionMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ProcessTaskMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.TemplateMappingDTO;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WorkflowPersistenceService implements WorkflowPersistenceServiceInterface {

	/**
	 * Every method delegates to this DAO. It stays null until setWorkflowDao is called.
	 */
	private WorkflowDao workflowDao;

	public WorkflowDao getWorkflowDao() {
		return workflowDao;
	}

	public void setWorkflowDao(WorkflowDao _dao) {
		workflowDao = _dao;
	}

	public List<TemplateMappingDTO> getActiveTemplateMappings() {
		return workflowDao.getRegisteredTemplates();
	}

	public TemplateMappingDTO getTemplateForProcessId(String processId) {
		return workflowDao.getTemplateForProcessId(processId);
	}

	public void createWorkflowTemplateMapping(TemplateObjectMapDTO templateMap) {
		workflowDao.createWorkflowTemplateMapping(templateMap);
	}

	public void updateWorkflowTemplateMapping(TemplateObjectMapDTO templateMap) {
		workflowDao.updateWorkflowTemplateMapping(templateMap);
	}

	/**
	 * Loads all instances and all active tasks in two calls, then matches them in memory by
	 * instance id instead of querying once per instance.
	 */
	public List<InstanceMappingDTO> getAllWorkflowInstances() {
		List<InstanceMappingDTO> instanceList = workflowDao.getAllInstances();
		List<ProcessTaskMappingDTO> activeTaskList = workflowDao.getAllActiveTasks();

		// Collect the names of each instance's active tasks as a comma-separated list
		for (InstanceMappingDTO instance : instanceList) {
			String activeTasks = "";
			for (ProcessTaskMappingDTO task : activeTaskList) {
				if (task.getInstanceId() == instance.getInstanceId()) {
					// The separator goes only before the second and later names. Active tasks
					// Review and Approve give "Review, Approve", and an instance with no active
					// task gets an empty string rather than null.
					if (activeTasks.length() > 0) {
						activeTasks += ", ";
					}
					activeTasks += task.getTaskName();
				}
			}
			instance.setActiveTasks(activeTasks);
		}

		return instanceList;
	}

	/**
	 * Fills the template and object type ids into the given mapping before it is saved, so the
	 * caller supplies only the names.
	 */
	public InstanceMappingDTO createWorkflowInstance(InstanceMappingDTO mapping) {
		TemplateMappingDTO template = workflowDao.getTemplateByNameAndObjectType(mapping.getTemplateName(),
				mapping.getObjectType());
		mapping.setTemplateId(template.getTemplateId());
		WorkflowObjectTypeDTO objectType = workflowDao.getObjectTypeByName(mapping.getObjectType());
		mapping.setObjectTypeId(objectType.getObjectTypeId());
		ObjectVersionMappingDTO ovMap = new ObjectVersionMappingDTO();
		ovMap.setObjectId(mapping.getObjectId());
		ovMap.setVersionId(mapping.getVersionId());
		ovMap.setObjectType(mapping.getObjectType());

		// Inactivates any existing instance for the same object id, version and object type before
		// the new one is created.
		workflowDao.inactivateInstanceByObjectVersion(ovMap);

		InstanceMappingDTO rtnMap = workflowDao.createInstance(mapping);

		// Marks the new instance active through a process property keyed WORKFLOW_ACTIVE.
		workflowDao.createProcessProperty(rtnMap, "WORKFLOW_ACTIVE", "TRUE");

		if (mapping.getTasks() != null) {
			for (ProcessTaskMappingDTO step : mapping.getTasks()) {
				// Each task takes the instance id held on the passed mapping. It is then saved,
				// and each of its properties is written with a separate DAO call.
				step.setInstanceId(mapping.getInstanceId());
				workflowDao.createProcessTask(step);

				for (String propertyKey : step.getProperties().keySet()) {
					String propertyValue = step.getProperties().get(propertyKey);
					workflowDao.createTaskProperty(step, propertyKey, propertyValue);
				}

				// Only tasks already past the unstarted state get an initial status with a
				// localized message. getStatus must not be null here, or equals throws.
				if (!step.getStatus().equals(TaskInfo.TaskState.UNSTARTED.name())) {
					addTaskStatus(step, RB.getStringResource("instance.created.status.txt"));
				}
			}
		}
		return rtnMap;
	}

	public TemplateMappingDTO getTemplate(long templateId) {
		return workflowDao.getTemplateById(templateId);
	}

	public InstanceMappingDTO getInstanceForTask(Task task) {
		return workflowDao.getInstanceForRootProcessId(task.getRootId());
	}

	/**
	 * Returns the stored status when one already exists for the task, so repeated calls add no
	 * duplicate.
	 */
	public WorkflowStatusDTO addTaskStatus(ProcessTaskMappingDTO task, String statusMessage) {
		WorkflowStatusDTO existingStatus = workflowDao.findExistingStatusForTask(task);
		if (existingStatus != null) {
			// The status has already been added to the database, don't add it again.
			return existingStatus;
		}

		// First inactivate existing task statuses
		workflowDao.inactivateAllStatusesForInstance(task.getWorkflowTaskId());

		WorkflowStatusDTO status = new WorkflowStatusDTO();
		status.setStatusName(task.getStatus());
		status.setStatusMessage(statusMessage);
		// The status is linked through the task id, while the inactivation above is keyed by the
		// workflow task id.
		status.setProcessId(task.getTaskId());
		// A missing status date falls back to the current time.
		if (task.getStatusDate() == null) {
			status.setCreationDate(Calendar.getInstance().getTime());
		} else {
			status.setCreationDate(task.getStatusDate());
		}
		status.setOwner(task.getStatusOwner());

		return workflowDao.addProcessStatus(status);
	}

	/**
	 * Unlike the DTO overload, this one does not check for an existing status. The status name
	 * comes from the task's current state, and the date is always now.
	 */
	public WorkflowStatusDTO addTaskStatus(Task task, long taskId, String owner, String statusMessage) {
		// First inactivate existing task statuses
		workflowDao.inactivateAllStatusesForInstance(task.getId());

		WorkflowStatusDTO status = new WorkflowStatusDTO();
		status.setStatusName(task.getState().name());
		status.setStatusMessage(statusMessage);
		status.setProcessId(taskId);
		status.setCreationDate(Calendar.getInstance().getTime());
		status.setOwner(owner);

		return workflowDao.addProcessStatus(status);
	}

	/**
	 * Same as the previous overload, except that the caller supplies the status name instead of
	 * taking it from the task state.
	 */
	public WorkflowStatusDTO addTaskStatus(Task task, long taskId, String owner, String statusName, String statusMessage) {
		// First inactivate existing task statuses
		workflowDao.inactivateAllStatusesForInstance(task.getId());

		WorkflowStatusDTO status = new WorkflowStatusDTO();
		status.setStatusName(statusName);
		status.setStatusMessage(statusMessage);
		status.setProcessId(taskId);
		status.setCreationDate(Calendar.getInstance().getTime());
		status.setOwner(owner);

		return workflowDao.addProcessStatus(status);
	}

	/**
	 * For a subprocess task the inactivation is keyed by the root id. With root id P1 and id P1.3
	 * it goes to P1. A null, empty or equal root id falls back to the task's own id.
	 */
	public WorkflowStatusDTO addProcessStatus(Task task, long processId, String statusMessage, String statusName, String owner, Date taskDate) {
		// First inactivate existing task statuses
		if (task.getRootId() != null && task.getRootId().length() > 0 && !task.getRootId().equals(task.getId())) {
			// Make sure we inactivate all status's for root level
			workflowDao.inactivateAllStatusesForInstance(task.getRootId());
		} else {
			// Assume we are the root level
			workflowDao.inactivateAllStatusesForInstance(task.getId());
		}

		WorkflowStatusDTO status = new WorkflowStatusDTO();
		status.setStatusName(statusName);
		status.setStatusMessage(statusMessage);
		status.setProcessId(processId);
		if (taskDate != null) {
			status.setCreationDate(taskDate);
		} else {
			status.setCreationDate(Calendar.getInstance().getTime());
		}
		status.setOwner(owner);

		return workflowDao.addProcessStatus(status);
	}

	public void addObjectState(WorkflowObjectStateDTO objectState) {
		// The defined state comes back as a column map whose surrogate key is read below.
		Map<String, Object> definedObjectState = workflowDao.getDefinedObjectStateByName(objectState.getObjectState());
		InstanceMappingDTO instance = workflowDao.getInstanceForRootProcessId(objectState.getWorkflowInstanceId());
		ObjectStateMappingDTO objStateMap = new ObjectStateMappingDTO();
		objStateMap.setInstanceId(instance.getInstanceId());
		// The column key may come back in lower or upper case depending on the database
		Number workflowState = definedObjectState.get("workflow_defined_state_sk") != null ? (Number) definedObjectState.get("workflow_defined_state_sk") : (Number) definedObjectState.get("workflow_defined_state_sk".toUpperCase());
		// The key may be any Number subtype and is narrowed to long. If the column is absent in
		// both cases, workflowState is null and this line throws.
		objStateMap.setDefinedObjectStateId(workflowState.longValue());
		objStateMap.setStateActive(true);
		objStateMap.setStateOwner(objectState.getStateOwner());
		objStateMap.setStateDate(objectState.getStateDate());

		workflowDao.addObjectState(objStateMap);
	}

	public List<WorkflowObjectStateDTO> getObjectStatesByObjectId(String objectId, String versionId, String objectType) {
		return workflowDao.getObjectStatesByObjectId(objectId, versionId, objectType);
	}

}
