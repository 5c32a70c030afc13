/*
 * Reads and writes task dependencies as XML for a project file. Loading walks a
 * task-dependency-list element and builds one Dependency per task-dependency child. It resolves
 * the predecessor and successor ids through the TaskCollection given to the constructor, so those
 * tasks have to be in the collection before loading. Storing starts at a task, recurses through
 * its child tasks and writes each dependency found in a task's predecessor list, so every
 * dependency is emitted from its successor's side. The type and the unit become text codes on
 * store and turn back into numeric codes and DurationManager units on load.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DependencyLoader
{
	private static final String TASK_PREDECESSOR_ID = "task-predecessor-id";
	private static final String TASK_SUCCESSOR_ID =  "task-successor-id";
	public static final String TASK_DEPENDENCY_LIST = "task-dependency-list";
	private static final String TASK_DEPENDENCY = "task-dependency";
	private static final String TASK_DEPENDENCY_TYPE = "dependency-type";
	private static final String TASK_DEPENDENCY_START_TO_START = "start-to-start";
	private static final String TASK_DEPENDENCY_START_TO_FINISH = "start-to-finish";
	private static final String TASK_DEPENDENCY_FINISH_TO_START = "finish-to-start";
	private static final String TASK_DEPENDENCY_FINISH_TO_FINISH = "finish-to-finish";
	private static final String TASK_DEPENDENCY_LAG = "lag";
	private static final String DEPENDENCY_UNIQUE_ID = "dependency-unique-id";
	private static final String TASK_DEPENDENCY_UNIT = "task-dependency-unit";

	/**
	 * Source of the Task objects for the ids read from the XML; only the loading path uses it.
	 */
	private TaskCollection taskCollection;

	public DependencyLoader(final TaskCollection taskCollection)
	{
		this.taskCollection = taskCollection;
	}

	/**
	 * Returns the dependencies in document order. Text nodes, comments and elements with any other
	 * name are skipped, so an empty list element yields an empty list.
	 */
	public List loadTaskDependencyList(Node nDependencyList)
	{
		List dependencyList = new LinkedList();
		NodeList nChildList = nDependencyList.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node node = nChildList.item(iChildIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(TASK_DEPENDENCY) == 0) {
					dependencyList.add(loadTaskDependency(node));
				}
			}
		}
		return dependencyList;
	}

	private Dependency loadTaskDependency(Node nDependency)
	{
		// Any field whose child element is absent keeps the value this constructor gives it.
		// Children may come in any order, since each one is matched by its name.
		Dependency dependency = new Dependency(Long.MIN_VALUE);
		NodeList nChildList = nDependency.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node node = nChildList.item(iChildIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(TASK_DEPENDENCY_TYPE) == 0) {
					String dependencyType = XmlUtil.getTextFromNode(node);
					// Type codes: 0 finish-to-start, 1 start-to-start, 2 start-to-finish, 3 finish-to-finish
					if (TASK_DEPENDENCY_START_TO_START.compareTo(dependencyType) == 0) {
						dependency.setType(1);
					} else if (TASK_DEPENDENCY_START_TO_FINISH.compareTo(dependencyType) == 0) {
						dependency.setType(2);
					} else if (TASK_DEPENDENCY_FINISH_TO_START.compareTo(dependencyType) == 0) {
						dependency.setType(0);
					} else if (TASK_DEPENDENCY_FINISH_TO_FINISH.compareTo(dependencyType) == 0) {
						dependency.setType(3);
					} else {
						// Text outside the four type names aborts the whole load with a
						// RuntimeException, whereas an unknown unit code further down is ignored.
						throw new RuntimeException("Invalid dependency type: " + dependencyType);
					}
				} else if (node.getNodeName().compareTo(TASK_PREDECESSOR_ID) == 0) {
					// The id text is parsed as a long, and non-numeric text throws
					// NumberFormatException. For example, a predecessor id of 12 sets the
					// predecessor to whatever the collection returns for id 12.
					Task task = this.taskCollection.getTaskForId(Long.valueOf(XmlUtil.getTextFromNode(node)).longValue());
					dependency.setPredecessor(task);
				} else if (node.getNodeName().compareTo(TASK_SUCCESSOR_ID) == 0) {
					Task task = this.taskCollection.getTaskForId(Long.valueOf(XmlUtil.getTextFromNode(node)).longValue());
					dependency.setSuccessor(task);				
				} else if (node.getNodeName().compareTo(DEPENDENCY_UNIQUE_ID) == 0) {
					// The text is parsed as a long and boxed, the form passed to setUniqueId here.
					dependency.setUniqueId(Long.valueOf(Long.valueOf(XmlUtil.getTextFromNode(node)).longValue()));
				} else if (node.getNodeName().compareTo(TASK_DEPENDENCY_LAG) == 0) {
					// The lag is read as a bare long; its unit comes from the separate
					// task-dependency-unit element.
					dependency.setTaskDelay(Long.parseLong(XmlUtil.getTextFromNode(node)));
				} else if (node.getNodeName().compareTo(TASK_DEPENDENCY_UNIT) == 0) {
					String unitDurationStr = XmlUtil.getTextFromNode(node);
					// The codes are the same strings as DurationUnitLoader's constants. Text
					// matching none of them leaves the unit as the Dependency constructor set it.
					if (unitDurationStr.equals("m")) dependency.setUnit(DurationManager.MINUTE);
					else if (unitDurationStr.equals("h")) dependency.setUnit(DurationManager.HOUR);
					else if (unitDurationStr.equals("d")) dependency.setUnit(DurationManager.DAY);
					else if (unitDurationStr.equals("w")) dependency.setUnit(DurationManager.WEEK);
					else if (unitDurationStr.equals("mo")) dependency.setUnit(DurationManager.MONTH);
					else if (unitDurationStr.equals("y")) dependency.setUnit(DurationManager.YEAR);
				}
			}
		}
		return dependency;
	}

	/**
	 * Creates the task-dependency-list element and fills it from the whole subtree under task.
	 * That task is also the boundary deciding which predecessors count as inside the saved
	 * project. A null user skips the visibility check in storeTaskDependency.
	 */
	public Element storeTaskDependencyList(final Document domDocument, final Task task, final User user)
	{
		Element nDependencyList = domDocument.createElement(TASK_DEPENDENCY_LIST);
		storeTaskDependencyList(domDocument, nDependencyList, task, task, user);
		return nDependencyList;
	}

	/**
	 * Depth-first: a task's own predecessor dependencies are written before those of its children,
	 * so the list follows tree order. projectRoot stays fixed through the recursion while task
	 * moves down.
	 */
	private void storeTaskDependencyList(final Document domDocument, Element nDependencyList, final Task task, Task projectRoot, final User user) {

		Iterator iterator = task.getPredecessorDependencies().iterator();
		while (iterator.hasNext()) {
			Dependency dependency = (Dependency) iterator.next();
			// De depencency's horen naar beide bestand, maar alleen
			// opslaan wanneer beide taken opgeslagen worden.
			if (dependency.getPredecessor().isDescendent(projectRoot)) {
				Element nDependency = storeTaskDependency(domDocument, dependency, user);
				// A null result means the user may not see the successor's project, and nothing is
				// appended for that dependency.
				if (nDependency!= null)  nDependencyList.appendChild(nDependency);
			} else {
				// The warning receives the task name and the predecessor name as its two
				// parameters. One dialog appears for each such dependency, and that dependency is
				// left out of the list.
				Object params[] =
					new Object[] { task.getName(), dependency.getPredecessor().getName() };
				Common.warningDialog(
					I18nTexts.I18N_MESSAGES.getString("dependency.externalDependency.title"),
					I18nTexts.I18N_MESSAGES.getString("dependency.externalDependency.message"), params );
			}
		}
		Iterator iterSons = task.getChildList().iterator();
		while (iterSons.hasNext()) {
			Task sonTask = (Task) iterSons.next();
			storeTaskDependencyList(domDocument, nDependencyList, sonTask, projectRoot, user);
		}
	}

	/**
	 * Builds one task-dependency element. It returns null when a user is given and
	 * Permission.canSeeProject refuses them the successor task; with a null user every dependency
	 * is written.
	 */
	private Element storeTaskDependency(final Document domDocument, Dependency dependency, User user)
	{
		if (user != null) {
			dependency.getPredecessor();
			if (!Permission.canSeeProject(user, dependency.getSuccessor())) {
				return null;
			}
		}
		
		Element nDependency = domDocument.createElement(TASK_DEPENDENCY);
		// Finish-to-start is the starting value, so a type code outside 0 to 3, say 7, is written
		// as finish-to-start and loads back as type 0.
		Element nDependencyType = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_FINISH_TO_START);
		if (dependency.getType() == 1) {
			nDependencyType = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_START_TO_START);
		} else if (dependency.getType() == 2) {
			nDependencyType = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_START_TO_FINISH);
		} else if (dependency.getType() == 0) {
			nDependencyType = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_FINISH_TO_START);
		} else if (dependency.getType() == 3) {
			nDependencyType = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_FINISH_TO_FINISH);
		}
		// Ids are written as decimal text, which loadTaskDependency parses back with Long.valueOf.
		Element nPredecessorId = XmlUtil.createTextElement(domDocument, TASK_PREDECESSOR_ID, dependency.getPredecessor().getId()+"");
		Element nSuccessorId = XmlUtil.createTextElement(domDocument, TASK_SUCCESSOR_ID, dependency.getSuccessor().getId()+"");
		Element nLag = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_LAG, String.valueOf(dependency.getTaskDelay()));
		Element nUniqueId = XmlUtil.createTextElement(domDocument, DEPENDENCY_UNIQUE_ID, String.valueOf(dependency.getUniqueId()));
		
		// Unit
		String unitDurationStr = "d";
		// Day is the fallback, so a unit matching none of the six constants is saved as d and
		// reloads as DurationManager.DAY.
		if (dependency.getUnit().equals(DurationManager.MINUTE)) unitDurationStr = "m";
		else if (dependency.getUnit().equals(DurationManager.HOUR)) unitDurationStr = "h";
		else if (dependency.getUnit().equals(DurationManager.DAY)) unitDurationStr = "d";
		else if (dependency.getUnit().equals(DurationManager.WEEK)) unitDurationStr = "w";
		else if (dependency.getUnit().equals(DurationManager.MONTH)) unitDurationStr = "mo";
		else if (dependency.getUnit().equals(DurationManager.YEAR)) unitDurationStr = "y";
		Element nUnit = XmlUtil.createTextElement(domDocument, TASK_DEPENDENCY_UNIT, unitDurationStr);

		// Children are appended in a fixed order: predecessor, successor, type, optional unique
		// id, lag, unit. The loader matches by name, so this order does not matter for reading.
		nDependency.appendChild(nPredecessorId);
		nDependency.appendChild(nSuccessorId);
		nDependency.appendChild(nDependencyType);
		// The unique id is written only when BuildFlags.SAVE_UID is set; without it the loader
		// leaves the id at Long.MIN_VALUE.
		if (BuildFlags.SAVE_UID)
		nDependency.appendChild(nUniqueId);
		nDependency.appendChild(nLag);
		nDependency.appendChild(nUnit);
		return nDependency;
	}
}
