// Stand-in for the host's workflow template service, which no registry serves; the project only holds it.
package com.ralnoro.workflow.template.client;

public interface WorkflowTemplateService {
}
