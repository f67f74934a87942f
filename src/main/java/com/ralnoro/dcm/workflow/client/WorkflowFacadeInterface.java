package com.ralnoro.dcm.workflow.client;

/**
 * The remote face of the workflow facade.
 */
public interface WorkflowFacadeInterface {

}
