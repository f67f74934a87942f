/*
 * Stores and reads workflow templates, object types, instances, process tasks, statuses,
 * properties and object states by running named MyBatis statements through the session its
 * superclass supplies. Each method is a thin call. It builds a parameter (a DTO, an id or a small
 * map), runs one statement, and returns the row, the list or its own argument. Inserts read the
 * configured database id on every call and switch to a statement variant ending in _oracle when
 * that id is "Oracle".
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
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.impl.persistence.jdbc.AbstractSqlMapSASLogDAO;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowDao extends AbstractSqlMapSASLogDAO implements WorkflowDaoInterface {

	/**
	 * All statement names below are resolved in the DCMWORKFLOW namespace passed here.
	 */
	public WorkflowDao() {
		super(NAMESPACE_WORKFLOW); 
	}

	public void readStarted(String arg0, Date arg1) throws SASLogException {
	}
	
	public TemplateMappingDTO getTemplateById(long templateId) {
		
		// selectOne returns null when no row matches and throws when the statement yields more
		// than one row. The same holds for every single-row lookup in this class.
		TemplateMappingDTO template =
				getSqlSession().    
				selectOne(getNamespaceQualifiedOperation("getTemplateById"), templateId);    
	    
		return template;
	}

	public TemplateMappingDTO getTemplateByNameAndObjectType(String templateName, String objectType) {

		// The mapped statement reads its parameters by these map keys, so the key strings must
		// match the ones the mapper uses.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("templateName", templateName);
        paramMap.put("objectType", objectType);
        
		TemplateMappingDTO template =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("getTemplateByNameAndObjectType"), paramMap);
		
		return template;
	}
	
	public TemplateMappingDTO getTemplateForProcessId(String processId) {
		
		TemplateMappingDTO template =
				getSqlSession().    
				selectOne(getNamespaceQualifiedOperation("getTemplateByProcessId"), processId);    
	    
		return template;
	}
	
	public InstanceMappingDTO createInstance(InstanceMappingDTO instance) {
		
		// The configured database id picks the statement: "Oracle" runs the _oracle variant and
		// any other id runs the generic one. The id must not be null, or equals throws. The same
		// switch is repeated in each insert method here.
		String vendor = getSqlSession().getConfiguration().getDatabaseId();
		if (vendor.equals("Oracle")) {
			getSqlSession().insert(getNamespaceQualifiedOperation("createInstance_oracle"), instance);
		}
		else {
			getSqlSession().insert(getNamespaceQualifiedOperation("createInstance"), instance);
		}
		
		// Returns the same object it was given, not a row read back from the database.
		return instance;
	}
	
	public ProcessTaskMappingDTO createProcessTask(ProcessTaskMappingDTO processTask) {
		
		String vendor = getSqlSession().getConfiguration().getDatabaseId();
		if (vendor.equals("Oracle")) {
			getSqlSession().insert(getNamespaceQualifiedOperation("createProcessTask_oracle"), processTask);
		}
		else {
			getSqlSession().insert(getNamespaceQualifiedOperation("createProcessTask"), processTask);
		}
		
		return processTask;
	}
	
	/**
	 * Stores a property for a whole instance by reusing the task-property statements. The instance
	 * id goes in the taskId slot, and the instance's status owner becomes the creator.
	 */
	public InstanceMappingDTO createProcessProperty(InstanceMappingDTO processTask, 
														String propertyKey, 
														String propertyValue) {
		
		String vendor = getSqlSession().getConfiguration().getDatabaseId();

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("taskId", processTask.getInstanceId());
        paramMap.put("propertyKey", propertyKey);
        paramMap.put("propertyValue", propertyValue);
        // The creation time comes from the application clock at the moment of the call, not from
        // the database.
        paramMap.put("createdDate", Calendar.getInstance().getTime());
        paramMap.put("createdBy", processTask.getStatusOwner());
        // Properties written here are always marked active.
        paramMap.put("active", true);
				
		if (vendor.equals("Oracle")) {
			getSqlSession().insert(getNamespaceQualifiedOperation("createTaskProperty_oracle"), paramMap);
		}
		else {
			getSqlSession().insert(getNamespaceQualifiedOperation("createTaskProperty"), paramMap);				
		}
	
		return processTask;
	}

	/**
	 * Builds the same parameter map as createProcessProperty, but keyed by the task's own id.
	 */
	public ProcessTaskMappingDTO createTaskProperty(ProcessTaskMappingDTO processTask, 
													String propertyKey, 
													String propertyValue) {
		
		String vendor = getSqlSession().getConfiguration().getDatabaseId();

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("taskId", processTask.getTaskId());
        paramMap.put("propertyKey", propertyKey);
        paramMap.put("propertyValue", propertyValue);
        paramMap.put("createdDate", Calendar.getInstance().getTime());
        paramMap.put("createdBy", processTask.getStatusOwner());
        paramMap.put("active", true);
				
		if (vendor.equals("Oracle")) {
			getSqlSession().insert(getNamespaceQualifiedOperation("createTaskProperty_oracle"), paramMap);
		}
		else {
			getSqlSession().insert(getNamespaceQualifiedOperation("createTaskProperty"), paramMap);				
		}
	
		return processTask;
	}
	
	
	public InstanceMappingDTO getInstanceById(long instanceId) {
		
		InstanceMappingDTO instance =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("getInstanceById"), instanceId);
		
		return instance;
	}

	/**
	 * selectList returns an empty list, never null, when nothing matches. This holds for every
	 * list lookup in this class that runs a statement.
	 */
	public List<InstanceMappingDTO> getInstanceByObjectVersion(ObjectVersionMappingDTO objectVersionId) {
		
		List<InstanceMappingDTO> instances =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getInstanceForObjectVersionId"), objectVersionId);
		
		return instances;
	}

	/**
	 * Unlike getInstanceByObjectVersion, which may return several rows, this goes through
	 * selectOne, so more than one matching active instance makes it throw.
	 */
	public InstanceMappingDTO getActiveInstanceByObjectVersion(ObjectVersionMappingDTO objectVersionId) {
		InstanceMappingDTO instance =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("getActiveInstanceForObjectVersionId"), objectVersionId);
		
		return instance;
	}
	
	/**
	 * Runs the named statement through selectOne and returns the single row it yields, or null.
	 */
	public InstanceMappingDTO inactivateInstanceByObjectVersion(ObjectVersionMappingDTO objectVersionId) {
		InstanceMappingDTO instance =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("inactivateInstanceForObjectVersionId"), objectVersionId);
		
		return instance;
	}	
	
	public List<WorkflowObjectTypeDTO> getAllObjectTypes() {

		List<WorkflowObjectTypeDTO> objectTypes = 
				getSqlSession().    
				selectList(getNamespaceQualifiedOperation("getAllObjectTypes"));    
	    
		return objectTypes;
	}

	public WorkflowObjectTypeDTO getObjectTypeById(long objectTypeId) {

		WorkflowObjectTypeDTO objectType =
				getSqlSession().    
				selectOne(getNamespaceQualifiedOperation("getObjectTypeById"), objectTypeId);    
	    
		return objectType;
	}

	public WorkflowObjectTypeDTO getObjectTypeByName(String objectTypeName) {

		WorkflowObjectTypeDTO objectType =
				getSqlSession().    
				selectOne(getNamespaceQualifiedOperation("getObjectTypeByName"), objectTypeName);    
	    
		return objectType;
	}
	
	public WorkflowStatusDTO getStatusById(long statusId) {
		return null;
	}

	/**
	 * The list holds whatever rows the getActiveTemplates statement returns.
	 */
	public List<TemplateMappingDTO> getRegisteredTemplates() {
		
		List<TemplateMappingDTO> templateMappingList =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getActiveTemplates"));
		
		return templateMappingList;
	}

	public List<TemplateMappingDTO> getRegisteredTemplatesForObject(String className) {
		return null;
	}

	public List<TemplateMappingDTO> getRegisteredTemplatesForType(String objectType) {
		return null;
	}

	public List<TemplateMappingDTO> getRegisteredTemplatesForClassAndType(String className, String objectType) {
		return null;
	}

	public List<InstanceMappingDTO> getAllInstances() {
		
		List<InstanceMappingDTO> instanceMappingList =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getAllInstances"));
		
		return instanceMappingList;
	}

	public List<InstanceMappingDTO> getAllActiveInstances() {
		return null;
	}
	
	/**
	 * Finds the instance recorded for a root process id, or null if there is none.
	 */
	public InstanceMappingDTO getInstanceForRootProcessId(String rootProcessId) {
		
		InstanceMappingDTO instanceMappingDTO =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("getInstanceForRootProcessId"), rootProcessId);
		
		return instanceMappingDTO;
	}	

	public List<ProcessTaskMappingDTO> getAllActiveTasks() {

		List<ProcessTaskMappingDTO> taskMappingList =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getAllActiveTasks"));
		
		return taskMappingList;
	}

	public ProcessTaskMappingDTO getProcessTaskByWorkflowId(String workflowProcessId) {

		ProcessTaskMappingDTO taskMapping =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("getProcessTaskByWorkflowId"), workflowProcessId);
		
		return taskMapping;
	}

	/**
	 * The whole ObjectVersionMappingDTO is the parameter object, so the statement reads whichever
	 * of its properties it needs.
	 */
	public List<InstanceMappingDTO> getInstancesForObjectId(ObjectVersionMappingDTO objectVersion) {

		List<InstanceMappingDTO> instances =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getInstancesForObjectId"), objectVersion);
		
		return instances;
	}

	/**
	 * Returns the caller's status object after the insert, as createInstance does.
	 */
	public WorkflowStatusDTO addProcessStatus(WorkflowStatusDTO status) {

		String vendor = getSqlSession().getConfiguration().getDatabaseId();
		if (vendor.equals("Oracle")) {
		    getSqlSession().insert(getNamespaceQualifiedOperation("createStatus_oracle"), status);
		}
		else {			 
		    getSqlSession().insert(getNamespaceQualifiedOperation("createStatus"), status);
		}
		    
		return status;
	}

	/**
	 * Passes the whole task as the parameter and returns null when the statement finds no status
	 * row.
	 */
	public WorkflowStatusDTO findExistingStatusForTask(ProcessTaskMappingDTO task) {

		WorkflowStatusDTO status =
				getSqlSession().
				selectOne(getNamespaceQualifiedOperation("getStatusForTask"), task);
		
		return status;
	}

	public List<WorkflowStatusDTO> getStatusHistoryForTaskId(long taskId) {

		List<WorkflowStatusDTO> status =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getStatusHistoryForTaskId"), taskId);
		
		return status;	 
	}	

	/**
	 * Runs an update keyed by the instance id string and discards the count of affected rows.
	 */
	public void inactivateAllStatusesForInstance(String workflowInstanceId) {
		
		getSqlSession().update(getNamespaceQualifiedOperation("inactivateAllStatusesForInstanceId"), workflowInstanceId);
	}
	
	/**
	 * The update count is not returned, so callers cannot tell whether any mapping row matched.
	 */
	public void updateWorkflowTemplateMapping(TemplateObjectMapDTO mapping) {
		
		getSqlSession().update(getNamespaceQualifiedOperation("updateTemplateMapping"), mapping);

	}

	public void createWorkflowTemplateMapping(TemplateObjectMapDTO mapping) {
		
		String vendor = getSqlSession().getConfiguration().getDatabaseId();
		if (vendor.equals("Oracle")) {			
			getSqlSession().insert(getNamespaceQualifiedOperation("createTemplateMapping_oracle"), mapping);
		}
		else {
			getSqlSession().insert(getNamespaceQualifiedOperation("createTemplateMapping"), mapping);
		}

	}
	
	public void addObjectState(ObjectStateMappingDTO objectState) {

		String vendor = getSqlSession().getConfiguration().getDatabaseId();
		if (vendor.equals("Oracle")) {			
			getSqlSession().insert(getNamespaceQualifiedOperation("createObjectState_oracle"), objectState);
		}
		else {
			getSqlSession().insert(getNamespaceQualifiedOperation("createObjectState"), objectState);
		}
	}

	/**
	 * selectOne returns the matching row as a HashMap, which is handed back as a plain Map. The
	 * result is null when no defined state has that name.
	 */
	public Map<String, Object> getDefinedObjectStateByName(String definedStateName) {
		
		HashMap<String, Object> definedState =
				getSqlSession().    
				selectOne(getNamespaceQualifiedOperation("getDefinedStateByName"), definedStateName);    
	    
		return definedState;
	}

	public List<WorkflowObjectStateDTO> getObjectStatesByObjectId(String objectId, String objectVersionId,
			String objectType) {

		// The map key versionId carries the objectVersionId argument.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("objectId", objectId);
        paramMap.put("versionId", objectVersionId);
        paramMap.put("objectType", objectType);
        
		List<WorkflowObjectStateDTO> objectStateList =
				getSqlSession().
				selectList(getNamespaceQualifiedOperation("getObjectStatesByObjectId"), paramMap);
		
		return objectStateList;
	}

}
