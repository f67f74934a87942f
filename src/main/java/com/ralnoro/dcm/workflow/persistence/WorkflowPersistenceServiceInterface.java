package com.ralnoro.dcm.workflow.persistence;

/**
 * WorkflowPersistenceServiceInterface provides persistence support for the
 * Model Manager Workflow framework.
 */
public interface WorkflowPersistenceServiceInterface {

}
