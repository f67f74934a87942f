// Stand-in for the workflow engine's client type Participant, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import java.util.Objects;

public class Participant {
	public enum ParticipantType {
		USER, GROUP, ORGANIZATIONAL_ROLE
	}

	public enum WorkflowRole {
		POTENTIAL_OWNER, BUSINESS_ADMINISTRATOR, ACTUAL_OWNER
	}

	private final String name;
	private final ParticipantType type;
	private final WorkflowRole role;

	public Participant(String name, ParticipantType type, WorkflowRole role) {
		this.name = name;
		this.type = type;
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public ParticipantType getType() {
		return type;
	}

	public WorkflowRole getRole() {
		return role;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Participant && Objects.equals(name, ((Participant) o).name)
				&& type == ((Participant) o).type && role == ((Participant) o).role;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type, role);
	}
}
