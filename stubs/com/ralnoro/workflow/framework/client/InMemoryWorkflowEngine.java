// Stand-in for the workflow engine server, which can't be had here: a plain in-memory engine that
// serves WorkflowTaskService, WorkflowDefinitionService and WorkflowTaskQueryService. Definitions
// come from a text file (the default is stubs/workflow-definitions.txt, which tells the format);
// instances, tasks, participants and data objects live in memory and start empty at each start.
package com.ralnoro.workflow.framework.client;

import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.workflow.framework.client.impl.TaskDataObject;
import com.ralnoro.workflow.util.UniqueId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.io.Resource;

public class InMemoryWorkflowEngine implements WorkflowTaskService, WorkflowDefinitionService, WorkflowTaskQueryService {
	private static final String END = "end";

	/** Every task by id: the steps of definitions and the tasks of instances. */
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private final Map<String, ProcessDefinitionInfo> definitions = new LinkedHashMap<String, ProcessDefinitionInfo>();
	/** The definition each instance was started from, by the instance's root id. */
	private final Map<String, ProcessDefinitionInfo> instances = new LinkedHashMap<String, ProcessDefinitionInfo>();
	private UserSessionFactory userSessionFactory;

	public void setUserSessionFactory(UserSessionFactory value) {
		userSessionFactory = value;
	}

	/**
	 * Reads the definitions. Each line is a keyword and its text; a line indented deeper than a
	 * definition or step line belongs to it.
	 */
	public synchronized void setDefinitions(Resource file) throws IOException, DataFormatException {
		List<Object[]> open = new ArrayList<Object[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String text = line.trim();
				if (text.isEmpty() || text.startsWith("#")) {
					continue;
				}
				int indent = line.indexOf(text.charAt(0));
				while (!open.isEmpty() && (Integer) open.get(open.size() - 1)[0] >= indent) {
					open.remove(open.size() - 1);
				}
				Task owner = open.isEmpty() ? null : (Task) open.get(open.size() - 1)[1];
				String[] words = text.split("\\s+", 2);
				String rest = words.length > 1 ? words[1].trim() : "";
				if (words[0].equals("definition")) {
					Task root = newTask(rest, null);
					ProcessDefinitionInfo definition = new ProcessDefinitionInfo(root.id, rest, root.attributes);
					definitions.put(root.id, definition);
					open.add(new Object[] { indent, root });
				} else if (words[0].equals("step")) {
					Task step = newTask(rest, owner);
					owner.subtasks.put(rest, step);
					open.add(new Object[] { indent, step });
				} else if (words[0].equals("tag")) {
					definitions.get(owner.id).tags.add(rest);
				} else if (words[0].equals("attribute")) {
					String[] pair = rest.split("=", 2);
					owner.attributes.put(pair[0].trim(), pair[1].trim());
				} else if (words[0].equals("operand")) {
					String[] typeAndPair = rest.split("\\s+", 2);
					String[] pair = typeAndPair[1].split("=", 2);
					DataObject.ObjectType type = DataObject.ObjectType.valueOf(typeAndPair[0]);
					TaskDataObject operand = new TaskDataObject(type, pair[0].trim(), owner.id);
					operand.setId(UniqueId.getId());
					operand.set(type, convert(type, pair.length > 1 ? pair[1].trim() : ""));
					owner.dataObjects.put(path(owner, operand.getLabel()), operand);
				} else if (words[0].equals("transition")) {
					String[] parts = rest.split("\\|");
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 2; i < parts.length; i++) {
						String[] pair = parts[i].split("=", 2);
						attributes.put(pair[0].trim(), pair[1].trim());
					}
					String label = parts[0].trim();
					owner.transitions.put(label, new Transition(UniqueId.getId(), label, "/" + owner.label + "/" + label,
							parts[1].trim(), attributes));
				} else {
					throw new IOException("Unknown line in " + file + ": " + line);
				}
			}
		}
	}

	private Task newTask(String label, Task parent) {
		Task task = new Task();
		task.id = UniqueId.getId();
		task.label = label;
		task.rootId = parent == null ? task.id : parent.rootId;
		task.parentId = parent == null ? null : parent.id;
		task.title = parent == null ? label : tasks.get(task.rootId).label;
		tasks.put(task.id, task);
		return task;
	}

	private static String path(Task task, String label) {
		return task.id.equals(task.rootId) ? "/" + label : "/" + task.label + "/" + label;
	}

	private String currentUser() {
		return userSessionFactory.getLocalUser().getName();
	}

	private Task task(String id) throws WorkflowServiceException {
		Task task = tasks.get(id);
		if (task == null) {
			throw new WorkflowServiceException("No task or definition has the id " + id);
		}
		return task;
	}

	/** The task and all the steps under it. */
	private static List<Task> tree(Task task) {
		List<Task> all = new ArrayList<Task>();
		all.add(task);
		for (TaskInfo step : task.subtasks.values()) {
			all.addAll(tree((Task) step));
		}
		return all;
	}

	/** Converts a value given as text, or in another form, to an object type's value. */
	private static Object convert(DataObject.ObjectType type, Object value) throws DataFormatException {
		if (value == null || (value instanceof String && ((String) value).isEmpty() && type != DataObject.ObjectType.TEXT)) {
			return null;
		}
		try {
			switch (type) {
			case NUMBER:
				return value instanceof Number ? value
						: value.toString().contains(".") ? (Number) Double.valueOf(value.toString()) : (Number) Long.valueOf(value.toString());
			case DATE:
				return value instanceof Date ? value
						: value instanceof Number ? new Date(((Number) value).longValue()) : new SimpleDateFormat().parse(value.toString());
			case ITEM_LIST:
				return value instanceof List ? value : new ArrayList<String>(Arrays.asList(value.toString().split(",")));
			case URL:
				return value instanceof URL ? value : new URL(value.toString());
			default:
				return value.toString();
			}
		} catch (Exception e) {
			throw new DataFormatException("Can't read " + value + " as " + type + ": " + e.getMessage());
		}
	}

	private static void start(Task task) {
		task.state = TaskInfo.TaskState.STARTED;
		task.startDate = new Date();
		task.endDate = null;
		task.locked = false;
		if (!task.subtasks.isEmpty()) {
			start((Task) task.subtasks.values().iterator().next());
		}
	}

	private static void end(Task task, TaskInfo.TaskState state) {
		task.state = state;
		task.endDate = new Date();
		task.locked = false;
	}

	private static boolean tagged(ProcessDefinitionInfo definition, QueryOptions options) {
		if (!options.onlyTaggedFlows) {
			return true;
		}
		return options.tagsAreORed ? !Collections.disjoint(definition.tags, options.tags) : definition.tags.containsAll(options.tags);
	}

	// WorkflowDefinitionService

	public synchronized String startWorkflow(String definitionName, TaskDataMap data, String label) throws WorkflowServiceException {
		for (ProcessDefinitionInfo definition : definitions.values()) {
			if (definition.label.equals(definitionName)) {
				Task root = instantiate(tasks.get(definition.id), null, label);
				root.owner = currentUser();
				start(root);
				if (data != null) {
					setDataObjects(root.id, data);
				}
				instances.put(root.id, definition);
				return root.id;
			}
		}
		throw new WorkflowServiceException("No definition is named " + definitionName);
	}

	private Task instantiate(Task template, Task parent, String label) {
		Task task = newTask(label, parent);
		task.attributes.putAll(template.attributes);
		for (TaskInfo step : template.subtasks.values()) {
			task.subtasks.put(step.getLabel(), instantiate((Task) step, task, step.getLabel()));
		}
		for (Transition t : template.transitions.values()) {
			task.transitions.put(t.label, new Transition(UniqueId.getId(), t.label, t.path, t.target, t.attributes));
		}
		for (DataObject operand : template.dataObjects.values()) {
			TaskDataObject copy = ((TaskDataObject) operand).copy();
			copy.setId(UniqueId.getId());
			copy.setTaskId(task.id);
			task.dataObjects.put(path(task, copy.getLabel()), copy);
		}
		return task;
	}

	public synchronized ProcessDefinitionInfo getWorkflowDefinitionbyTaskId(String taskId) throws WorkflowServiceException {
		String rootId = task(taskId).rootId;
		ProcessDefinitionInfo definition = instances.containsKey(rootId) ? instances.get(rootId) : definitions.get(rootId);
		if (definition == null) {
			throw new WorkflowServiceException("No definition is known for " + taskId);
		}
		return definition;
	}

	public synchronized Set<ProcessDefinitionInfo> getWorkflowDefinitions(QueryOptions options) {
		Set<ProcessDefinitionInfo> found = new LinkedHashSet<ProcessDefinitionInfo>();
		for (ProcessDefinitionInfo definition : definitions.values()) {
			if (tagged(definition, options) && found.size() < options.maxItems) {
				found.add(definition);
			}
		}
		return found;
	}

	// WorkflowTaskService

	public synchronized Task getDetails(String id) throws WorkflowServiceException {
		return task(id).copy();
	}

	public synchronized void claim(String taskId) throws WorkflowServiceException {
		Task task = task(taskId);
		if (task.state != TaskInfo.TaskState.STARTED || task.locked) {
			throw new WorkflowServiceException("Task " + task.label + " can't be claimed: it is " + (task.locked ? "claimed already" : task.state));
		}
		task.locked = true;
		task.participants.add(new Participant(currentUser(), Participant.ParticipantType.USER, Participant.WorkflowRole.ACTUAL_OWNER));
	}

	public synchronized void release(String taskId) throws WorkflowServiceException {
		Task task = lockedTask(taskId);
		task.locked = false;
		task.participants.removeIf(p -> p.getRole() == Participant.WorkflowRole.ACTUAL_OWNER);
	}

	private Task lockedTask(String taskId) throws WorkflowServiceException {
		Task task = task(taskId);
		if (!task.locked) {
			throw new WorkflowServiceException("Task " + task.label + " is not claimed");
		}
		return task;
	}

	public synchronized void perform(String taskId, TaskDataMap data, String transitionPath) throws WorkflowServiceException {
		Task task = lockedTask(taskId);
		Transition transition = task.getTransition(transitionPath);
		if (transition == null) {
			throw new WorkflowServiceException("Task " + task.label + " has no exit path " + transitionPath);
		}
		if (data != null) {
			setDataObjects(taskId, data);
		}
		end(task, TaskInfo.TaskState.FINISHED);
		if (!transition.target.equals(END)) {
			Task next = (Task) tasks.get(task.parentId).subtasks.get(transition.target);
			if (next == null) {
				throw new WorkflowServiceException("Exit path " + transitionPath + " leads to no step");
			}
			start(next);
		}
		finishWhenDone(task.rootId);
	}

	public synchronized void stop(String taskId) throws WorkflowServiceException {
		Task task = lockedTask(taskId);
		end(task, TaskInfo.TaskState.FINISHED);
		finishWhenDone(task.rootId);
	}

	/** The root finishes once none of its steps is started. */
	private void finishWhenDone(String rootId) {
		List<Task> all = tree(tasks.get(rootId));
		for (Task step : all.subList(1, all.size())) {
			if (step.state == TaskInfo.TaskState.STARTED) {
				return;
			}
		}
		end(all.get(0), TaskInfo.TaskState.FINISHED);
	}

	public synchronized void abort(String rootId) throws WorkflowServiceException {
		for (Task task : tree(task(rootId))) {
			if (task.state != TaskInfo.TaskState.FINISHED) {
				end(task, TaskInfo.TaskState.TERMINATED);
			}
		}
	}

	public synchronized void delete(String definitionId) throws WorkflowServiceException {
		if (definitions.remove(definitionId) == null) {
			throw new WorkflowServiceException("No definition has the id " + definitionId);
		}
		for (Task task : tree(tasks.get(definitionId))) {
			tasks.remove(task.id);
		}
	}

	public synchronized void addParticipants(String taskId, Set<Participant> participants) throws WorkflowServiceException {
		task(taskId).participants.addAll(participants);
	}

	public synchronized void removeParticipants(String taskId, Set<Participant> participants) throws WorkflowServiceException {
		task(taskId).participants.removeAll(participants);
	}

	public synchronized void createDataObjects(Set<DataObject> dataObjects) throws WorkflowServiceException {
		for (DataObject dataObject : dataObjects) {
			TaskDataObject copy = ((TaskDataObject) dataObject).copy();
			Task task = task(copy.getTaskId());
			task.dataObjects.put(path(task, copy.getLabel()), copy);
		}
	}

	/** Each given object replaces the value of the stored object with the same id. */
	public synchronized void setDataObjects(Set<DataObject> dataObjects) throws WorkflowServiceException {
		for (DataObject given : dataObjects) {
			TaskDataObject stored = storedDataObject(given.getId());
			try {
				stored.set(given.getType(), ((TaskDataObject) given).getValue());
			} catch (DataFormatException e) {
				throw new WorkflowServiceException(e.getMessage());
			}
		}
	}

	private TaskDataObject storedDataObject(String id) throws WorkflowServiceException {
		for (Task task : tasks.values()) {
			for (DataObject dataObject : task.dataObjects.values()) {
				if (dataObject.getId().equals(id)) {
					return (TaskDataObject) dataObject;
				}
			}
		}
		throw new WorkflowServiceException("No data object has the id " + id);
	}

	/** Sets the values at those paths of the task, each converted to its object's type. */
	public synchronized void setDataObjects(String taskId, TaskDataMap values) throws WorkflowServiceException {
		Task task = task(taskId);
		for (Map.Entry<String, Object> value : values.entrySet()) {
			TaskDataObject stored = (TaskDataObject) task.dataObjects.get(value.getKey());
			if (stored == null) {
				throw new WorkflowServiceException("Task " + task.label + " has no data object " + value.getKey());
			}
			try {
				stored.set(stored.getType(), convert(stored.getType(), value.getValue()));
			} catch (DataFormatException e) {
				throw new WorkflowServiceException(e.getMessage());
			}
		}
	}

	// WorkflowTaskQueryService

	/** The instances in one of the given states: their roots, or with rootOnly unset all their tasks. */
	public synchronized List<Task> queryDetails(QueryOptions options, boolean withDetails, QueryArguments states,
			QueryArguments owners, QueryArguments startDates, QueryArguments endDates) {
		boolean rootOnly = !(options instanceof WorkListQueryOptions) || ((WorkListQueryOptions) options).rootOnly;
		List<Task> found = new ArrayList<Task>();
		for (Map.Entry<String, ProcessDefinitionInfo> instance : instances.entrySet()) {
			if (tagged(instance.getValue(), options)) {
				Task root = tasks.get(instance.getKey());
				for (Task task : rootOnly ? Collections.singletonList(root) : tree(root)) {
					if (states.values.contains(task.state) && found.size() < options.maxItems) {
						found.add(task.copy());
					}
				}
			}
		}
		return found;
	}

	/** Started tasks that the current user owns, may own, or that have no owner at all. */
	public synchronized List<Task> queryWorkListDetails(QueryOptions options, boolean includeGroups, boolean includeAdministered,
			QueryArguments states, QueryArguments startDates, QueryArguments endDates) {
		String user = currentUser();
		List<Task> found = new ArrayList<Task>();
		for (Map.Entry<String, ProcessDefinitionInfo> instance : instances.entrySet()) {
			if (!tagged(instance.getValue(), options)) {
				continue;
			}
			for (Task task : tree(tasks.get(instance.getKey()))) {
				boolean owned = false;
				boolean mine = false;
				for (Participant p : task.participants) {
					if (p.getRole() != Participant.WorkflowRole.BUSINESS_ADMINISTRATOR) {
						owned = true;
						mine |= p.getType() == Participant.ParticipantType.USER && p.getName().equals(user);
					}
				}
				if (task.state == TaskInfo.TaskState.STARTED && (mine || !owned) && found.size() < options.maxItems) {
					found.add(task.copy());
				}
			}
		}
		return found;
	}
}
