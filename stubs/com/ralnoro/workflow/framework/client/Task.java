// Stand-in for the workflow engine's client type Task, which no registry serves: only the members this project calls.
package com.ralnoro.workflow.framework.client;

import com.ralnoro.workflow.framework.client.impl.TaskDataObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A task as the engine hands it out: the root of an instance, one of its steps, or a definition's
 * step. Subtasks, transitions and data objects keep their order.
 */
public class Task implements TaskInfo {
	String id;
	String label;
	String title;
	String rootId;
	String parentId;
	String owner;
	TaskState state = TaskState.UNSTARTED;
	boolean locked;
	Date startDate;
	Date endDate;
	Map<String, String> attributes = new HashMap<String, String>();
	Map<String, TaskInfo> subtasks = new LinkedHashMap<String, TaskInfo>();
	Map<String, Transition> transitions = new LinkedHashMap<String, Transition>();
	Map<String, DataObject> dataObjects = new LinkedHashMap<String, DataObject>();
	Set<Participant> participants = new HashSet<Participant>();

	/** A copy of this task and its steps, as a remote call would hand it out. */
	Task copy() {
		Task c = new Task();
		c.id = id;
		c.label = label;
		c.title = title;
		c.rootId = rootId;
		c.parentId = parentId;
		c.owner = owner;
		c.state = state;
		c.locked = locked;
		c.startDate = startDate;
		c.endDate = endDate;
		c.attributes.putAll(attributes);
		for (TaskInfo step : subtasks.values()) {
			c.subtasks.put(step.getLabel(), ((Task) step).copy());
		}
		c.transitions.putAll(transitions);
		for (Map.Entry<String, DataObject> e : dataObjects.entrySet()) {
			c.dataObjects.put(e.getKey(), ((TaskDataObject) e.getValue()).copy());
		}
		c.participants.addAll(participants);
		return c;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** The label of the instance: a step's title is its root's label. */
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return attributes.get("description");
	}

	public String getRootId() {
		return rootId;
	}

	public String getOwner() {
		return owner;
	}

	public TaskState getState() {
		return state;
	}

	public boolean isLocked() {
		return locked;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public Map<String, TaskInfo> getSubtasks() {
		return subtasks;
	}

	public Map<String, Transition> getTransitions() {
		return transitions;
	}

	public Transition getTransition(String path) {
		for (Transition transition : transitions.values()) {
			if (transition.path.equals(path)) {
				return transition;
			}
		}
		return null;
	}

	public Map<String, DataObject> getDataObjects() {
		return dataObjects;
	}

	public DataObject getDataObject(String path) {
		return dataObjects.get(path);
	}

	public Set<Participant> getParticipants() {
		return participants;
	}

	public Set<Participant> getParticipants(ParticipantFilter filter) {
		Set<Participant> kept = new HashSet<Participant>();
		for (Participant participant : participants) {
			if (filter.roles.contains(participant.getRole())) {
				kept.add(participant);
			}
		}
		return kept;
	}
}
