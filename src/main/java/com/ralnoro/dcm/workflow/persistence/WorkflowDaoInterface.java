/*
 * Declares the persistence operations the workflow module needs for templates, object types,
 * instances, process tasks, statuses, properties and object states. WorkflowDao implements each
 * one by running a named MyBatis statement, or one of two when an Oracle-specific variant exists.
 * In WorkflowDao, the create methods that return a DTO return the same object they were given, and
 * single-row lookups return null when nothing matches.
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

import java.util.List;
import java.util.Map;

public interface WorkflowDaoInterface {

	/**
	 * WorkflowDao passes this namespace to its superclass constructor and looks up its statement
	 * names under it through getNamespaceQualifiedOperation.
	 */
	public static final String NAMESPACE_WORKFLOW = "DCMWORKFLOW";
	
	public InstanceMappingDTO createInstance(InstanceMappingDTO instance);
	
	public ProcessTaskMappingDTO createProcessTask(ProcessTaskMappingDTO processTask);
	
	/**
	 * Adds one active key and value property to a task, recording the task's status owner and the
	 * current time, and returns the task passed in.
	 */
	public ProcessTaskMappingDTO createTaskProperty(ProcessTaskMappingDTO processTask, String propertyKey, String propertyValue);
	
	public TemplateMappingDTO getTemplateById(long templateId);
	
	/**
	 * Both the template name and the object type must match for a template to be found.
	 */
	public TemplateMappingDTO getTemplateByNameAndObjectType(String templateName, String objectType);
	
	public TemplateMappingDTO getTemplateForProcessId(String processId);
	
	public void createWorkflowTemplateMapping(TemplateObjectMapDTO mapping);

	public void updateWorkflowTemplateMapping(TemplateObjectMapDTO mapping);
	
	public List<WorkflowObjectTypeDTO> getAllObjectTypes();

	public WorkflowObjectTypeDTO getObjectTypeById(long objectTypeId);

	public WorkflowObjectTypeDTO getObjectTypeByName(String objectTypeName);

	public WorkflowStatusDTO getStatusById(long statusId);

	public List<TemplateMappingDTO> getRegisteredTemplates();
	
	public List<TemplateMappingDTO> getRegisteredTemplatesForObject(String className);

	public List<TemplateMappingDTO> getRegisteredTemplatesForType(String objectType);

	public List<TemplateMappingDTO> getRegisteredTemplatesForClassAndType(String className, String objectType);

	public List<InstanceMappingDTO> getAllInstances();
	
	public List<InstanceMappingDTO> getAllActiveInstances();
	
	public List<InstanceMappingDTO> getInstancesForObjectId(ObjectVersionMappingDTO objectId);
	
	public InstanceMappingDTO getInstanceById(long instanceId);
	
	public InstanceMappingDTO getInstanceForRootProcessId(String rootProcessId);
	
	public List<InstanceMappingDTO> getInstanceByObjectVersion(ObjectVersionMappingDTO objectVersionId);

	public List<ProcessTaskMappingDTO> getAllActiveTasks();
	
	public ProcessTaskMappingDTO getProcessTaskByWorkflowId(String workflowProcessId);
	
	public WorkflowStatusDTO addProcessStatus(WorkflowStatusDTO status);
	
	public void inactivateAllStatusesForInstance(String workflowInstanceId);

	public WorkflowStatusDTO findExistingStatusForTask(ProcessTaskMappingDTO task);

	public List<WorkflowStatusDTO> getStatusHistoryForTaskId(long taskId);

	public void addObjectState(ObjectStateMappingDTO objectState);

	/**
	 * Returns the defined state as a map of the row's values rather than as a DTO.
	 */
	public Map<String, Object> getDefinedObjectStateByName(String definedStateName);

	public List<WorkflowObjectStateDTO> getObjectStatesByObjectId(String objectId, String objectVersionId,
			String objectType);

	/**
	 * Returns at most one instance. If the statement finds more than one, the underlying selectOne
	 * throws.
	 */
	public InstanceMappingDTO getActiveInstanceByObjectVersion(ObjectVersionMappingDTO objectVersionId);

	public InstanceMappingDTO inactivateInstanceByObjectVersion(ObjectVersionMappingDTO objectVersionId);

	/**
	 * Takes an instance despite the parameter name, and stores the property under the instance id
	 * in WorkflowDao.
	 */
	public InstanceMappingDTO createProcessProperty(InstanceMappingDTO processTask, String propertyKey, String propertyValue);

}
