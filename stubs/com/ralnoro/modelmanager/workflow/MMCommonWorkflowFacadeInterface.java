// Stand-in for the Model Manager component's workflow provider interface, which no registry serves.
package com.ralnoro.modelmanager.workflow;

import com.ralnoro.dcm.workflow.client.DCMWorkflowProvider;

public interface MMCommonWorkflowFacadeInterface extends DCMWorkflowProvider {
}
