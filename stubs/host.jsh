// Stand-in for the host mid-tier's start: loads the host's Spring context with the workflow
// module's context joined to it, and binds context, facade and engine for calls by hand.
import com.ralnoro.dcm.workflow.dto.*;
import com.ralnoro.dcm.workflow.impl.*;
import java.util.*;
var context = new org.springframework.context.support.ClassPathXmlApplicationContext("host-context.xml", "com/ralnoro/dcm/workflow/dcm-workflow-context.xml");
var facade = context.getBean("workflowFacade", WorkflowFacade.class);
var engine = context.getBean("workflowEngine", com.ralnoro.workflow.framework.client.InMemoryWorkflowEngine.class);
System.out.println("Ready: context, facade and engine are bound.");
