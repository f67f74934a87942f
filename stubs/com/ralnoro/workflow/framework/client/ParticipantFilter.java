// Stand-in for the workflow engine's client type ParticipantFilter, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.HashSet;
import java.util.Set;

public class ParticipantFilter {
	final Set<Participant.WorkflowRole> roles = new HashSet<Participant.WorkflowRole>();

	public void addRole(Participant.WorkflowRole role) {
		roles.add(role);
	}
}
