/*
 * Exposes the document-workflow operations (claiming, releasing, completing, nominating, aborting,
 * creating instances, template mapping, work lists and operand edits) by combining the workflow
 * framework's task, definition and query services with a persistence service that keeps instances,
 * steps, statuses and object states in its own tables. A typical call fetches a Task by id from
 * workflowTaskService, acts on it in the framework, then writes status rows through
 * workflowPersistenceService and stamps the "Modified By" and "Date Modified" operands through
 * addModifiedActivityOperand. fillInProcessDTO is the shared converter that turns framework tasks
 * into ProcessDTOs with operands, participants and transitions. Collaborators arrive through
 * setters, and setCommonWorkflowFacade also hands this facade back to its helper. Operands are
 * data objects addressed by path: "/label" on a root task and "/taskLabel/label" on a subtask.
 */
package com.ralnoro.dcm.workflow.impl;

import com.ralnoro.dcm.workflow.client.WorkflowFacadeInterface;
import com.ralnoro.dcm.workflow.dto.AceDTO;
import com.ralnoro.dcm.workflow.dto.InstanceDescriptorDTO;
import com.ralnoro.dcm.workflow.dto.InstanceInformationDTO;
import com.ralnoro.dcm.workflow.dto.ObjectInformationDTO;
import com.ralnoro.dcm.workflow.dto.OperandDTO;
import com.ralnoro.dcm.workflow.dto.ProcessDTO;
import com.ralnoro.dcm.workflow.dto.StatusDTO;
import com.ralnoro.dcm.workflow.dto.TemplateDTO;
import com.ralnoro.dcm.workflow.dto.TemplateObjectMapDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowObjectStateDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowObjectTypeDTO;
import com.ralnoro.dcm.workflow.dto.WorkflowStatusDTO;
import com.ralnoro.dcm.workflow.persistence.WorkflowPersistenceService;
import com.ralnoro.dcm.workflow.persistence.dto.InstanceMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ObjectVersionMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.ProcessTaskMappingDTO;
import com.ralnoro.dcm.workflow.persistence.dto.TemplateMappingDTO;
import com.ralnoro.dcm.workflow.util.ResourceBundleHandler;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.comments.client.CommentServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.content.streaming.client.StreamService;
import com.ralnoro.text.Message;
import com.ralnoro.workflow.framework.client.DataFormatException;
import com.ralnoro.workflow.framework.client.DataObject;
import com.ralnoro.workflow.framework.client.Participant;
import com.ralnoro.workflow.framework.client.ParticipantFilter;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.QueryArguments;
import com.ralnoro.workflow.framework.client.QueryOptions;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.TaskInfo;
import com.ralnoro.workflow.framework.client.Transition;
import com.ralnoro.workflow.framework.client.WorkListQueryOptions;
import com.ralnoro.workflow.framework.client.WorkflowCommon;
import com.ralnoro.workflow.framework.client.WorkflowDefinitionService;
import com.ralnoro.workflow.framework.client.WorkflowServiceException;
import com.ralnoro.workflow.framework.client.WorkflowTaskQueryService;
import com.ralnoro.workflow.framework.client.WorkflowTaskService;
import com.ralnoro.workflow.framework.client.impl.TaskDataObject;
import com.ralnoro.workflow.template.client.WorkflowTemplateService;
import com.ralnoro.workflow.util.UniqueId;

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;

public class WorkflowFacade implements Remote ,WorkflowFacadeInterface{
	private static final String CLASSNAME = WorkflowFacade.class.getName();
	/**
	 * Built from the class's package, so the bundle name is
	 * "com.ralnoro.dcm.workflow.impl.Resources"; txt() reads formatted log texts from it.
	 */
	private static final String RESOURCEBUNDLENAME =
		CLASSNAME.substring(0, CLASSNAME.lastIndexOf('.')) + ".Resources";
	private static Logger logger = Logger.getLogger(CLASSNAME);
	/**
	 * Instance field used only by getLongDate to parse "date time" strings in US locale; one
	 * formatter is shared by every call made on this facade.
	 */
	private SimpleDateFormat custDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Tag attached to every definition, instance and work-list query below, so results are
	 * restricted to flows carrying this tag.
	 */
	private static final String MM_TAG= "mmapi";
	private static final String OPERAND_COMMENT_ID = "_wf_comment_id";
	/**
	 * Labels of framework data objects (operands); the transition and completion methods write
	 * them onto the task being acted on.
	 */
	private static final String OPERAND_STEP_EXITPATHSELECTED = "StatusSelected";
	private static final String OPERAND_MODIFIEDBY = "Modified By";
	private static final String OPERAND_MODIFIEDDATE = "Date Modified";
	private static final String OPERAND_COMPLETEDBY = "Completed By";
	private static final String OPERAND_COMPLETEDDATE = "Date Completed";
	private static final String OPERAND_COMMENT_OBJECT_ID = "_comment_object_id";
	private static final String OPERAND_PROCESS_TITLE = "Process Title";
	private static final String OPERAND_PROCESS_TYPE = "Process Type";
	private static final String OPERAND_PROCESS_INVOKER = "Process Invoker";
	/**
	 * Attribute written by addOperand: "true" for read-only operands and "false" otherwise;
	 * fillInOperandDTO marks an operand not editable when this attribute parses as true.
	 */
	private static final String OPERAND_EDITABLE = "readonly";
	private static final String OPERAND_INSTANCE_DESCRIPTION = "_process_description";
	//Operand types
	private static final String OPERAND_DATE = "Date";
	private static final String OPERAND_NUMBER = "Number";
    public static final String MILESTONES_TAG = "MILESTONES";
    public static final String ATTRIBUTE_INSTANCELABEL = "instanceLabel";
    public static final String TASK_TAG = "TASK";
    public static final String ID_TAG = "TASKID";
    public static final String NAME_TAG="NAME";
    public static final String STARTDATE_TAG="STARTDATE";
    public static final String ENDDATE_TAG="ENDDATE";
	public static final String UPDATEDBY_TAG="UPDATEDBY";
	public static final String STATE_TAG="STATE";
	/**
	 * Root-level operand holding the application instance id; fillInProcessDTO reads it from the
	 * root task as "/_process_UUID", and migrateProcess resets it.
	 */
	public static final String OPERAND_INSTANCE_UUID = "_process_UUID";
	public static final String OPERANDTXT_MILESTONE_TYPE = "Milestone";
	/**
	 * Operands written on the root task by createInstance and migrateProcess; the version UUID one
	 * is also re-read from the root by getOperands.
	 */
	public static final String OPERAND_VERSION_NAME = "DCM_ObjectVersionName";
	public static final String OPERAND_OBJECT_NAME = "DCM_ObjectName";
	public static final String OPERAND_VERSION_UUID = "DCM_ObjectVersionUUID";
	public static final String OPERAND_OBJECT_UUID = "DCM_ObjectUUID";	
	public static final String OPERAND_OBJECT_TYPE = "DCM_ObjectType";		
	public static final String OPERAND_PRINCIPAL_ID = "DCM_PrincipalInstanceId";	
	private static final String WORKFLOWROLE_ACTUALOWNER = "ActualOwner";		
	private static final String WORKFLOWROLE_POTENTIALOWNER = "PotentialOwner";			
	private static final String WORKFLOWROLE_BUSINESSADMINISTRATOR = "BusinessAdministrator";			
	private static final String DEFINITION="Definition";
	private static final String INSTANCE="Instance";
	private static final String ACTIVITY="Activity";	
	private static final String TASK_ACTIVITY="task_activity";	
	private static final String MILESTONE="Milestone";	
	private static final int MAXWORKFLOWTASKQUERY = 100;
	private static final int MAXWORKFLOWSETCAPACITY = 100;

	/**
	 * Display states for milestones: fillInProcessDTO reports a STARTED milestone as In_Progress
	 * when it is locked and as STARTED otherwise; other states keep the framework's own name.
	 */
	public enum MilestoneState
	{
		UNSTARTED, STARTED, In_Progress, FINISHED, TERMINATED
	}	
	
	private CommentServiceInterface commentService;
	private WorkflowTaskService workflowTaskService;
	private WorkflowDefinitionService workflowDefinitionService;
	private WorkflowTaskQueryService workflowTaskQueryService;
	private WorkflowTemplateService workflowTemplateService;
	private StreamService streamService;
	private DCMWorkflowServiceImpl commonWorkflowFacade;
	private List<String> capabilities = new ArrayList<String>();
	
	public static final Map<String,Object> sessionMap = new HashMap<String,Object>();
	
	public UserSessionFactory userSessionFactory;
	public WorkflowPersistenceService workflowPersistenceService;
	private UrlGeneratorInterface urlGenerator;
	
	public void setUrlGenerator(UrlGeneratorInterface value) {
		this.urlGenerator = value;
	}	
	
	public void setWorkflowTaskService( WorkflowTaskService value )
	{
		this.workflowTaskService = value;
	}
	
	public void setWorkflowDefinitionService( WorkflowDefinitionService value )
	{
		this.workflowDefinitionService = value;
	}
	
	public void setWorkflowTaskQueryService( WorkflowTaskQueryService value )
	{
		this.workflowTaskQueryService = value;
	}
	
	public void setCommentService( CommentServiceInterface csi ) {
		this.commentService = csi;
	}
	
	public void setUserSessionFactory( UserSessionFactory value ) {
		this.userSessionFactory = value;
	}
	
	public UserSessionFactory getUserSessionFactory() {
		return( this.userSessionFactory );
	}
	
	public WorkflowPersistenceService getWorkflowPersistenceService() {
		return( this.workflowPersistenceService );
	}
	
	public void setWorkflowPersistenceService( WorkflowPersistenceService value ) {
		this.workflowPersistenceService = value;
	}
	
	public WorkflowTemplateService getWorkflowTemplateService() {
		return workflowTemplateService;
	}

	public void setWorkflowTemplateService(
			WorkflowTemplateService workflowTemplateService) {
		this.workflowTemplateService = workflowTemplateService;
	}

	public StreamService getStreamService() {
		return streamService;
	}

	public void setStreamService(StreamService streamService) {
		this.streamService = streamService;
	}
	
	public DCMWorkflowServiceImpl getCommonWorkflowFacade() {
		return commonWorkflowFacade;
	}

	/**
	 * Besides storing the helper, registers this facade with it, so the value must be non-null or
	 * a NullPointerException is thrown here.
	 */
	public void setCommonWorkflowFacade(DCMWorkflowServiceImpl value) {
		this.commonWorkflowFacade = value;
		this.commonWorkflowFacade.setWorkflowFacade(this);
	}    

	/**
	 * Claims each id in turn and returns three arrays under "success", "failed" and
	 * "failedReason". Only unlocked tasks are claimed; a locked one is skipped and listed nowhere.
	 * Each claim is followed by an IN_PROCESS process status, a CLAIMED task status and a
	 * modified-operand stamp. A WorkflowServiceException puts the stored task name (or the raw id
	 * when no mapping was read yet) in "failed" and its message in "failedReason", so both arrays
	 * line up index by index.
	 */
	public Map<String, String[]> claim(String[] processIds) throws RemoteException {
		List<String> success = new ArrayList<String>();
		List<String> failed = new ArrayList<String>();
		List<String> failedReason = new ArrayList<String>();
		List<String> messages = new ArrayList<String>();
		String instanceId = "";
		ProcessTaskMappingDTO taskMapping = null;
		for (int i = 0; i < processIds.length; i++) {
			// Cleared per id so a failure is never reported under the previous id's task name.
			taskMapping = null;
			try {
				Task workflowTask = this.workflowTaskService.getDetails(processIds[i]);
				if( instanceId.length() == 0 ) {
					instanceId = workflowTask.getRootId();
				}
				// Looked up before claiming so that a later workflow failure can report the stored
				// step name instead of the id.
				taskMapping = this.workflowPersistenceService.getWorkflowDao().getProcessTaskByWorkflowId(workflowTask.getId());
				if( !workflowTask.isLocked() ) {
					this.workflowTaskService.claim(processIds[i]);
					success.add(processIds[i]);
					messages.add("Claimed task: " + workflowTask.getLabel());
					this.workflowPersistenceService.addProcessStatus( 
							workflowTask, 
							taskMapping.getInstanceId(),
							MessageFormat.format(RB.getStringResource("task.claimed.process.status.fmt.txt"), workflowTask.getLabel()), 
							"IN_PROCESS", 
							this.getUserContextInfo().getName(),
							null );
					this.workflowPersistenceService.addTaskStatus(
							workflowTask,
							taskMapping.getTaskId(),
							this.getUserContextInfo().getName(),
							"CLAIMED",
							RB.getStringResource("task.claimed.task.status.txt") );
					addModifiedActivityOperand(workflowTask);
				}
			} catch (WorkflowServiceException e) {
				logger.error("Claim failed.", e);
				if( taskMapping != null ) {
					failed.add( taskMapping.getTaskName() );
				} else {
					failed.add(processIds[i]);
				}
				failedReason.add(e.getLocalizedMessage());
			} catch (Exception e) {
				logger.error(e);
			}
		}

		Map<String, String[]> result = new HashMap<String, String[]>();

		String[] successArray = new String[success.size()];
		success.toArray(successArray);

		String[] failedArray = new String[failed.size()];
		failed.toArray(failedArray);
		
		String[] failedReasonArray = new String[failedReason.size()];
		failedReason.toArray(failedReasonArray);
		
		result.put("success", successArray);
		result.put("failed", failedArray);
		result.put("failedReason", failedReasonArray);

		return result;
	}

	/**
	 * Mirror of claim for locked tasks: only locked tasks are released, and each release records
	 * an IN_PROCESS process status and a RELEASED task status. Unlike claim, "success" holds task
	 * labels, not ids, and there is no "failedReason" key.
	 */
	public Map<String, String[]> release(String[] processIds) {
		List<String> success = new ArrayList<String>();
		List<String> failed = new ArrayList<String>();

		for (int i = 0; i < processIds.length; i++) {
			try {
				Task workflowTask = this.workflowTaskService
						.getDetails(processIds[i]);
				
				ProcessTaskMappingDTO taskMapping = this.workflowPersistenceService.getWorkflowDao().getProcessTaskByWorkflowId(workflowTask.getId());
				
				if (workflowTask.isLocked()) {
					this.workflowTaskService.release(processIds[i]);
					success.add(workflowTask.getLabel());
					addModifiedActivityOperand(workflowTask);
					String statusMsg = MessageFormat.format(
									RB.getStringResource("task.released.process.status.fmt.txt"), workflowTask.getLabel() );
					this.workflowPersistenceService.addProcessStatus( 
							workflowTask, 
							taskMapping.getInstanceId(),
							statusMsg,
							"IN_PROCESS", 
							this.getUserContextInfo().getName(),
							null );
					this.workflowPersistenceService.addTaskStatus(
							workflowTask,
							taskMapping.getTaskId(),
							this.getUserContextInfo().getName(),
							"RELEASED",
							RB.getStringResource("task.released.task.status.txt") );
				}
			} catch (WorkflowServiceException e) {
				logger.error("Claim failed.", e);
				// Id and message are joined with no separator, e.g. id "t1" and message "boom"
				// give "t1Exception: boom".
				failed.add(processIds[i] + "Exception: " + e.getMessage());
			} catch (Exception e) {
				logger.error(e);
			}
		}

		Map<String, String[]> result = new HashMap<String, String[]>();

		String[] successArray = new String[success.size()];
		success.toArray(successArray);

		String[] failedArray = new String[failed.size()];
		failed.toArray(failedArray);

		result.put("success", successArray);
		result.put("failed", failedArray);

		return result;
	}

	/**
	 * Starts a framework workflow from a stored template and registers it. The template is looked
	 * up by numeric id first, so a non-numeric templateId throws NumberFormatException before
	 * anything starts. A missing objectType or objectId throws RemoteException, and no workflow is
	 * started in that case. After the start, identifying operands are written read-only on the new
	 * root task, and populateInstanceData persists the mapping and returns the instance DTO.
	 */
	public ProcessDTO createInstance(String templateId, 
									 String label, 
									 String appInstanceId, 
									 String objectType, 
									 String objectId, 
									 String versionId,
									 String description ) throws Exception {

		String instanceId = "";

		this.isEDMOnly();
		TemplateMappingDTO template = this.workflowPersistenceService.getTemplate( Long.parseLong(templateId) );
		String definitionName = template.getTemplateName();
		String definitionId = template.getWorkflowTemplateId();

		// A new instance must have both an object type and an object id.
		if( objectType == null || objectType.length() == 0 ) {
			// no object type supplied 
			throw new RemoteException( "A new instance requires an objectType." );
		} else if( objectId == null || objectId.length() == 0 ) {
			// no object id supplied 
			throw new RemoteException( "A new instance requires an objectId." );
		}

		// startWorkflow returns the id of the new root task; every operand below is attached to
		// that id.
		instanceId = this.workflowDefinitionService.startWorkflow(definitionName, null, label);
	
		if( appInstanceId == null || appInstanceId.length() == 0 ) {
			// When an instance id is not supplied by the app, build one as
			// 'ObjectType_ObjectUUID' or 'ObjectType_ObjectUUID_VersionUUID'
			
			if( versionId != null && versionId.length() != 0 ) {
				// Example: objectType "DOC", objectId "42" and versionId "v7" give "DOC_42_v7";
				// without a version they give "DOC_42".
				appInstanceId = objectType + "_" + objectId + "_" + versionId;
			} else {
				appInstanceId = objectType + "_" + objectId; 
			}
		}
		
		if( versionId != null && versionId.length() > 0 ) {
			// The version operand is written only when a version id was supplied, so instances of
			// unversioned objects have no "/DCM_ObjectVersionUUID".
			addOperand(DataObject.ObjectType.TEXT, instanceId, OPERAND_VERSION_UUID, versionId, true);
		}

		UserContextInterface user = getUserContextInfo();
		addOperand(DataObject.ObjectType.TEXT, instanceId, OPERAND_INSTANCE_UUID, appInstanceId, true);
        // The principal id operand stores the instance id itself.
        addOperand(DataObject.ObjectType.TEXT, instanceId, OPERAND_PRINCIPAL_ID, instanceId, true );		
		addOperand(DataObject.ObjectType.TEXT, instanceId, OPERAND_OBJECT_UUID, objectId, true );
		addOperand(DataObject.ObjectType.TEXT, instanceId, OPERAND_OBJECT_TYPE, objectType, true );
		addOperand(DataObject.ObjectType.TEXT, instanceId, OPERAND_PROCESS_INVOKER, user.getResolvedUserId(), true );

		// The object id is passed as the comments id, so comments for a new instance are keyed by
		// its object.
		return populateInstanceData( instanceId, appInstanceId, definitionId, objectType, objectId, versionId, objectId, description );
	}
	
	
	
	/**
	 * Builds an InstanceMappingDTO for a framework instance, with one step per subtask (subprocess
	 * children included), persists it, and records the IN_PROCESS start status dated at the task's
	 * start. createInstance and migrateProcess both call it, so both store instances the same way.
	 * Steps carry "Approval" or "Unapproval" properties taken from their transitions.
	 */
	private ProcessDTO populateInstanceData( String instanceId, String appInstanceId, String definitionId, String objectType, String objectId, String versionId, String commentId, String description ) 
									throws WorkflowServiceException, Exception, ServiceException, RemoteException{
		Task task = this.workflowTaskService
			.getDetails(instanceId);
		ProcessDefinitionInfo definition = this.workflowDefinitionService.getWorkflowDefinitionbyTaskId(task.getRootId() );
		UserContextInterface user = getUserContextInfo();

		// Set information on this workflow instance into the database.
		InstanceMappingDTO mapping = new InstanceMappingDTO();
		mapping.setInstanceName(task.getLabel() );
		mapping.setObjectType(objectType);
		mapping.setObjectId(objectId);
		mapping.setVersionId(versionId);
		mapping.setWorkflowTemplateId(definitionId);
		mapping.setTemplateName(definition.getLabel());
		mapping.setStatus("Created");
		mapping.setStatusOwner(user.getName());
		mapping.setStatusDate( task.getStartDate() );
		mapping.setCommentsId(commentId);
		mapping.setAppInstanceId(appInstanceId);
		mapping.setWorkflowInstanceId(instanceId);
		mapping.setDescription(description);
		mapping.setTasks( new ArrayList<ProcessTaskMappingDTO>() );
		
		Map<String, TaskInfo> subtasks = task.getSubtasks();
		ArrayList<TaskInfo> subtaskList = new ArrayList<TaskInfo>();
		subtaskList.addAll( subtasks.values() );
		// The size is re-read on every pass because subprocess children are appended to the list
		// while it is walked, e.g. [A, B] where A is a subprocess of A1 and A2 becomes [A, B, A1,
		// A2], and nested subprocesses are flattened the same way.
		for( int i = 0 ; i < subtaskList.size(); i++ ) {
			TaskInfo subTask = subtaskList.get(i);
			ProcessTaskMappingDTO step = new ProcessTaskMappingDTO();
			step.setTaskName( subTask.getLabel() );
			step.setWorkflowTaskId( subTask.getId() );
			// A step's initial status is the framework state name, and its owner is the calling
			// user rather than a task participant.
			step.setStatus( subTask.getState().name() );
			step.setStatusDate( subTask.getStartDate() );
			step.setStatusOwner( user.getName() );
			
			// if this is a subprocess add its steps to the list
			String taskType = subTask.getAttribute("Type");
			if( taskType != null && taskType.equals("subprocess") ) {
				Task subProcess = this.workflowTaskService.getDetails( subTask.getId() );
				subtaskList.addAll( subProcess.getSubtasks().values() );
			}
			
			// Get the exit paths so we can add approval information to the step
			HashMap<String,String> stepProperties = new HashMap<String,String>();
			// Full details are fetched because TaskInfo from the subtask map carries no
			// transitions.
			Task taskDetails = this.workflowTaskService.getDetails(subTask.getId() );
			// The first transition whose Approval attribute is "true" or "false"
			// (case-insensitive) decides the flag and ends the scan; transitions without the
			// attribute, or with any other value, are passed over.
			for( Transition transition : taskDetails.getTransitions().values() ) {
				if( transition.getAttribute("Approval") == null) {
					continue;
				} else if( transition.getAttribute("Approval").toUpperCase().equals("TRUE") ) {
					stepProperties.put("Approval", "true");
					break;
				} else if ( transition.getAttribute("Approval").toUpperCase().equals("FALSE") ) {
					stepProperties.put("Unapproval", "true");
					break;
				}
			}
			step.setProperties(stepProperties);
			mapping.getTasks().add(step);
		}


		// The start status is keyed by mapping.getInstanceId(), which this method never sets, so
		// that id has to be available after createWorkflowInstance; keep this call first.
		this.workflowPersistenceService.createWorkflowInstance(mapping);
		this.workflowPersistenceService.addProcessStatus(
				task,
				mapping.getInstanceId(),
				RB.getStringResource("process.started.process.status.txt"),
				"IN_PROCESS",
				user.getName(), 
				task.getStartDate() );
		
		// The root task serves as its own root, so fillInProcessDTO can read root operands without
		// another fetch.
		return fillInProcessDTO(task, task, INSTANCE);		
	}
	
	private boolean hasCapability(String capability) {
		Iterator<String> iter = this.capabilities.iterator();
		// TODO return false or true
		while( iter.hasNext() ) {
			String capb = iter.next();
			if( capb.equalsIgnoreCase( capability ) ) {
				return( true );
			}
		}
		return( true );
	}
	
	/**
	 * Stops the task and stamps its modified operands. Returns "success"; on a workflow error it
	 * returns "unlock" when the task had been fetched and is unlocked, and the error message
	 * otherwise; any other exception returns its localized message.
	 */
	@Deprecated
	public String endProcess(String processId) {
		Task workflowTask = null;
		try {
			workflowTask = this.workflowTaskService.getDetails(processId);
			workflowTask.getDataObjects();

			this.workflowTaskService.stop(processId);
			String instanceId = workflowTask.getRootId();

			this.workflowTaskService.getDetails(instanceId);

			addModifiedActivityOperand(workflowTask);
			return "success";
		} catch (WorkflowServiceException e) {
			logger.error("Finishing process failed", e);
			if (workflowTask != null && !workflowTask.isLocked()) {
				return "unlock";
			} else {
				return e.getMessage();
			}
		} catch (Exception e) {
			logger.error("general error.", e);
			return e.getLocalizedMessage();
		}
	}

	@Deprecated
	public String endProcessThroughExitPath(String processId, String transitionPath) {
		Task task = null;
		try {
			task = this.workflowTaskService.getDetails(processId);
			String instanceId = task.getRootId();
			this.workflowTaskService.getDetails(instanceId);
			task.getDataObjects();
			Transition transition = task
					.getTransition(transitionPath);
			this.workflowTaskService.perform(processId, null, transitionPath);

			addOperand(DataObject.ObjectType.TEXT, processId,
					OPERAND_STEP_EXITPATHSELECTED, transition.getLabel(), true);
			addOperand(DataObject.ObjectType.NUMBER, processId,
					OPERAND_COMPLETEDDATE, (new Date()).getTime(), true);
			addModifiedActivityOperand(task);
			return "success";
		} catch (WorkflowServiceException e) {
			logger.error("Finishing process failed.", e);
			if (task != null && !task.isLocked()) {
				return "unlock";
			} else {
				return e.getLocalizedMessage();
			}
		} catch (Exception e) {
			logger.error("general error.", e);
			return e.getLocalizedMessage();
		}
	
	}
	
	/**
	 * Completes a step by transition, claiming it first when it is unlocked, and records the
	 * results. It writes the exit label and completion time, an IN_PROCESS status, an APPROVED
	 * object state when the transition has Approval "true", and task statuses for every step that
	 * has left UNSTARTED. When the root is then FINISHED it records COMPLETED, and for APPROVAL
	 * templates with no approval tasks it also approves the object. Returns "success" or an
	 * exception's localized message.
	 */
	public String claimAndEndProcessThroughExitPath(
			String processId, String transitionPath) {
		Task task = null;
		try {
			task = this.workflowTaskService.getDetails(processId);
			String instanceId = task.getRootId();
			task.getDataObjects();
			if (!task.isLocked()) {
				String[] ids = { processId };
				Map<String, String[]> claimResult = this.claim(ids);
				// claim always puts a "failed" key, so this check always passes; the claim failure
				// is detected by a non-empty "failedReason". Example: reasons ["a", "b"] give the
				// message "a\r\rb", which the catch below returns.
				if( claimResult.containsKey("failed") ) {
					String[] messages = claimResult.get("failedReason");
					if (messages != null && messages.length > 0) {
						String message = "";
						for (int i = 0; i < messages.length; i++) {
							if (message.length() > 0) {
								message = message + "\r\r";
							}
							message = message + messages[i];
						}
						throw new WorkflowServiceException(message);
					}
				}
			}

			Transition transition = task
					.getTransition(transitionPath);
			this.workflowTaskService.perform(processId, null, transitionPath);

			addOperand(DataObject.ObjectType.TEXT, processId,
					OPERAND_STEP_EXITPATHSELECTED, transition.getLabel(), true);
			addOperand(DataObject.ObjectType.NUMBER, processId,
					OPERAND_COMPLETEDDATE, (new Date()).getTime(), true);
			addModifiedActivityOperand(task);
			// A missing stored step makes the next status write throw; the exception is caught
			// below and its message returned, with the transition already performed.
			ProcessTaskMappingDTO taskMapping = 
				this.workflowPersistenceService.getWorkflowDao().getProcessTaskByWorkflowId(task.getId());
			String statusMsg = MessageFormat.format(
							RB.getStringResource("task.transitioned.process.status.fmt.txt"), 
							transition.getLabel(),
							task.getLabel());
			this.workflowPersistenceService.addProcessStatus(
					task, taskMapping.getInstanceId(), statusMsg, "IN_PROCESS", 
					this.getUserContextInfo().getName(), null );
			
			// if this is an approval then the object is approved.
			if( transition.getAttribute("Approval") != null && transition.getAttribute("Approval").toUpperCase().equals("TRUE") ) {
				WorkflowObjectStateDTO objectState = new WorkflowObjectStateDTO();
				objectState.setWorkflowInstanceId( instanceId );
				objectState.setObjectState( "APPROVED" );
				objectState.setStateOwner( this.getUserContextInfo().getName() );
				objectState.setStateDate( Calendar.getInstance().getTime() );
				this.workflowPersistenceService.addObjectState(objectState);					
				this.workflowPersistenceService.addProcessStatus(
						task, taskMapping.getInstanceId(), RB.getStringResource("object.approved.process.status.txt"), "IN_PROCESS", 
						this.getUserContextInfo().getName(), null );
			}
			
			// The root is fetched again after perform so the subtask states include the
			// transition's effects.
			Task rootTask = this.workflowTaskService.getDetails( instanceId );
			Map<String, TaskInfo> subtasks = rootTask.getSubtasks();
			for( TaskInfo subTask : subtasks.values() ) {
				// only record steps that have left the UNSTARTED state
				if( !subTask.getState().name().equals( TaskInfo.TaskState.UNSTARTED.name()) ) {
					ProcessTaskMappingDTO step = 
						this.workflowPersistenceService.getWorkflowDao().getProcessTaskByWorkflowId(subTask.getId() );
					step.setTaskName( subTask.getLabel() );
					step.setWorkflowTaskId( subTask.getId() );
					step.setStatus( subTask.getState().name() );
					// when a milestone starts we track the start date
					// otherwise we track the end date
					if( subTask.getState().name().equals( TaskInfo.TaskState.STARTED.name() ) ) {
						step.setStatusDate( subTask.getStartDate() );
					} else {
						step.setStatusDate( subTask.getEndDate() );
					}
					step.setStatusOwner( this.getUserContextInfo().getName() );
					this.workflowPersistenceService.addTaskStatus(step, RB.getStringResource("task.transitioned.task.status.txt") );
				}
			}

			if( rootTask.getState() == TaskInfo.TaskState.FINISHED ) {
				this.workflowPersistenceService.addProcessStatus(
						task,
						taskMapping.getInstanceId(),
						RB.getStringResource("process.completed.process.status.txt"),
						"COMPLETED",
						this.getUserContextInfo().getName(),
						task.getEndDate() );
				TemplateMappingDTO template = this.workflowPersistenceService.getTemplateForProcessId(instanceId);
				// The template is read by the root instance id; only APPROVAL templates with a
				// null or empty approvalTasks string get the automatic approval on completion.
				if( template.getWorkflowType().equals("APPROVAL") && (template.getApprovalTasks() == null || template.getApprovalTasks().length() == 0) ) {
					// no approval steps so we approve the object when the process is complete
					WorkflowObjectStateDTO objectState = new WorkflowObjectStateDTO();
					objectState.setWorkflowInstanceId( instanceId );
					objectState.setObjectState( "APPROVED" );
					objectState.setStateOwner( this.getUserContextInfo().getName() );
					objectState.setStateDate( Calendar.getInstance().getTime() );
					this.workflowPersistenceService.addObjectState(objectState);
					this.workflowPersistenceService.addProcessStatus(
							task, taskMapping.getInstanceId(), RB.getStringResource("object.approved.process.status.txt"), 
							"COMPLETED", 
							this.getUserContextInfo().getName(), 
							task.getEndDate() );
				}
			}

			return "success";
		} catch (WorkflowServiceException e) {
			logger.error("Finishing process failed.", e);
			if (task != null && !task.isLocked()) {
				return e.getLocalizedMessage();
			} else {
				return e.getLocalizedMessage();
			}
		} catch (Exception e) {
			logger.error("general error.", e);
			return e.getLocalizedMessage();
		}
	
	}

	/**
	 * Adds one participant built from the AceDTO's name, type and role; type and role must be
	 * exact enum constant names, since valueOf throws IllegalArgumentException otherwise, which
	 * becomes the "Exception " + message result. Returns the participant name on success.
	 */
	public String nominate(String processId, AceDTO aceDTO) {

		try {
			Task task = this.workflowTaskService.getDetails(processId);
			Participant assignParticipant = new Participant(aceDTO.name,
					Participant.ParticipantType.valueOf(aceDTO.type),
					Participant.WorkflowRole.valueOf(aceDTO.role));
			Set<Participant> participant = new HashSet<Participant>();
			participant.add(assignParticipant);
			this.workflowTaskService.addParticipants(processId, participant);
			addModifiedActivityOperand(task);
			return aceDTO.name;
		} catch (Exception e) {
			logger.error("Nominating failed.", e);
			return "Exception " + e.getMessage();
		}
	}

	/**
	 * Removes one participant. Type and role are matched case-insensitively against enum names,
	 * and unknown values fall back to USER and POTENTIAL_OWNER instead of failing. Returns the
	 * name on success or the exception message.
	 */
	public String deleteActor(String processId, AceDTO aceDTO) {

		try {
			Set<Participant> participants = new HashSet<Participant>();
			Task task = this.workflowTaskService.getDetails(processId);
			Participant.ParticipantType type = Participant.ParticipantType.USER;
			Participant.WorkflowRole role = Participant.WorkflowRole.POTENTIAL_OWNER;
			if (aceDTO.type.equalsIgnoreCase(String
					.valueOf(Participant.ParticipantType.USER))) {
				type = Participant.ParticipantType.USER;
			} else if (aceDTO.type.equalsIgnoreCase(String
					.valueOf(Participant.ParticipantType.GROUP))) {
				type = Participant.ParticipantType.GROUP;
			} else if (aceDTO.type.equalsIgnoreCase(String
					.valueOf(Participant.ParticipantType.ORGANIZATIONAL_ROLE))) {
				type = Participant.ParticipantType.ORGANIZATIONAL_ROLE;
			}

			if (aceDTO.role.equalsIgnoreCase(String
					.valueOf(Participant.WorkflowRole.POTENTIAL_OWNER))) {
				role = Participant.WorkflowRole.POTENTIAL_OWNER;
			} else if (aceDTO.role.equalsIgnoreCase(String
					.valueOf(Participant.WorkflowRole.BUSINESS_ADMINISTRATOR))) {
				role = Participant.WorkflowRole.BUSINESS_ADMINISTRATOR;
			} else if (aceDTO.role.equalsIgnoreCase(String
					.valueOf(Participant.WorkflowRole.ACTUAL_OWNER))) {
				role = Participant.WorkflowRole.ACTUAL_OWNER;
			}

			Participant participant = new Participant(aceDTO.name, type, role);
			participants.add(participant);
			this.workflowTaskService.removeParticipants(processId, participants);
			addModifiedActivityOperand(task);
			return aceDTO.name;
		} catch (Exception e) {
			logger.error("Delete actor failed.", e);

			return e.getMessage();
		}
	}

	/**
	 * Returns the active instance for an object version as an INSTANCE ProcessDTO whose processes
	 * set holds one ACTIVITY DTO per direct subtask, or null when none is active. A
	 * DataAccessException is rethrown as DataIntegrityViolationException with a fixed message and
	 * no cause attached.
	 */
	public ProcessDTO getInstanceForId(String objectId, String versionId, String objectType) throws Exception {
		ObjectVersionMappingDTO ovMap = new ObjectVersionMappingDTO();
		ovMap.setObjectId(objectId);
		ovMap.setVersionId(versionId);
		ovMap.setObjectType(objectType);
		InstanceMappingDTO instanceMap = null;
		
		try {
			instanceMap = this.workflowPersistenceService.getWorkflowDao().getActiveInstanceByObjectVersion(ovMap);
		} catch (DataAccessException e) {
			throw new DataIntegrityViolationException( "A data integrity violation occurred when requesting a object instance" );
		}
		if( instanceMap == null ) {
			//this object does not have a workflow instance
			return( null );
		}
		
		String processId = instanceMap.getWorkflowInstanceId();
		
		Task task = this.workflowTaskService.getDetails(processId);
		ProcessDTO process = fillInProcessDTO(task, task, INSTANCE);

		Map<String, TaskInfo> subtaskMap = task.getSubtasks();
		process.processes = new HashSet<ProcessDTO>();
		for (String taskLabel : subtaskMap.keySet()) {
			TaskInfo subTaskInfo = subtaskMap.get(taskLabel);
			Task subTask = this.workflowTaskService.getDetails(subTaskInfo.getId()); 
			process.processes.add(fillInProcessDTO(subTask, task, ACTIVITY));
		}

		return( process );
	}

	/**
	 * Joins three sources: active template mappings, tagged framework definitions (matched on
	 * definition label equals template name) and all stored instances (matched on template id).
	 * Instances with status OBJECT_REMOVED are left out, and a template is returned when it still
	 * has instances or its definition still exists. Instances are grouped by the template's object
	 * type so object and version names can be fetched with one getObjectInformationList call per
	 * type instead of one per instance.
	 */
	public List<TemplateDTO> getFullTemplateList() throws Exception {
		logger.debug( "***** Starting Get Template List *****" );
		Date procStartTime = new Date();
		
		List<TemplateDTO> rtnList = new ArrayList<TemplateDTO>();
		logger.debug( "Calling workflowPersistenceService.getActiveTemplateMappings" );
		Date startTimer = new Date();
		List<TemplateMappingDTO> templateList = this.workflowPersistenceService.getActiveTemplateMappings();
		Date endTimer = new Date();
		logger.debug( "GetActiveTemplateMappings completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms and returned " + 
				(templateList == null ? 0 : templateList.size()) + " mappings" );
		
		QueryOptions options = new QueryOptions();
		options.addTag( MM_TAG );
		options.setTagsAreORed( true );
		options.setOnlyTaggedFlows( true );
		// No paging: every tagged definition is fetched in one call.
		options.setMaxItems( Integer.MAX_VALUE );
		logger.debug( "    Calling workflowDefinitionService.getWorkflowDefinitions for tag = MM_TAG" );
		startTimer = new Date();
		Set<ProcessDefinitionInfo> definitions = this.workflowDefinitionService.getWorkflowDefinitions(options);
		endTimer = new Date();
		logger.debug( "   Get definitions completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );

		logger.debug( "Calling workflowPersistenceService.getAllWorkflowInstances" );
		startTimer = new Date();
		List<InstanceMappingDTO> instanceList = this.workflowPersistenceService.getAllWorkflowInstances();
		endTimer = new Date();
		logger.debug( "   GetAllWorkflowInstances completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms and returned " + 
				(instanceList == null ? 0 : instanceList.size()) + " instances" );
		
		// The Flow and ProcessDefinitionInfo do not contain the information required for initializing
		// a DCM Workflow object.  The ProcessDefinitionInfo contains much of the same information
		// however we will not have the object class or object type etc.  In this case we
		// have to have a list of templates to supply the missing information.
		HashMap<String, ArrayList<InstanceDescriptorDTO>> typedObjects = new HashMap<String, ArrayList<InstanceDescriptorDTO>>();
		
		for( TemplateMappingDTO templateMap : templateList ) {
			TemplateDTO template = new TemplateDTO();
			template.setTemplateId( templateMap.getTemplateId() );
			template.setTemplateName( templateMap.getTemplateName() );
			template.setObjectType( templateMap.getObjectType() );
			template.setObjectClass( templateMap.getObjectClass() );
			template.setWorkflowTemplateId( templateMap.getWorkflowTemplateId() );
			template.setWorkflowType( templateMap.getWorkflowType() );

			// get current template id
			for( ProcessDefinitionInfo def : definitions ) {
				// The first definition whose label equals the template name gives the current
				// template id; with no match it stays unset.
				if( def.getLabel().equals(templateMap.getTemplateName()) ) {
					// found a definition with this 
					template.setCurrentTemplateId(def.getId());
					break;
				}
			}
			
			template.setInstances( new ArrayList<InstanceDescriptorDTO>());
			for( InstanceMappingDTO instanceMap : instanceList ) {
				if( instanceMap.getTemplateId() == templateMap.getTemplateId() ) {
					// This does not include instances that have been
					// removed.
					if( instanceMap.getStatus().equals("OBJECT_REMOVED") ) {
						continue;
					}
					InstanceDescriptorDTO instance = new InstanceDescriptorDTO();
					instance.setInstanceId( instanceMap.getInstanceId() );
					instance.setInstanceName(instanceMap.getInstanceName() );
					instance.setAppInstanceId(instanceMap.getAppInstanceId() );
					instance.setObjectId(instanceMap.getObjectId() );
					instance.setObjectClass(instanceMap.getObjectClass() );
					instance.setWorkflowInstanceId(instanceMap.getWorkflowInstanceId() );
					instance.setVersionId(instanceMap.getVersionId() );
					instance.setStatus(instanceMap.getStatus() );
					instance.setStatusDate(instanceMap.getStatusDate() );
					instance.setStatusOwner(instanceMap.getStatusOwner() );
					instance.setActiveTasks(instanceMap.getActiveTasks() );
					instance.setDescription( instanceMap.getDescription() );
					logger.debug( "Calling getStatusHistoryForTaskId for " + instanceMap.getInstanceName() );
					startTimer = new Date();
					List<WorkflowStatusDTO> statuses = this.workflowPersistenceService.getWorkflowDao()
									.getStatusHistoryForTaskId( instanceMap.getInstanceId() );
					endTimer = new Date();
					logger.debug( "   GetStatusHistoryForTaskId completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms and returned " + 
							statuses.size() + " statuses" );
					if( statuses.size() > 0 ) {
						// the first status gives the start date
						instance.setStartDate( statuses.get(0).getCreationDate() );
					}
					
					// Keep track of the ObjectIDs, VersionIDs and ObjectTypes we are supporting
					// for the run of this method. 
					ArrayList<InstanceDescriptorDTO> instanceObjects;
						
					// Grouping uses the template's object type, so an instance is looked up under
					// the type its template maps to.
					if( !typedObjects.containsKey( templateMap.getObjectType() ) ) {
						instanceObjects = new ArrayList<InstanceDescriptorDTO>();
						typedObjects.put( templateMap.getObjectType(), instanceObjects );
					} else {
						instanceObjects = typedObjects.get( templateMap.getObjectType() ); 
					}
					instanceObjects.add( instance );
					template.getInstances().add(instance);
				}
			}			
			
			// Add the template if we either have instance objects tied to it or its 
			// definition is still registered with Common Workflow.
			boolean haveDefinition = false;
			if( template.getInstances().size() > 0 ) {
				haveDefinition = true;
			} else {
				// check if we still have the definition
				for( ProcessDefinitionInfo def : definitions ) {
					if( def.getLabel().equals(templateMap.getTemplateName()) ) {
						haveDefinition = true;
						break;
					}
				}
			}
			if( haveDefinition ) {
				rtnList.add(template);
			}

			// Logged once per template, and each line shows the time since the method started, not
			// the time for that template.
			Date procEndTime = new Date();
			logger.debug( "***** Get Template List completed in " + (procEndTime.getTime() - procStartTime.getTime()) + "ms" );
		}
		
		// Get information on the object from the DCMWorkflowService.  This will
		// return information on workflow recognized objects.
		for( String objectType : typedObjects.keySet() ) {
			ArrayList<InstanceDescriptorDTO> instanceObjects = typedObjects.get( objectType ); 
			ArrayList<ObjectInformationDTO> inputInfoList = new ArrayList<ObjectInformationDTO>();
			ObjectInformationDTO objInfo = null;
			for( InstanceDescriptorDTO instanceDesc : instanceObjects ) {
				objInfo = new ObjectInformationDTO();
				objInfo.setObjectId( instanceDesc.getObjectId() );
				objInfo.setVersionId( instanceDesc.getVersionId() ); 
				objInfo.setObjectType( objectType );
				inputInfoList.add( objInfo );
			}
			
			logger.debug( "Calling commonWorkflowFacade.getObjectInformationList for " + objectType );
			startTimer = new Date();
			// One batch call per object type; the list sent holds an entry per instance, so
			// repeated versions are sent repeatedly.
			List<ObjectInformationDTO> objInfoList = this.commonWorkflowFacade.getObjectInformationList(inputInfoList, objectType);
			endTimer = new Date();
			logger.debug( "   GetObjectInformationList completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
			
			// match the extra information we need
			for( InstanceDescriptorDTO curInstance : instanceObjects ) {
				for( ObjectInformationDTO curObjInfo : objInfoList ) {
					// Matched on both version id and object id; the first match fills the names,
					// and an instance with no match keeps null names.
					if( curObjInfo.getVersionId().equals( curInstance.getVersionId() ) 
					 && curObjInfo.getObjectId().equals( curInstance.getObjectId() ) ) {
						curInstance.setObjectName( curObjInfo.getObjectName() );
						curInstance.setVersionName( curObjInfo.getVersionName() );
						break;
					}
				}
			}
			
		}
		
		return rtnList;
	}
	
	
	/**
	 * Lists active template mappings whose definition still exists among the tagged framework
	 * definitions, with their active and default flags. Unlike getFullTemplateList, instances are
	 * set to null and no per-instance data is read.
	 */
	public List<TemplateDTO> getDefinitions() throws Exception {

		List<TemplateMappingDTO> templateList = this.workflowPersistenceService.getActiveTemplateMappings();
		ArrayList<TemplateDTO> rtnList = new ArrayList<TemplateDTO>();
		
		QueryOptions options = new QueryOptions();
		options.addTag( MM_TAG );
		options.setTagsAreORed( true );
		options.setOnlyTaggedFlows( true );
		options.setMaxItems( Integer.MAX_VALUE );
		Set<ProcessDefinitionInfo> definitions = this.workflowDefinitionService.getWorkflowDefinitions(options);
		
		// The Flow and ProcessDefinitionInfo do not contain the information required for initializing
		// a DCM Workflow object.  The ProcessDefinitionInfo contains much of the same information
		// however we will not have the object class or object type etc.  In this case we
		// have to have a list of templates to supply the missing information.
		
		for( TemplateMappingDTO templateMap : templateList ) {
			boolean haveDefinition = false;
			for( ProcessDefinitionInfo def : definitions ) {
				if( def.getLabel().equals(templateMap.getTemplateName()) ) {
					haveDefinition = true;
					break;
				}
			}
			if( haveDefinition ) {
				TemplateDTO template = new TemplateDTO();
				template.setTemplateId( templateMap.getTemplateId() );
				template.setTemplateName( templateMap.getTemplateName() );
				template.setObjectType( templateMap.getObjectType() );
				template.setObjectClass( templateMap.getObjectClass() );
				template.setWorkflowTemplateId( templateMap.getWorkflowTemplateId() );
				template.setWorkflowType( templateMap.getWorkflowType() );
				
				// Instance information is not stored in the template mapping table 
				template.setActive( templateMap.isActive() );
				template.setDefaultTemplate(   templateMap.isDefaultValue() );
				template.setInstances( null );

				rtnList.add(template);
			}
			
		} 
		
		return rtnList;
	}
	
	/**
	 * Returns one entry for every pair of tagged definition and stored object type, e.g. 2
	 * definitions and 3 object types give 6 entries. A pair with a stored mapping (same template
	 * name and object type) takes its id, type and flags; any other pair gets a placeholder with
	 * template id 0, inactive and not default. Both carry approvalTasks, the comma-joined labels
	 * of every transition with Approval "true" across the definition's direct subtasks. Each
	 * definition and each of its subtasks costs a getDetails call.
	 */
	public List<TemplateObjectMapDTO> getTemplateObjectMappings() throws Exception {

		ArrayList<TemplateObjectMapDTO> templateList = new ArrayList<TemplateObjectMapDTO>();
		
		// TODO: The expected output for each subprocess.  If the object type is 
		// mapped to that specific template then fill in the information.  Otherwise
		// don't.
		// Name, Object Type, Type, Active, Default, Aprove/Not Approve
		
		// Get full set of definitions.  This is based on tags. 
		QueryOptions options = new QueryOptions();
		options.addTag( MM_TAG );
		options.setTagsAreORed( true );
		options.setOnlyTaggedFlows( true );
		options.setMaxItems( Integer.MAX_VALUE );
		logger.debug( "Calling workflowDefinitionService.getWorkflowDefinitions" );
		Date startTimer = new Date();
		Set<ProcessDefinitionInfo> definitions = this.workflowDefinitionService.getWorkflowDefinitions(options);
		Date endTimer = new Date();
		logger.debug( "   GetWorkflowDefinitions completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms and returned " + 
				definitions.size() + " definitions" );

		// Get full set of mapped definitions. This is based on the lookup table we are
		// populating through the Workflow Configuration page. 
		// There will be more definitions mapped than exist because of three cases
		//     1. definitions are fixed, 
		//     2. definitions are deleted, and 
		//     3. definitions are filtered out via configuration
		logger.debug( "Calling workflowPersistenceService.getActiveTemplateMappings" );
		startTimer = new Date();
		List<TemplateMappingDTO> mappedDefinitions = this.workflowPersistenceService.getActiveTemplateMappings();
		endTimer = new Date();
		logger.debug( "   GetActiveTemplateMappings completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms and returned " + 
				mappedDefinitions.size() + " mappings" );
		
		// Read the object types directly out of the DCM workflow.
		logger.debug( "Calling workflowPersistenceService.getAllObjectTypes" );
		startTimer = new Date();
		List<WorkflowObjectTypeDTO> objectTypes = this.workflowPersistenceService.getWorkflowDao().getAllObjectTypes();
		endTimer = new Date();
		logger.debug( "   GetAllObjectTypes completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
		
		// Create a mapping for each object type and definition
		// This way the user can see all definition patterns
		for( ProcessDefinitionInfo definition : definitions ) {
			logger.debug( "Calling workflowTaskService.getDetails for " + definition.getLabel() );
			startTimer = new Date();
			Task definitionDetails = this.workflowTaskService.getDetails( definition.getId() );
			endTimer = new Date();
			logger.debug( "   GetDetails completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
			Map<String, TaskInfo> tasks = definitionDetails.getSubtasks();
			String approvalTasks = "";
			for( TaskInfo task : tasks.values() ) {
				logger.debug( "Calling workflowTaskService.getDetails for " + definition.getLabel() + " : " + task.getLabel() );
				startTimer = new Date();
				Task taskDetails = this.workflowTaskService.getDetails(task.getId() );
				endTimer = new Date();
				logger.debug( "   GetDetails for task completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
				Map<String, Transition> transitions = taskDetails.getTransitions();
				for( Transition transition : transitions.values() ) {
					String approvalAttr = transition.getAttribute("Approval");  
					if( approvalAttr != null && approvalAttr.toUpperCase().equals("TRUE") ) {
						// Example: approval transitions labelled "A" and "B" give "A, B".
						if( approvalTasks.length() > 0 ) {
							approvalTasks += ", ";
						}
						approvalTasks += transition.getLabel();
					}
				}
			}
			
			// define one template for each object type
			// if one is available, mark the correct 
			// object type to the shared information
			for( WorkflowObjectTypeDTO objectType : objectTypes ) {
				boolean haveMapping = false;
				TemplateObjectMapDTO mapping = new TemplateObjectMapDTO();
				for( TemplateMappingDTO mappedDefinition : mappedDefinitions ) {
					if( definition.getLabel().equals( mappedDefinition.getTemplateName()) && objectType.getTypeName().equals( mappedDefinition.getObjectType() ) ) {
				
						mapping.setTemplateId( mappedDefinition.getTemplateId() );
						mapping.setTemplateName( mappedDefinition.getTemplateName() );
						mapping.setObjectType( mappedDefinition.getObjectType() );
						mapping.setObjectTypeId(objectType.getObjectTypeId());
						mapping.setType(  mappedDefinition.getWorkflowType() );
						mapping.setActive(  mappedDefinition.isActive() );
						mapping.setDefaultValue(  mappedDefinition.isDefaultValue() );
						mapping.setApprovalTasks( approvalTasks );
						haveMapping = true;
						break;
					}
				}
				if( !haveMapping ) {
					// map doesn't exist
					mapping.setTemplateId(  0L );
					mapping.setTemplateName( definition.getLabel() );
					mapping.setWorkflowTemplateId( definition.getId() );
					mapping.setObjectType( objectType.getTypeName() );
					mapping.setObjectTypeId(objectType.getObjectTypeId());
					// Placeholder type is derived: "APPROVAL" when the definition has any approval
					// transition, otherwise "STANDARD".
					mapping.setType(  approvalTasks.length() > 0 ? "APPROVAL" : "STANDARD" );
					mapping.setActive(  false );
					mapping.setDefaultValue( false );
					mapping.setApprovalTasks( approvalTasks );
				}
				templateList.add(mapping);
			}
		} 
		
		return templateList;
	}	
	
	
	/**
	 * Saves edited entries from getTemplateObjectMappings: active with id 0 creates a mapping, any
	 * entry with a non-zero id is updated (which stores an inactive flag too), and an inactive
	 * entry with id 0 writes nothing, so unchecked placeholders never become rows.
	 */
	public void updateTemplateObjectMappings( List<TemplateObjectMapDTO> templateMapList  ) throws Exception {

		Iterator<TemplateObjectMapDTO> templateIter = templateMapList.iterator();
		TemplateObjectMapDTO templateMap;
		while( templateIter.hasNext() ) {
			templateMap = templateIter.next();
			if( templateMap.isActive() ) {
				if( templateMap.getTemplateId() == 0 ) {
					this.workflowPersistenceService.createWorkflowTemplateMapping( templateMap );
				} else {
					this.workflowPersistenceService.updateWorkflowTemplateMapping( templateMap );
				}
			} else {
				if( templateMap.getTemplateId() != 0 ) {
					this.workflowPersistenceService.updateWorkflowTemplateMapping( templateMap );
				}
			}
		}
	}
	
	
	/**
	 * Returns every tagged root instance in STARTED or FINISHED state as an INSTANCE ProcessDTO,
	 * marks whether its UUID may be edited, and runs migrateProcess on each, so listing instances
	 * also creates stored mappings for unmapped ones.
	 */
	public Set<ProcessDTO> getInstances() throws Exception {

		Set<ProcessDTO> rtnVal = new HashSet<ProcessDTO>();
		WorkListQueryOptions options = new WorkListQueryOptions();
		options.setRootOnly(true);
		options.addTag( MM_TAG );
		options.setOnlyTaggedFlows( true );
		options.setMaxItems( Integer.MAX_VALUE );
		
		List<TaskInfo.TaskState> states = new ArrayList<TaskInfo.TaskState>();
		states.add( TaskInfo.TaskState.STARTED );
		states.add( TaskInfo.TaskState.FINISHED );
		
		logger.debug( "Calling workflowTaskService.queryDetails" );
		Date startTimer = new Date();
		// The states are OR'ed, so a task in either state matches.
		List<Task> startedTaskList = workflowTaskQueryService.queryDetails( options
																   , true
																   , QueryArguments.or(states)
																   , null
																   , null
																   , null
																   );
		Date endTimer = new Date();
		logger.debug( "   QueryDetails completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms and returned " + 
				(startedTaskList.size()) + " tasks" );
		
		for( Task startedInstanceTask : startedTaskList ) {			
			logger.debug( "Calling fillInProcessDTO for " + startedInstanceTask.getLabel() + " {" + startedInstanceTask.getId() + "}" );
			startTimer = new Date();
			ProcessDTO processDTO = fillInProcessDTO(startedInstanceTask, startedInstanceTask,INSTANCE);
			endTimer = new Date();
			logger.debug( "   fillInProcessDTO completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
			
			// Determine whether this needs to be editable or not
			processDTO.setUuidEditable( this.isEditableUUIDForInstance( startedInstanceTask )  );
			migrateProcess( processDTO, startedInstanceTask );
			rtnVal.add(processDTO);								
		}
		return rtnVal;
	}

	// We should do migration at Service startup.  Do it here until
	// we understand how that works
	public void migrateProcess( ProcessDTO processDTO, Task rootTask ) throws ServiceException, RemoteException, WorkflowServiceException, Exception {
		// Determine whether the workflow needs to be migrated
		InstanceMappingDTO instanceMap = this.workflowPersistenceService.getWorkflowDao().getInstanceForRootProcessId( processDTO.getId() );
		// no mapping.  We may need to create one
		if( instanceMap == null ) { 
			String objectId = "";
			String versionId = "";
			String objectType = "MM_PROJECT";
			String commentId = "";
			String definitionId = "";
			String description = "";
			boolean haveMapping = false;
		
			logger.info( "Workflow " + processDTO.id + ": requires migration." );
			// If no mapping then we will create one the workflow migration if we have a:
			//    process definition id
			// and a version id.
			try {
				// determine version id
				for( OperandDTO operand : processDTO.operands ) {
					// Operands come from a set with no fixed order: "MM_VersionUUID" overwrites
					// whatever was found, while "_process_UUID" and "DCM_ObjectVersionUUID" are
					// taken only while no version id is set yet, so the first of those two that is
					// seen wins.
					if( operand.label.equals("_comment_object_id" ) ) {
						commentId = (String)(operand.value);
					}
					if( operand.label.equals("MM_VersionUUID") ) {
						versionId = (String)(operand.value);
					}
					if( operand.label.equals("_process_UUID") && (versionId == null || versionId.length() == 0)
					  && !((String)operand.value).startsWith(objectType) ) {
						versionId = (String)(operand.value);
					}
					if( operand.label.equals("DCM_ObjectVersionUUID") && (versionId == null || versionId.length() == 0) ) {
						versionId = (String)(operand.value);
					}
					if( operand.label.equals("_process_description") ) {
						description = (String)(operand.value);
					}
				}
				if( versionId == null || versionId.length() == 0 ) {
					// no version id found 
					logger.warn( "Workflow " + processDTO.id + ": No version id was found on this instance. Workflow could not be migrated." );
					return;
				}
				
				// determine objectid
				ObjectInformationDTO objInfo  = this.commonWorkflowFacade.getObjectInformation( null, versionId, objectType );
				objectId = objInfo.getObjectId();
				if( objectId == null ) {
					logger.warn( "Workflow " + processDTO.id + ": No project was found for the version " + versionId + ". Workflow could not be migrated." );
					return;
				}

				// lookup a template mapping for this (definition, objectType)
				ProcessDefinitionInfo definition = this.workflowDefinitionService.getWorkflowDefinitionbyTaskId(processDTO.getId() );
				definitionId = definition.getId();
				List<TemplateMappingDTO> mappedTemplates = this.workflowPersistenceService.getActiveTemplateMappings();
				for( TemplateMappingDTO template : mappedTemplates ) {
					// A mapping counts only when both the template name equals the definition
					// label and the object type matches.
					if( template.getTemplateName().equals(definition.getLabel()) && template.getObjectType().equals( objectType ) ) {
						haveMapping = true;
						break;
					}
				}
				if( !haveMapping ) {
					// We need to create a template mapping for this one
					WorkflowObjectTypeDTO otDTO = this.workflowPersistenceService.getWorkflowDao().getObjectTypeByName(objectType);
					TemplateObjectMapDTO templateMap = new TemplateObjectMapDTO();
					templateMap.setTemplateName( definition.getLabel() );
					templateMap.setWorkflowTemplateId(definitionId);
					templateMap.setObjectType(objectType);
					templateMap.setObjectTypeId(otDTO.getObjectTypeId());
					templateMap.setType( "STANDARD" );
					templateMap.setDefaultValue(false);
					templateMap.setActive(true);
					this.workflowPersistenceService.createWorkflowTemplateMapping(templateMap);
				} 
				// Set the comment id to the object id if we didn't find one
				if( commentId == null || commentId.length() == 0 ) {
					commentId = objectId;
				}
				// Example: objectType "MM_PROJECT", objectId "p1" and versionId "v1" give
				// "MM_PROJECT_p1_v1".
				String appInstanceId = objectType + "_" + objectId + "_" + versionId;
				
				// Populate the instance information the same way we do when we create it the first time.
				this.populateInstanceData( processDTO.id, appInstanceId, definitionId, objectType, objectId, versionId, commentId, description );

				// Record the final status if the workflow has completed or was aborted.
				if( processDTO.getState().equals( TaskInfo.TaskState.FINISHED.name() ) ) {
					// The mapping is read again because populateInstanceData does not return it,
					// and the status row needs its stored instance id.
					InstanceMappingDTO instanceMapping = this.workflowPersistenceService.getWorkflowDao().getInstanceForRootProcessId( rootTask.getId() );
					this.workflowPersistenceService.addProcessStatus(
							rootTask,
							instanceMapping.getInstanceId(),
							RB.getStringResource("process.completed.process.status.txt"),
							"COMPLETED",
							this.getUserContextInfo().getName(), 
							rootTask.getEndDate() );					
				} else if( processDTO.getState().equals( TaskInfo.TaskState.TERMINATED.name() ) ) {
					InstanceMappingDTO instanceMapping = this.workflowPersistenceService.getWorkflowDao().getInstanceForRootProcessId( rootTask.getId() );
					this.workflowPersistenceService.addProcessStatus(
							rootTask,
							instanceMapping.getInstanceId(),
							RB.getStringResource("process.aborted.process.status.txt"),
							"KILLED",
							this.getUserContextInfo().getName(), 
							rootTask.getEndDate() );					
				}
				// Migrate all the new operands. 
				// "Process UUID" needs to be set
				OperandDTO processUuid = new OperandDTO();
				processUuid.setEditable(false);
				processUuid.setId(UniqueId.getId());
				processUuid.setType( DataObject.ObjectType.TEXT.toString() );
				processUuid.label = OPERAND_INSTANCE_UUID;
				processUuid.value = appInstanceId;
				// resetOperand updates the existing "/_process_UUID" data object in place, keeping
				// its id, instead of adding a second one; an unchanged value makes it return
				// "failed" and write nothing.
				this.resetOperand( processDTO.getId(), processUuid );
				
				if( versionId != null && versionId.length() > 0 ) {
					addOperand(DataObject.ObjectType.TEXT, processDTO.id, OPERAND_VERSION_UUID, versionId, true);
				}

				addOperand(DataObject.ObjectType.TEXT, processDTO.id, OPERAND_PRINCIPAL_ID, processDTO.id, true );		
				addOperand(DataObject.ObjectType.TEXT, processDTO.id, OPERAND_OBJECT_UUID, objectId, true );
				addOperand(DataObject.ObjectType.TEXT, processDTO.id, OPERAND_OBJECT_TYPE, objectType, true );
				logger.info( "Workflow " + processDTO.id + ": Workflow for Project " + objectId + ", Version " + 
						     versionId + " was migrated successfully." );
			} catch( Exception e ) {
				if( objectId != null ) {
					logger.error( "Workflow " + processDTO.id + ": Workflow for Project " + objectId + ", Version " + 
										    versionId + " failed to migrate.", e );
				} else {
					logger.error( "Workflow " + processDTO.id + ": Workflow for Version " + 
		                    versionId + " failed to migrate. Project was not identified.", e ); 
				}
			}
		}  // end workflow migration		
	}
	
	
	/**
	 * Returns every stored instance (not only the active one) for an object version, each with its
	 * template's workflow type; an empty list when there are none. The active object states are
	 * looked up with the method's own arguments, so every entry receives the same states, and each
	 * entry costs two extra persistence calls.
	 */
	public List<InstanceInformationDTO> getInstanceInformationForObjectVersion( String objectId, String versionId, String objectType ) {
		ObjectVersionMappingDTO ovMap = new ObjectVersionMappingDTO();
		ovMap.setObjectId(objectId);
		ovMap.setVersionId( versionId );
		ovMap.setObjectType(objectType);
		ArrayList<InstanceInformationDTO> infoList = new ArrayList<InstanceInformationDTO>(); 
		List<InstanceMappingDTO> resultList = this.workflowPersistenceService.getWorkflowDao().getInstanceByObjectVersion(ovMap);
		if( resultList != null && resultList.size() != 0 ) {
			for( InstanceMappingDTO result : resultList ) {					
				// We need the template to get the epxected pattern for the workflow so we can lookup the correct operands and steps
				TemplateMappingDTO template = this.workflowPersistenceService.getTemplateForProcessId(result.getWorkflowInstanceId());
	
				InstanceInformationDTO info = new InstanceInformationDTO();
				info.setInstanceId( result.getInstanceId() );
				info.setInstanceName( result.getInstanceName() );
				info.setInstanceType( template.getWorkflowType() );
				info.setWorkflowInstanceId( result.getWorkflowInstanceId() );
				info.setTemplateId( result.getWorkflowTemplateId() );
				info.setTemplateName( result.getTemplateName() );
				info.setObjectId( result.getObjectId() );
				info.setVersionId( result.getVersionId() );
				info.setObjectType( result.getObjectType() );
				info.setActiveTasks( result.getActiveTasks() );
				info.setStatus( result.getStatus() );
				info.setStatusDate( result.getStatusDate() );
				info.setCommentsId( result.getCommentsId() );
				info.setDescription( result.getDescription() );
				info.setActiveStates( this.workflowPersistenceService.getObjectStatesByObjectId(objectId, versionId, objectType) );
				infoList.add( info );
			}
		} 
		return infoList;
	}
	
	
	/**
	 * Single-result variant that reads only the active instance; returns null when there is none
	 * or the stored row has a null object id.
	 */
	public InstanceInformationDTO getActiveInstanceInformationForObjectVersion( String objectId, String versionId, String objectType ) {
		ObjectVersionMappingDTO ovMap = new ObjectVersionMappingDTO();
		ovMap.setObjectId(objectId);
		ovMap.setVersionId( versionId );
		ovMap.setObjectType(objectType);
		
		InstanceInformationDTO info = new InstanceInformationDTO();
		
		InstanceMappingDTO result = this.workflowPersistenceService.getWorkflowDao().getActiveInstanceByObjectVersion(ovMap);
		if( result != null && result.getObjectId() != null ) {				
			// We need the template to get the epxected pattern for the workflow so we can lookup the correct operands and steps
			TemplateMappingDTO template = this.workflowPersistenceService.getTemplateForProcessId(result.getWorkflowInstanceId());
			info.setInstanceId( result.getInstanceId() );
			info.setInstanceName( result.getInstanceName() );
			info.setInstanceType( template.getWorkflowType() );
			info.setWorkflowInstanceId( result.getWorkflowInstanceId() );
			info.setTemplateId( result.getWorkflowTemplateId() );
			info.setTemplateName( result.getTemplateName() );
			info.setObjectId( result.getObjectId() );
			info.setVersionId( result.getVersionId() );
			info.setObjectType( result.getObjectType() );
			info.setActiveTasks( result.getActiveTasks() );
			info.setStatus( result.getStatus() );
			info.setStatusDate( result.getStatusDate() );
			info.setCommentsId( result.getCommentsId() );
			info.setDescription( result.getDescription() );
			info.setActiveStates( this.workflowPersistenceService.getObjectStatesByObjectId( objectId, versionId, objectType) );
			return( info );
		} 
		return( null );
	}
	
	
	/**
	 * Returns false as soon as one subtask is locked or its details cannot be fetched; an instance
	 * with no subtasks stays editable.
	 */
	private boolean isEditableUUIDForInstance( Task instance ) {
		// the UUID is editable when NONE of the subtasks for the instance are locked
		boolean editable = true;

		Map<String, TaskInfo> subProcess = instance.getSubtasks();
		for( String taskLabel : subProcess.keySet() ) {
			TaskInfo subTaskInfo = subProcess.get(taskLabel);
			Task subTask = null;
			try {
				subTask = this.workflowTaskService.getDetails(subTaskInfo.getId());
			} catch (WorkflowServiceException e) {
				return( false );
			}
			if( subTask != null && subTask.isLocked() ) {
				// a single locked task makes the UUID read only
				return( false );
			}
		}
		
		return( editable );
	}
	
	
	/**
	 * Returns an ACTIVITY ProcessDTO for each direct subtask of the process, with one getDetails
	 * call per subtask; nested subtasks are not followed.
	 */
	public Set<ProcessDTO> getSubProcesses(String processId) throws Exception {
		logger.debug( "Entered getSubProcesses" ); 
		Date procStartTime = new Date();
		logger.debug( "Calling workflowTaskService.queryDetails for " + processId );
		Date startTimer = new Date();
		Task task = this.workflowTaskService.getDetails(processId);
		Date endTimer = new Date();
		logger.debug( "   queryDetails completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
		Set<ProcessDTO> rtnVal = new HashSet<ProcessDTO>();

		Map<String, TaskInfo> subtaskMap = task.getSubtasks();
		for (String taskLabel : subtaskMap.keySet()) {
			TaskInfo subTaskInfo = subtaskMap.get(taskLabel);
			logger.debug( "Calling workflowTaskService.queryDetails for " + processId + " : " + subTaskInfo.getId() );
			startTimer = new Date();
			Task subTask = this.workflowTaskService.getDetails(subTaskInfo.getId()); 
			endTimer = new Date();
			logger.debug( "   queryDetails for subTask completed in " + (endTimer.getTime() - startTimer.getTime()) + "ms" );
			rtnVal.add(fillInProcessDTO(subTask, task, ACTIVITY));
		}
		Date procEndTime = new Date();
		logger.debug( "GetSubprocesses completed in " + (procEndTime.getTime() - procStartTime.getTime()) + "ms" );
		
		return rtnVal;
		
	}
	
	/**
	 * Same walk as getSubProcesses but in MILESTONE mode, so states use MilestoneState, "Completed
	 * By" fills updatedBy, and no actual-owner string is set.
	 */
	public Set<ProcessDTO> getMileStones(String processId) throws Exception {
		Task task = this.workflowTaskService.getDetails(processId);
		Set<ProcessDTO> rtnVal = new HashSet<ProcessDTO>();

		Map<String, TaskInfo> subtaskMap = task.getSubtasks();
		for (String taskLabel : subtaskMap.keySet()) {
			TaskInfo subTaskInfo = subtaskMap.get(taskLabel);
			Task milestone = this.workflowTaskService.getDetails(subTaskInfo.getId()); 
			rtnVal.add(fillInProcessDTO(milestone, task, MILESTONE));
		}
		
		return rtnVal;
	}

	/**
	 * Builds the caller's work list from the tagged flows. Each work item other than a root task
	 * is converted with its root as a TASK_ACTIVITY ProcessDTO, and it is kept only when a stored
	 * instance mapping exists. When getObjectInformation is true, the mappings are grouped by
	 * object type and one batch lookup per type fills object and version names. The method then
	 * waits on infoCtrlTable until it is empty before returning.
	 */
	public Set<ProcessDTO> queryWorkList(boolean getObjectInformation ) throws Exception {
		Set<ProcessDTO> rtnVal = new HashSet<ProcessDTO>();
		WorkListQueryOptions options = new WorkListQueryOptions();
		logger.debug( "********* Starting queryWorkList **********" );
		Date procStartTime = new Date();
		Date startTime;

		options.addTag( MM_TAG );
		options.setTagsAreORed( true );
		options.setOnlyTaggedFlows( true );
		options.setMaxItems( Integer.MAX_VALUE );
		
		logger.debug( "Execute WorkflowTaskQueryService.getWorkList" );
		startTime = new Date();
		List<Task> worklist = this.workflowTaskQueryService.queryWorkListDetails(options
    			, false
    			, false
    			, null
    			, null
    			, null
    	);
		Date endTime = new Date();
		logger.debug( "   GetWorkList completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
		logger.debug( "   Work list contains " + worklist.size() + " items" );
		
		// The group name carries the query end time; the group is destroyed before returning.
		ThreadGroup infoGroup = new ThreadGroup("Information Group " + endTime );
		
		// if object information is requested the we need group the tasks by object type
		// so we can make calls to get object information
		HashMap<String, String> infoCtrlTable = new HashMap<String,String>();
		HashMap<String, List<InstanceMappingDTO>> typedObjects = new HashMap<String, List<InstanceMappingDTO>>();
		for( Task task : worklist ) {
			if (!task.getLabel().equals(task.getTitle())) { // This is to ignore
															// root task that is
															// returned from task
															// query.
				logger.debug( "Getting details for root of task: " + task.getId() );
				startTime = new Date();
				String instanceId = task.getRootId();
				Task rootTask = this.workflowTaskService.getDetails(instanceId);
				endTime = new Date();
				logger.debug( "   Getting details for root task completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
				ProcessDTO process = fillInProcessDTO(task,rootTask,TASK_ACTIVITY);

				logger.debug( "Getting workflowPersistenceService.getInstanceForTask for task: " + task.getId() );
				startTime = new Date();
				InstanceMappingDTO instanceMap  = this.workflowPersistenceService.getInstanceForTask(task);
				endTime = new Date();
				logger.debug( "   Getting workflowPersistenceService.getInstanceForTask completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
				// Work items without a stored instance mapping are dropped from the result.
				if (instanceMap != null) {
	
					if( getObjectInformation ) {
						// Keep track of the ObjectIDs, VersionIDs and ObjectTypes we are supporting
						// for the run of this method. 
						
						List<InstanceMappingDTO> typedInstanceList;
						if( typedObjects.containsKey( instanceMap.getObjectType() ) ) {
							typedInstanceList = typedObjects.get( instanceMap.getObjectType() );
						} else {
							typedInstanceList = new ArrayList<InstanceMappingDTO>();
							typedObjects.put( instanceMap.getObjectType(), typedInstanceList );
						}
						typedInstanceList.add( instanceMap );
					}
										
					rtnVal.add(process);
				}
			}
		}
		
		// Request the object information using the accumulated maps for each object type
		// Set the data in the ProcessDTOs found in the return value
		for( String objectType : typedObjects.keySet() ) {
			List<InstanceMappingDTO> typedInstanceList = typedObjects.get( objectType );
			ArrayList<ObjectInformationDTO> inputInfoList = new ArrayList<ObjectInformationDTO>();
			ObjectInformationDTO objInfo = null;
			for( InstanceMappingDTO instanceDesc : typedInstanceList ) {
				objInfo = new ObjectInformationDTO();
				objInfo.setObjectId( instanceDesc.getObjectId() );
				objInfo.setVersionId( instanceDesc.getVersionId() ); 
				objInfo.setObjectType( objectType );
				inputInfoList.add( objInfo );
			}
			
			logger.debug( "Calling commonWorkflowFacade.getObjectInformationList for " + objectType );
			startTime = new Date();
			List<ObjectInformationDTO> objInfoList = this.commonWorkflowFacade.getObjectInformationList(inputInfoList, objectType);
			endTime = new Date();
			logger.debug( "   GetObjectInformationList completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
			
			// match the extra information we need
			for( ProcessDTO curProcess : rtnVal ) {
				for( ObjectInformationDTO curObjInfo : objInfoList ) {
					if( curObjInfo.getVersionId().equals( curProcess.versionUUID ) ) {
						curProcess.setObjectName( curObjInfo.getObjectName() );
						curProcess.setVersionName( curObjInfo.getVersionName() );
						break;
					}
				}
			}
			
		}

		// wait for all the threads to complete
		Boolean threadsStillExecuting = true;
		while( threadsStillExecuting ) {
			synchronized( infoCtrlTable ) {
				if( infoCtrlTable.size() == 0 ) {
					threadsStillExecuting = false;
				}
				if( threadsStillExecuting ) {
					logger.debug( "Waiting for information on " + infoCtrlTable.size() + " processes" );
					infoCtrlTable.wait(200);
				}
			}
		}
		infoGroup.destroy();
		Date procEndTime = new Date();
		logger.debug( "QueryWorkList completed in " + (procEndTime.getTime() - procStartTime.getTime()) + "ms" ); 
		logger.debug( "********* Completed queryWorkList *********" );
		return rtnVal;
	}
	
	/**
	 * Deletes the item with that id through the task service; returns the id on success or the
	 * exception message.
	 */
	public String deleteDefinition(String definitionId) {
		try
		{
		   this.workflowTaskService.delete(definitionId);
			return definitionId;
		} catch (Exception e) {
			logger.error("Exception: ", e);
			return e.getMessage();
		}
	}

	/**
	 * Adds the caller as a USER actual owner before requesting the abort, then records a KILLED
	 * process status. Returns the task label, or the exception message on failure.
	 */
	public String abortProcess(String processId) {
		try {
			Task task = this.workflowTaskService.getDetails(processId);
			assignParticipant(processId, Participant.ParticipantType.USER,
					Participant.WorkflowRole.ACTUAL_OWNER);
			this.workflowTaskService.abort(processId);
			InstanceMappingDTO instanceMapping = this.workflowPersistenceService.getWorkflowDao().getInstanceForRootProcessId( task.getId() );
			this.workflowPersistenceService.addProcessStatus(
					task,
					instanceMapping.getInstanceId(),
					RB.getStringResource("process.aborted.process.status.txt"),
					"KILLED",
					this.getUserContextInfo().getName(), 
					null );		
			return task.getLabel();
		} catch (WorkflowServiceException e) {
			logger.error("Aborted process failed", e);
			return e.getMessage();
		} catch (Exception e) {
			logger.error(e);
			return e.getMessage();
		}

	}

	
	/**
	 * The participant is named by the current user context, so the caller grants the role to
	 * themselves.
	 */
	public void assignParticipant(String processId,
			Participant.ParticipantType type, Participant.WorkflowRole role)
			throws WorkflowServiceException, RemoteException {
		// Add the current user to the task with the given type and role
		Participant participant = new Participant(this.getUserContextInfo().getName(), type, role); 
		Set<Participant> participants = new HashSet<Participant>();
		participants.add(participant);
		this.workflowTaskService.addParticipants(processId, participants);
	}
	
	
	/**
	 * Each call asks the session factory again; the methods above call it several times per
	 * request.
	 */
	public UserContextInterface getUserContextInfo()
	{
		return this.getUserSessionFactory().getLocalUser();
	}
	

	/**
	 * Leaves the framework process alone and only records an OBJECT_REMOVED status, which
	 * getFullTemplateList uses to hide the instance. Returns the task label or the exception
	 * message.
	 */
	public String deleteProcess(String processId) {
		Task task;
		try {
			task = this.workflowTaskService.getDetails(processId);

			InstanceMappingDTO rootMapping = this.workflowPersistenceService.getWorkflowDao().getInstanceForRootProcessId( processId );
			this.workflowPersistenceService.addProcessStatus(
					task, 
					rootMapping.getInstanceId(), 
					RB.getStringResource("process.aborted.process.status.txt"),
					"OBJECT_REMOVED", 
					this.getUserContextInfo().getName(), 
					null );
			
			return task.getLabel();

		} catch (WorkflowServiceException e) {
			logger.error("delete process failed", e);
			return e.getMessage();
		} catch (Exception e) {
			logger.error(e);
			return e.getMessage();
		}
	}

	
	/**
	 * Like getInstanceInformationForObjectVersion but matches by object id and type across all
	 * versions, and does not fill active object states.
	 */
	public List<InstanceInformationDTO> getInstanceInformationForObject( String objectId, String objectType ) {
		ObjectVersionMappingDTO ovMap = new ObjectVersionMappingDTO();
		ovMap.setObjectId(objectId);
		ovMap.setObjectType(objectType);
		ArrayList<InstanceInformationDTO> infoList = new ArrayList<InstanceInformationDTO>(); 
		List<InstanceMappingDTO> resultList = this.workflowPersistenceService.getWorkflowDao().getInstancesForObjectId(ovMap);
		if( resultList != null && resultList.size() != 0 ) {
			for( InstanceMappingDTO result : resultList ) {					
				// We need the template to get the epxected pattern for the workflow so we can lookup the correct operands and steps
				TemplateMappingDTO template = this.workflowPersistenceService.getTemplateForProcessId(result.getWorkflowInstanceId());
	
				InstanceInformationDTO info = new InstanceInformationDTO();
				info.setInstanceId( result.getInstanceId() );
				info.setInstanceName( result.getInstanceName() );
				info.setInstanceType( template.getWorkflowType() );
				info.setWorkflowInstanceId( result.getWorkflowInstanceId() );
				info.setTemplateId( result.getWorkflowTemplateId() );
				info.setTemplateName( result.getTemplateName() );
				info.setObjectId( result.getObjectId() );
				info.setVersionId( result.getVersionId() );
				info.setObjectType( result.getObjectType() );
				info.setActiveTasks( result.getActiveTasks() );
				info.setStatus( result.getStatus() );
				info.setStatusDate( result.getStatusDate() );
				info.setCommentsId( result.getCommentsId() );
				info.setDescription( result.getDescription() );
				infoList.add( info );
			}
		} 
		return infoList;
	}
		
	
	/**
	 * Applies several operand values to one task and returns label to result ("success", "failed"
	 * for an unchanged value, or an error message). setOneOperand writes each value at once and
	 * also adds it to one TaskDataMap, which is stored in a single call after the loop. A repeated
	 * label keeps the last result, and an exception stops the loop and returns the results
	 * gathered so far.
	 */
	public Map<String,String> resetOperands( String processId, List<OperandDTO> operands ) {
			logger.debug( "********* Starting resetOperands for " + processId + " **********" );
			Date procStartTimer = new Date();
			Date startTime; 
			Date endTime;
			HashMap<String,String> resultMap = new HashMap<String,String>();
			try {
				logger.debug( "Getting details for process: " + processId );
				startTime = new Date();
				Task task = this.workflowTaskService.getDetails(processId);
				endTime = new Date();
				logger.debug( "Getting details for process completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
				String instanceId = task.getRootId();
				logger.debug( "Getting details for root process: " + instanceId );
				startTime = new Date();
				// The root task is fetched once here and passed down so setOneOperand does not
				// fetch it per operand.
				Task rootTask = this.workflowTaskService.getDetails(instanceId);
				endTime = new Date();
				logger.debug( "Getting details for root process completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );

				// Collect all values in one TaskDataMap so they can be
				// stored at one time.
				TaskDataMap dataMap = new TaskDataMap();
				for( OperandDTO operandDTO : operands ) {
					// Each result goes under its operand's label.
					resultMap.put( operandDTO.getLabel(), this.setOneOperand(processId, operandDTO, task, rootTask, dataMap) );
				}
				logger.debug( "Storing data values" );
				startTime = new Date();
				this.workflowTaskService.setDataObjects(task.getId(), dataMap);	
				endTime = new Date();
				logger.debug( "Storing data values completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
			} catch (Exception e) {
				logger.error("reset operand failed.", e);
				return resultMap;
			} finally {
				Date procEndTimer = new Date();
				logger.debug( "********* Completed resetOperand for " + processId + " in " + (procEndTimer.getTime() - procStartTimer.getTime()) + "ms **********" );
			}
			return resultMap;
	}

	
	
	/**
	 * Single-operand variant with no root task. setOneOperand catches its own errors, so the catch
	 * here handles failures from getDetails or the final store; for the version-name operand it
	 * returns the fixed key "invalidversionuuid.failed" instead of the message.
	 */
	public String resetOperand(String processId, OperandDTO operandDTO) {
		logger.debug( "********* Starting resetOperand for " + processId + ":" + operandDTO.label + " **********" );
		Date procStartTimer = new Date();
		try {
			logger.debug( "Getting details for process: " + processId );
			Date startTime = new Date();
			Task task = this.workflowTaskService.getDetails(processId);
			Date endTime = new Date();
			logger.debug( "Getting details for process completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
			TaskDataMap dataMap = new TaskDataMap();
			String result = this.setOneOperand(processId, operandDTO, task, null, dataMap);
			logger.debug( "Storing data value" );
			startTime = new Date();
			this.workflowTaskService.setDataObjects(task.getId(), dataMap);
			endTime = new Date();
			logger.debug( "Storing data value completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
			return result;			
		} catch (Exception e) {
			logger.error("reset operand failed.", e);
			if(operandDTO.getLabel().equals(OPERAND_VERSION_NAME)) return "invalidversionuuid.failed";
			return e.getMessage();
		}finally{
			Date procEndTimer = new Date();
			logger.debug( "********* Completed resetOperand for " + processId + ":" + operandDTO.label + " in " + (procEndTimer.getTime() - procStartTimer.getTime()) + "ms **********" );
		}
	}

	
	/**
	 * Replaces one operand value on a task and reports "success", "failed" when the new text
	 * equals the old, or an exception message; it does not throw for value errors. The path prefix
	 * is "/" on a root task (label equals title, ignoring case) and "/label/" on a subtask, e.g.
	 * operand "Due" on "Review" becomes "/Review/Due". A new data object of the old type and id
	 * receives the converted value and is written immediately, the raw value is also queued in
	 * dataMap for the caller's batch store, and edits on a subtask stamp its modified operands.
	 */
	private String setOneOperand( String processId, OperandDTO operandDTO, Task task, Task rootTask, TaskDataMap dataMap ) 
			throws DataFormatException, RemoteException, ServiceException, WorkflowServiceException {
		try {
			logger.debug( "Processing data value" );
			Date startTime = new Date();
			
			DataObject oldDataObject = null;
			String prefix="";
			if(task.getLabel().equalsIgnoreCase(task.getTitle())){
				prefix="/";
				// A missing operand gives a null oldDataObject, and the getText call below then
				// throws; the outer catch returns that message.
				oldDataObject = task.getDataObject(prefix+operandDTO.getLabel());
			}
			else {
				prefix="/"+task.getLabel()+"/";
				oldDataObject = task.getDataObject(prefix+operandDTO.getLabel());
			}
			
			String operandValue = operandDTO.getValue()!=null?operandDTO.getValue().toString():"";
			String oldValue = "";
			// Non-text operands throw DataFormatException from getText and keep the empty old
			// value, so for them an empty new value counts as unchanged.
			try{
				oldValue = oldDataObject.getText();
			}catch( com.ralnoro.workflow.framework.client.DataFormatException ex ){
				// non-text values keep an empty old value
			}
			// A null text is reset to "" on the old object, while oldValue stays null, so the
			// equality check below never matches it.
			if(oldValue==null) {
				oldDataObject.setText("");
			}
			// A null value becomes "" on the DTO so the toString calls below work; operandValue
			// was already "" in that case.
			if(operandDTO.getValue() == null) {
				operandDTO.setValue("");
			}
				
			// An unchanged value is not stored again.
			if(operandValue.equals(oldValue))
			{
				return "failed";
			}
			DataObject.ObjectType objectType = oldDataObject.getType();
			TaskDataObject dataObject = new TaskDataObject(objectType,operandDTO.getLabel(),"");
			dataObject.setId(oldDataObject.getId());
			if (objectType == DataObject.ObjectType.DATE)  { 
				// Parsed with the default pattern for the default locale; a string in another form
				// throws ParseException, which ends up as the returned message.
				SimpleDateFormat format = new SimpleDateFormat();
				dataObject.setDate(format.parse(operandDTO.getValue().toString()));	
			
			}else if (objectType == DataObject.ObjectType.EMAIL) {
				dataObject.setEmail(operandDTO.getValue().toString());
			
			}else if (objectType == DataObject.ObjectType.ITEM_LIST) {
				// The value must already be a List for ITEM_LIST and a Number for NUMBER; any
				// other type throws ClassCastException, returned as the message.
				dataObject.setItemList((List)operandDTO.getValue());
			
			}else if (objectType == DataObject.ObjectType.NUMBER) {
				dataObject.setNumber((Number)operandDTO.getValue());
				
			}else if (objectType == DataObject.ObjectType.TEXT) {
				dataObject.setText(operandDTO.getValue().toString());
			
			}else if (objectType == DataObject.ObjectType.URL) {
				URL url = new URL(operandDTO.getValue().toString());
				dataObject.setURL(url);
			
			}else if (objectType == DataObject.ObjectType.XML_OBJECT) {
				dataObject.setXMLValue(operandDTO.getValue().toString());			
			
			}
			// We need to add the value to the TaskDataMap so we can store all the 
			// values at one time.
			dataMap.add( prefix+operandDTO.getLabel(), operandDTO.getValue() );
			
			
			// If the operand is being changed on an activity then we need to
			// mark the modified date on the activity.
			String instanceId = task.getRootId();
			
			Set<DataObject> dataObjects = new HashSet<DataObject>();
			dataObjects.add(dataObject);
			
			// Immediate write of the typed object; the dataMap entry is stored again later by the
			// caller.
			this.workflowTaskService.setDataObjects(dataObjects);
			String log="";
			// The root check decides both the message key (instance or activity property) and
			// whether modified operands are stamped.
			if(processId.equalsIgnoreCase(instanceId)){
				log = (oldValue !=null && !"".equals(oldValue)) ? 
						Message.format(txt("workflow.modifyinstanceproperty.fmt.txt"),task.getLabel(), operandDTO.getLabel(), oldValue, operandDTO.getValue().toString()) : 
							Message.format(txt("workflow.setinstanceproperty.fmt.txt"),task.getLabel(), operandDTO.getLabel(), operandDTO.getValue().toString()); 
			}
			else{
				log = (oldValue !=null && !"".equals(oldValue)) ? 
						Message.format(txt("workflow.modifyactivityproperty.fmt.txt"),task.getLabel(), operandDTO.getLabel(), oldValue, operandDTO.getValue().toString()) : 
							Message.format(txt("workflow.setactivityproperty.fmt.txt"),task.getLabel(), operandDTO.getLabel(), operandDTO.getValue().toString()); 
				addModifiedActivityOperand(task);
			}
		
			return "success";

		} catch (Exception e) {
			logger.error("reset operand failed.", e);
			return e.getMessage();
		}	
	}
	
	/**
	 * Reads a text from the package's Resources bundle.
	 */
	private String txt(String key) {
		return ResourceBundleHandler.getRBString(key, RESOURCEBUNDLENAME);
	}
	
	/**
	 * Turns a framework object into a ProcessDTO. Definitions get creator, creation date and
	 * description from their attributes. Tasks get owner, state, start and end times in epoch
	 * milliseconds, operands, root id and comment object id; INSTANCE adds the definition label,
	 * while the other modes add instance label, instance and version UUIDs from the root,
	 * participants, transitions and lock state, and ACTIVITY also adds the actual owner. rootTask
	 * may be null, and the helpers then fetch the root themselves.
	 */
	private ProcessDTO fillInProcessDTO(WorkflowCommon task,Task rootTask,String type) throws Exception {	
		ProcessDTO rtnVal = new ProcessDTO();
		rtnVal.id = task.getId();
		rtnVal.label = task.getLabel();
		logger.debug( "Initializing " + type + ": " + task.getLabel() + " {" + task.getId() + "}" );
		Date procStartTime = new Date();

		if (task instanceof ProcessDefinitionInfo) {
			String creator = ((ProcessDefinitionInfo) task).getAttribute("createdBy");
			if (creator != null)
				rtnVal.creator = creator;

			String creationDate = ((ProcessDefinitionInfo) task)
					.getAttribute("dateCreated");
			if (creationDate != null)
				rtnVal.creationDate = getLongDate(creationDate);
			rtnVal.description=task.getDescription();
			
		} else {
			String creator = ((Task) task).getOwner();
			if (creator != null)
				rtnVal.creator = creator;
			
			// Example: a STARTED milestone that is locked reads "In_Progress", an unlocked one
			// "STARTED", and a FINISHED one keeps "FINISHED".
			if(type.equalsIgnoreCase(MILESTONE))
			{
				if(((Task) task).getState() == TaskInfo.TaskState.STARTED && ((Task) task).isLocked()) {
					rtnVal.state = String.valueOf(MilestoneState.In_Progress);
				}
				else if(((Task) task).getState() == TaskInfo.TaskState.STARTED) {
					rtnVal.state = String.valueOf(MilestoneState.STARTED);
				}
				else {
					rtnVal.state = String.valueOf(((Task) task).getState());
				}
			}
			else{
				rtnVal.state = String.valueOf(((TaskInfo) task).getState());			
			}
			
			// The completer is read from the milestone's own path, e.g. "/Design/Completed By".
			if(type.equalsIgnoreCase(MILESTONE) && ((Task) task).getDataObject("/"+task.getLabel()+"/"+OPERAND_COMPLETEDBY)!=null ) {
				rtnVal.updatedBy = String.valueOf(((Task)task).getDataObject( "/"+task.getLabel()+"/"+OPERAND_COMPLETEDBY ).getText());
			}
			
			
			if (((TaskInfo) task).getStartDate() != null) {
				rtnVal.startDate = ((TaskInfo) task).getStartDate().getTime();
			}
			
			if(type.equalsIgnoreCase(MILESTONE))
			    {
			    if (((TaskInfo) task).getEndDate() != null) {
					rtnVal.endDate = ((TaskInfo) task).getEndDate().getTime();
				}
			    }
			else{
			    if (((TaskInfo) task).getEndDate() != null) {
					rtnVal.endDate = ((TaskInfo) task).getEndDate().getTime();
				}
			}
		
			rtnVal.operands = getOperands((Task)task);
			rtnVal.rootProcessId = ((Task)task).getRootId();
			// The comment object id always comes from the root task's "/_comment_object_id"
			// operand, so every step of an instance shares it.
			rtnVal.commentObjectId = getCommentObjectIdForRootProcess(rtnVal.rootProcessId,rootTask);
			

			if( type.equalsIgnoreCase(INSTANCE)) {
				rtnVal.definitionLabel = workflowDefinitionService.getWorkflowDefinitionbyTaskId(task.getId()).getLabel();
			} else {
				rtnVal.instanceLabel=((Task)task).getTitle(); // Root task's title is instance label.
				String instanceUUID = getRootTaskDataObjectText((Task)task, rootTask,"/"+OPERAND_INSTANCE_UUID);
				if( instanceUUID!=null) {
					rtnVal.instanceUUID = instanceUUID;
				}
					
				String instanceVersionUUID = getRootTaskDataObjectText((Task)task, rootTask,"/"+OPERAND_VERSION_UUID);
			
				if( instanceVersionUUID != null ) {
					rtnVal.versionUUID = instanceVersionUUID;
				}
			
				rtnVal.aces = getAces((Task)task);
				rtnVal.statuses = getStatuses((Task)task);
			
				rtnVal.isLocked = ((Task)task).isLocked();
			
				if (type.equalsIgnoreCase(ACTIVITY)) {
					rtnVal.actualOwnerAces=getActualOwnerAces((Task)task);
				}
				
				rtnVal.description=((Task)task).getDescription();
			}
			
		}
		Date procEndTime = new Date();
		logger.debug( "   Initialization completed in " + (procEndTime.getTime() - procStartTime.getTime()) + "ms" );
		return rtnVal;
	}
	
	/**
	 * Copies id, label and path from the transition; the label key is not used in the result.
	 */
	private StatusDTO fillInStatusDTO(String statusLabel, Transition transition) {
		StatusDTO rtnVal = new StatusDTO();
		rtnVal.id = transition.getId();
		rtnVal.label = transition.getLabel();
		rtnVal.labelPath = transition.getPath();
		return rtnVal;
	}
	
	/**
	 * Converts a data object to an OperandDTO: DATE becomes epoch milliseconds or null, ITEM_LIST
	 * a list of trimmed strings, URL its string or "", and other types their raw value. A
	 * DataFormatException is logged and gives null.
	 */
	private OperandDTO fillInOperandDTO(String labelPath, DataObject dataObject) {
		try {
			OperandDTO rtnVal = new OperandDTO();
			
			DataObject.ObjectType objectType = dataObject.getType();
			if (objectType == DataObject.ObjectType.TEXT) {
				rtnVal.value = dataObject.getText();
				
			} else if (objectType == DataObject.ObjectType.NUMBER) {
				rtnVal.value = dataObject.getNumber();
				
			} else if (objectType == DataObject.ObjectType.DATE) {
				if(dataObject.getDate()!= null)
					rtnVal.value = dataObject.getDate().getTime();
				else
					rtnVal.value = null;
				
			} else if (objectType == DataObject.ObjectType.ITEM_LIST) {
				List<String> listValues = new ArrayList<String>(dataObject.getItemList().size());
				for(String value : dataObject.getItemList())
					listValues.add(value.trim());
				rtnVal.value = listValues;
				
			} else if (objectType == DataObject.ObjectType.EMAIL) {
				rtnVal.value = dataObject.getEmail();
				
			}else if (objectType == DataObject.ObjectType.URL) {
				if(dataObject.getURL()!=null)
					rtnVal.value = (dataObject.getURL()).toString();
				else
					rtnVal.value = "";
				
			}else if (objectType == DataObject.ObjectType.XML_OBJECT) {
				rtnVal.value = dataObject.getXMLValue();
			
			}
			//add some configuration information to the operand.
			rtnVal.id = dataObject.getId();
			rtnVal.label = dataObject.getLabel();
			// Example: "Process Title" contains "Process" and is never editable; "_process_UUID"
			// does not match because contains is case-sensitive, so it relies on the readonly
			// attribute; "Notes" without the attribute is editable.
			if(dataObject.getAttribute( OPERAND_EDITABLE )!=null && Boolean.parseBoolean(dataObject.getAttribute( OPERAND_EDITABLE ))) {
				rtnVal.editable = false;
			}
			else if (rtnVal.label.contains("Process") || rtnVal.label.contains("MM_") ){
				rtnVal.editable = false;
			}else{
				rtnVal.editable = true;
			}
			rtnVal.type = String.valueOf(objectType);
			
			return rtnVal;
		} catch (DataFormatException dfe) {
			logger.error("data format error.", dfe);
			return null;
		}
	}
	
	/**
	 * Returns null for a null task, otherwise one StatusDTO per transition, i.e. the exit paths a
	 * caller can choose.
	 */
	private Set<StatusDTO> getStatuses(Task task) {
		if (task == null)
			return null;

		Set<StatusDTO> rtnVal = new HashSet<StatusDTO>();
		Map<String, Transition> transitionMap = task.getTransitions();
		for (String statusLabel : transitionMap.keySet()) {
			rtnVal.add(fillInStatusDTO(statusLabel, transitionMap
					.get(statusLabel)));
		}

		return rtnVal;
	}

	/**
	 * Converts every data object on the task. An operand whose label ends with
	 * "DCM_ObjectVersionUUID" takes the root's "/DCM_ObjectVersionUUID" text instead; when the
	 * root has none or it is empty, that operand is made editable so the version can be entered.
	 * That lookup passes no root, so it fetches the root each time.
	 */
	private Set<OperandDTO> getOperands(Task task) {
		Set<OperandDTO> rtnVal = new HashSet<OperandDTO>();
		Map<String, DataObject> dataObjectMap = task.getDataObjects();
		for (String labelPath : dataObjectMap.keySet()) {
			DataObject dataObject = dataObjectMap.get(labelPath);
			OperandDTO operandDTO = fillInOperandDTO(dataObject.getLabel(), dataObject);
			if( dataObject.getLabel().endsWith( OPERAND_VERSION_UUID ) ) {
				String instanceVersionUUID = getRootTaskDataObjectText( task,null,"/"+OPERAND_VERSION_UUID );
				if( instanceVersionUUID != null && !"".equals(instanceVersionUUID)) {
					operandDTO.value = instanceVersionUUID;
				}else{
					operandDTO.editable = true;
				}
			}
			rtnVal.add(operandDTO);

		}
		return rtnVal;
	}
	
	/**
	 * Stamps the current user and time on a task. When any data object path contains "Modified By"
	 * and is TEXT, every such path gets the user name and every NUMBER path containing "Date
	 * Modified" gets the current epoch milliseconds, all in one setDataObjects call. Otherwise
	 * both operands are created as editable. Workflow errors are logged, not thrown.
	 */
	private void addModifiedActivityOperand(Task task) throws RemoteException {
		
		try {
			// updating the modified date if it exists other wise add the operand.
			Boolean operandExisted=false;
			Map<String, DataObject> dataObjectList  = task.getDataObjects();
			TaskDataMap dataMap = new TaskDataMap();
			for (String labelPath : dataObjectList.keySet()) {
				if (labelPath.contains(OPERAND_MODIFIEDBY) && dataObjectList.get(labelPath).getType() == DataObject.ObjectType.TEXT) {
					dataMap.put(labelPath, getUserContextInfo().getName());
					operandExisted=true; 
				}
				if (labelPath.contains(OPERAND_MODIFIEDDATE) && dataObjectList.get(labelPath).getType() == DataObject.ObjectType.NUMBER) {
					dataMap.put(labelPath, (new Date()).getTime());
				}
			}
			// The existence test looks only at "Modified By", so a task that has "Date Modified"
			// but no "Modified By" gets a second "Date Modified" created.
			if (!operandExisted) {
				addOperand(DataObject.ObjectType.TEXT, task.getId(), OPERAND_MODIFIEDBY, getUserContextInfo().getName(), false);
				addOperand(DataObject.ObjectType.NUMBER, task.getId(), OPERAND_MODIFIEDDATE, (new Date()).getTime(), false);
			}else{
				this.workflowTaskService.setDataObjects(task.getId(), dataMap);
			}
		} catch (WorkflowServiceException wfe) {
			logger.error("workflow service error.", wfe);
		}
	}
	
	/**
	 * One AceDTO per participant, with type and role as enum names.
	 */
	private Set<AceDTO> getAces(Task task) throws Exception {
		Set<AceDTO> rtnVal = new HashSet<AceDTO>();

		Set<Participant> acl = task.getParticipants();
		Iterator<Participant> iter = acl.iterator();
		while (iter.hasNext()) {
			AceDTO aceDTO = new AceDTO();
			Participant participant = iter.next();
			aceDTO.type = String.valueOf(participant.getType());
			aceDTO.name = participant.getName();
			aceDTO.role = String.valueOf(participant.getRole());
			rtnVal.add(aceDTO);
		}
		return rtnVal;
	}

	/**
	 * Returns the name of the first actual owner the participant set yields, or "" when there is
	 * none; the comma added and then cut leaves only that single name, e.g. "u1".
	 */
	private String getActualOwnerAces(Task task) throws Exception {
		String rtnVal = "";
		// Get actual owners
		ParticipantFilter filter = new ParticipantFilter();
		filter.addRole(Participant.WorkflowRole.ACTUAL_OWNER);
		Set<Participant> aces = task.getParticipants(filter);
		Iterator<Participant> iter = aces.iterator();
		if (iter.hasNext()) {
			AceDTO aceDTO = new AceDTO();
			Participant participant = iter.next();
			aceDTO.type = String.valueOf(participant.getType());
			aceDTO.name = participant.getName();
			aceDTO.role = String.valueOf(participant.getRole());
			rtnVal=rtnVal.concat(aceDTO.name+",");
			return rtnVal.substring(0, rtnVal.length()-1);
		}
		else {
			return "";
		}
	}
	
	/**
	 * Creates a new data object on the task with a fresh UniqueId, marked readonly "true" or
	 * "false" from the flag. It never looks for an existing operand with the same label, so
	 * repeated calls add duplicates; resetOperand is the path that changes an existing value. TEXT
	 * uses toString, so a null value throws NullPointerException, and a value of the wrong class
	 * for the other types throws ClassCastException; both reach the caller, while
	 * DataFormatException and WorkflowServiceException are only logged.
	 */
	private void addOperand(DataObject.ObjectType type,String taskId,String label,Object value, boolean readOnly) {
		try {
			Set<DataObject> dataset= new HashSet<DataObject>();
			TaskDataObject dataObject = new TaskDataObject(type);
			dataObject.setLabel(label);
			dataObject.setId(UniqueId.getId());
			dataObject.setTaskId(taskId);
			if (!readOnly) {
				dataObject.setAttribute( OPERAND_EDITABLE, "false" );
			} else {
				dataObject.setAttribute( OPERAND_EDITABLE, "true" );
			}
			
			if (type == DataObject.ObjectType.TEXT) {
				dataObject.setText(value.toString());
				
			} else if (type == DataObject.ObjectType.NUMBER) {
				dataObject.setNumber((Number)value);
				
			} else if (type == DataObject.ObjectType.DATE) {
				dataObject.setDate((Date)value);
				
			} else if (type == DataObject.ObjectType.ITEM_LIST) {
				dataObject.setItemList((List)value);
				
			} else if (type == DataObject.ObjectType.URL) {
				dataObject.setURL((URL)value);
				
			} else if (type == DataObject.ObjectType.EMAIL) {
				dataObject.setEmail((String)value);
				
			} else if (type == DataObject.ObjectType.XML_OBJECT) {
				dataObject.setXMLValue((String)value);
			}
			
			try {
				dataset.add(dataObject);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			this.workflowTaskService.createDataObjects(dataset);
			
		} catch (DataFormatException e) {
			logger.error("data format error.",e );
		} catch ( WorkflowServiceException e) {
			logger.error("workflowService error.", e);
		}
		
	}

	/**
	 * Expects a date, "T", a time, and one trailing character such as a zone letter: the last
	 * character is cut, "T" is replaced by a space and the result is parsed with
	 * custDateFormatter. A parse failure returns 0, and a value without "T" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Long getLongDate(String mydate)
	{
		Date newdate = null;
		Long returnTime = 0L;
		
		String [] dateAndTime = mydate.split("T");
		dateAndTime[1] = dateAndTime[1].substring(0,dateAndTime[1].length()-1);
		String acceptableDateformate = dateAndTime[0] + " " + dateAndTime[1];
		try
		{
			newdate = custDateFormatter.parse(acceptableDateformate);
			returnTime = newdate.getTime();
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return returnTime;
	}
	
	/**
	 * Reads the text of a root-task data object at dataPath, fetching the root by workflowTask's
	 * root id only when rootTask is null. A supplied rootTask is used as given. Returns null when
	 * the object is missing or any error occurs, so callers treat null as "not set".
	 */
	private String getRootTaskDataObjectText( Task workflowTask, Task rootTask, String dataPath ) {	
		try {
			String instanceId = workflowTask.getRootId();
			logger.debug( "Getting details for root task: " + instanceId );
			if( rootTask == null ) {
				Date startTime = new Date();
				rootTask = this.workflowTaskService.getDetails(instanceId);
				Date endTime = new Date();
				logger.debug( "   Getting root task details completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
			} else {
				logger.debug( "Root task " + rootTask.getId() + " is already defined."  );
			}
				
			if( rootTask.getDataObject(dataPath) == null ) {
				return null;
			}

			logger.debug( "Getting data object " + dataPath + " for task " + instanceId );
			String dataText = rootTask.getDataObject(dataPath).getText();
			logger.debug( "   Data object value: " + dataText );
			return dataText;
		} catch (WorkflowServiceException e) {
			logger.error("Finishing process failed", e);
			return null;
		} catch (com.ralnoro.workflow.framework.client.DataFormatException dfe) {
			logger.error("data format error.", dfe);
			return null;
		} catch (Exception e) {
			logger.error("general error.", e);
			return null;
		}	
	}
	
	// This is no longer used.
	@SuppressWarnings("unused")
	private String getMappingWorkflowRole(String role) {
		
		if (role.equalsIgnoreCase(String.valueOf(Participant.WorkflowRole.ACTUAL_OWNER))) {
			return txt("workflow.role.actualOwner.txt");
		}
		if (role.equalsIgnoreCase(String.valueOf(Participant.WorkflowRole.POTENTIAL_OWNER))) {
			return txt("workflow.role.potentialOwners.txt");
		}
		if (role.equalsIgnoreCase(String.valueOf(Participant.WorkflowRole.BUSINESS_ADMINISTRATOR))) {
			return txt("workflow.role.businessAdministrators.txt");
		}
		return role;
		
	}

	/**
	 * Returns the text of the root's "/_comment_object_id" operand, fetching the root when none is
	 * passed; null when the operand is absent or a workflow or format error occurs.
	 */
	private String getCommentObjectIdForRootProcess(String rootProcessId,Task rootTask) {
		try {
			String commentObjectId;
			logger.debug( "Getting comment id for root process: " + rootProcessId  );
			
			if( rootTask == null ) {
				Date startTime = new Date();
				rootTask = this.workflowTaskService.getDetails(rootProcessId);
				Date endTime = new Date();
				logger.debug( "   Getting comment id completed in " + (endTime.getTime() - startTime.getTime()) + "ms" );
			}
			DataObject dataObject = rootTask.getDataObject("/" +OPERAND_COMMENT_OBJECT_ID);
			if (dataObject == null) {
				return null;
			} else
				commentObjectId = dataObject.getText();

			return commentObjectId;
		} catch (WorkflowServiceException e) {
			logger.error("workflow service error.",e);
			return null;
		} catch (com.ralnoro.workflow.framework.client.DataFormatException dfe) {
			logger.error("data format error.", dfe);
			return null;
		}

	}
	
	@SuppressWarnings("unused")
	private String generateMilestoneLogMessage(String name,String taskName,String startDate,String endDate,String updatedBy,String status) {
		StringBuffer buf = new StringBuffer();
		buf.append("Milestone:"+name+";");
		buf.append("Task:"+taskName+";");
		buf.append("StartDate:"+startDate+";");
		buf.append("EndDate:"+endDate+";");
		buf.append("UpdatedBy:"+updatedBy+";");
		buf.append("Status:"+status);
		return buf.toString();
	}
	
	/**
	 * Lists component codes whose root URL resolves to a non-empty value, "BRM_RULEFLOW" before
	 * "MM_PROJECT"; the list is empty when neither resolves. Each call asks urlGenerator again.
	 */
	public List<String> getSupportedComponents() {
		
		ArrayList<String> componentList = new ArrayList<String> ();
		
		if (this.hasSoftwareComponentBRM()) {
			componentList.add( "BRM_RULEFLOW" );
		}
		if (this.hasSoftwareComponentMM()) {
			componentList.add( "MM_PROJECT" );
		}
		return componentList;		
	}
	
	
	/**
	 * True only when urlGenerator returns a non-empty root URL for the fixed component name; any
	 * exception, including a null urlGenerator, means false.
	 */
	private boolean hasSoftwareComponentBRM () {
		boolean hasBRM = false;
		try {
			String brmUrl = this.urlGenerator.getRootInternalUrl("Business Rules Manager Web 3.2");
			if( brmUrl != null && brmUrl.length() > 0 ) {
				hasBRM = true;
			}
		} catch( Exception e ) {
			// Getting here means we cannot find this component. 
		}
		return( hasBRM );
	}

	/**
	 * Same probe as hasSoftwareComponentBRM for a second fixed component name.
	 */
	private boolean hasSoftwareComponentMM () {
		boolean hasMM = false;
		try {
			String mmUrl = this.urlGenerator.getRootInternalUrl("Model Manager Mid-Tier 14.2");
			if( mmUrl != null && mmUrl.length() > 0 ) {
				hasMM = true;
			}
		} catch( Exception e ) {
			// Getting here means we cannot find this component. 
		}
		return( hasMM );
	}

	@SuppressWarnings("unused")
	private boolean isBRMOnly () {
		boolean brmonly = false;
		if( this.hasSoftwareComponentBRM() && !this.hasSoftwareComponentMM() ) {
			brmonly = true;
		}
		return( brmonly );
	}
	
	
	@SuppressWarnings("unused")
	private boolean isMMOnly () {
		boolean mmOnly = false;
		if( !this.hasSoftwareComponentBRM() && this.hasSoftwareComponentMM() ) {
			mmOnly = true;
		}
		return( mmOnly );
	}
	

	/**
	 * True only when both components resolve; each call makes two URL lookups.
	 */
	private boolean isEDMOnly () {
		boolean edmOnly= false;
		if( this.hasSoftwareComponentBRM() && this.hasSoftwareComponentMM() ) {
			edmOnly = true;
		}
		return( edmOnly );
	}
	

	/**
	 * Runnable for one work item: it registers the task id in the control table shared with
	 * queryWorkList, fetches object information for the stored mapping, copies object and version
	 * names onto the ProcessDTO when a version id came back, then removes the id. All table access
	 * synchronizes on the table itself, the same monitor queryWorkList waits on.
	 */
	class InfoThread implements Runnable {
		private InstanceMappingDTO instanceMap;
		private Task task;
		private ProcessDTO process;
		private HashMap<String,String> infoCtrlTable;
		
		public InfoThread( HashMap<String,String> ctrlTable, InstanceMappingDTO iMap, Task curTask, ProcessDTO curProcess ) {
			this.instanceMap = iMap;
			this.task = curTask;
			this.process = curProcess;
			this.infoCtrlTable = ctrlTable;
		}
		public void run() {
			synchronized( this.infoCtrlTable ) {
				// The entry appears only once run starts; queryWorkList's wait loop sees nothing
				// for a thread that has not yet run.
				this.infoCtrlTable.put(task.getId(), task.getId());
			}
			ObjectInformationDTO objInfo = WorkflowFacade.this.commonWorkflowFacade.getObjectInformation(this.instanceMap.getObjectId(), this.instanceMap.getVersionId(), this.instanceMap.getObjectType());
			if (objInfo.getVersionId()==null || objInfo.getVersionId().length() == 0) {
				logger.warn( "Task " + task.getId() + ": No valid version id. Task could not be migrated." );
			} else {
				this.process.setObjectName(objInfo.getObjectName());
				this.process.setVersionName(objInfo.getVersionName());
			}
			synchronized( this.infoCtrlTable ) {
				this.infoCtrlTable.remove(task.getId());
			}
			
		}
	}
}
