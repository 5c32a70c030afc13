/*
 * Converts task predecessor links between the planner's Dependency objects and the PredecessorLink
 * elements of a project XML document. On load, an instance turns the predecessor UID into a Task
 * through the task collection given to its constructor, so the linked tasks must already be
 * registered there. Type, lag and lag-format codes are then mapped to internal values. On save,
 * the static methods go through a task's predecessor dependencies and emit one element per link,
 * using the reverse mappings.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DependencyLoader {

 	/**
 	 * Used only by loadTaskDependency to resolve predecessor UIDs; the static store methods never
 	 * read it.
 	 */
 	private TaskCollection taskCollection;

	private static final String TASK_PREDECESSOR_ID = "PredecessorUID";
	private static final String TASK_DEPENDENCY_TYPE = "Type";
  	private static final String TASK_DEPENDENCY_START_TO_START = "3";
  	private static final String TASK_DEPENDENCY_START_TO_FINISH ="2";
  	private static final String TASK_DEPENDENCY_FINISH_TO_START = "1";
  	private static final String TASK_DEPENDENCY_FINISH_TO_FINISH = "0";
  	private static final String TASK_DEPENDENCY_LAG = "LinkLag";
	private static final String TASK_DEPENDENCY_UNIT = "LagFormat";

	public static final String TASK_DEPENDENCY = "PredecessorLink";


    public DependencyLoader(TaskCollection taskCollection) {
		this.taskCollection = taskCollection;
    }

	/**
	 * Returns the first direct element child whose tag equals name, or null. Text and comment
	 * nodes are skipped, and deeper descendants are never searched.
	 */
	private static Node getChildNode(Node parent_node, String name) {
		Node child_node;
		Node result_node;
		NodeList child_nodes;
		int i;


		result_node = null;


		child_nodes = parent_node.getChildNodes();

		for(i = 0; i < child_nodes.getLength(); i++) {
			child_node = child_nodes.item(i);

			if(child_node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			if(child_node.getNodeName().compareTo(name) != 0)
				continue;

			result_node = child_node;
			break;
		}


		return result_node;
	}

	/**
	 * Fills the passed dependency in place and returns that same object. Each of the four children
	 * is optional, and a missing one leaves its field as it was. A non-numeric predecessor UID or
	 * lag throws NumberFormatException.
	 */
	public Dependency loadTaskDependency(Node task_dependency_node, Dependency dependency) {

		Node child_node;

		// PREDECESSOR
		child_node = getChildNode(task_dependency_node, TASK_PREDECESSOR_ID);

		if(child_node != null) {
			// The predecessor is resolved by UID at this point, so it must already be in the task
			// collection even if it comes later in the file.
			dependency.setPredecessor(this.taskCollection.getTaskForId(Long.valueOf(XmlUtil.getTextFromNode(child_node)).longValue()));

		}

		// TYPE
		child_node = getChildNode(task_dependency_node, TASK_DEPENDENCY_TYPE);

		if(child_node != null) {
			String dependency_type = XmlUtil.getTextFromNode(child_node);

			if(dependency_type != null) {
				// File codes map to internal numbers in a different order: "3"→1, "2"→2, "1"→0,
				// "0"→3. storeTaskDependency applies the inverse, so a round trip keeps the type.
				// Any other code aborts the load with a RuntimeException.
				if(TASK_DEPENDENCY_START_TO_START.compareTo(dependency_type) == 0)
					dependency.setType(1);
				else if(TASK_DEPENDENCY_START_TO_FINISH.compareTo(dependency_type) == 0)
					dependency.setType(2);
				else if(TASK_DEPENDENCY_FINISH_TO_START.compareTo(dependency_type) == 0)
					dependency.setType(0);
				else if(TASK_DEPENDENCY_FINISH_TO_FINISH.compareTo(dependency_type) == 0)
					dependency.setType(3);
				else
					throw new RuntimeException("Invalid dependency type: " + dependency_type);
			}
		}

		// LAG (stored in tenths of a minute)
		long lag = 0;
		child_node = getChildNode(task_dependency_node, TASK_DEPENDENCY_LAG);

		if(child_node != null) {
			String lagString = XmlUtil.getTextFromNode(child_node);

			if(lagString != null) {
				// Each lag unit is 6000 ms, so a LinkLag of 4800 gives 28,800,000 ms, which is
				// eight hours.
				lag = Long.parseLong(lagString) * 6000L;
				dependency.setTaskDelay(lag);
				}
			}


		// UNIT
		child_node = getChildNode(task_dependency_node, TASK_DEPENDENCY_UNIT);

		if(child_node != null) {
			String unit = XmlUtil.getTextFromNode(child_node);

			if(unit != null) {
				// Only "3", "5", "7" and "9" select MINUTE, HOUR, DAY and WEEK; every other code
				// falls back to DAY.
				if (unit.equals("3"))
					dependency.setUnit(DurationManager.MINUTE);
				else if (unit.equals("5"))
					dependency.setUnit(DurationManager.HOUR);
				else if (unit.equals("7"))
					dependency.setUnit(DurationManager.DAY);
				else if (unit.equals("9"))
					dependency.setUnit(DurationManager.WEEK);
				else
					dependency.setUnit(DurationManager.DAY);
			}
		}
		return dependency;
	}

	// element receives the stored dependencies
	// predecessors outside the given parent are reported instead of stored
	public static void storeTaskDependencyList(Document document, Element element, Task task, Task parent) {
		Element e;

		for (Dependency d : task.getPredecessorDependencies()) {
			// Predecessors outside the parent's subtree take the warning branch and are skipped;
			// the loop goes on with the remaining dependencies.
			if (d.getPredecessor().isDescendent(parent))
				e = storeTaskDependency(document, d);
			else {
				// These fill the localized message's parameters in order: first the successor's
				// name, then the predecessor's name.
				Object[] par = { task.getName(),
    								d.getPredecessor().getName() };
				Common.warningDialog(I18nTexts.I18N_MESSAGES.getString("dependency.externalDependency.title"),
                  					I18nTexts.I18N_MESSAGES.getString("dependency.externalDependency.message"), par);
				continue;
			}

			element.appendChild(e);
		}
	}

	// returns the element describing the given dependency
	private static Element storeTaskDependency(Document document, Dependency d) {

		Element pred, type, lag, unit;
		long lagval;
		// Children are appended in a fixed order: predecessor UID, type, lag, unit.
		Element element = document.createElement(TASK_DEPENDENCY);

		// the predecessor id
		pred = XmlUtil.createTextElement(document, TASK_PREDECESSOR_ID, "" + d.getPredecessor().getId());
		// Internal type 0, and any value other than 1, 2 or 3, is written as code "1".
		if (d.getType() == 1)
			type = XmlUtil.createTextElement(document, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_START_TO_START);
		else if (d.getType() == 2)
			type = XmlUtil.createTextElement(document, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_START_TO_FINISH);
		else if (d.getType() == 3)
			type = XmlUtil.createTextElement(document, TASK_DEPENDENCY_TYPE,TASK_DEPENDENCY_FINISH_TO_FINISH);
		else
			type = XmlUtil.createTextElement(document, TASK_DEPENDENCY_TYPE, TASK_DEPENDENCY_FINISH_TO_START);

		// Lag is written in tenths of a minute, the same scale used on load; the unit element
		// only records the display unit.
 		if (d.getUnit().equals(DurationManager.MINUTE)) {
			unit = XmlUtil.createTextElement(document, TASK_DEPENDENCY_UNIT,"3");
			// The delay is divided into tenths of a minute using integer division, so any part
			// below six seconds is truncated when written.
			lagval = d.getTaskDelay() / 6000L;
 		}else if (d.getUnit().equals(DurationManager.HOUR)) {
			unit = XmlUtil.createTextElement(document, TASK_DEPENDENCY_UNIT, "5");
			// All four branches use the same divisor, so the unit affects only the LagFormat code.
			// For example, 28,800,000 ms is written as 4800 under HOUR and under DAY alike.
			lagval = d.getTaskDelay() / 6000L;
 		}else if (d.getUnit().equals(DurationManager.WEEK)) {
			unit = XmlUtil.createTextElement(document, TASK_DEPENDENCY_UNIT, "9");
			lagval = d.getTaskDelay() / 6000L;
 		}else {
			// Every unit other than MINUTE, HOUR and WEEK, DAY included, is written as code "7".
			unit = XmlUtil.createTextElement(document, TASK_DEPENDENCY_UNIT, "7");
			lagval = d.getTaskDelay() / 6000L;
 		}

		lag= XmlUtil.createTextElement(document, TASK_DEPENDENCY_LAG, ""+lagval);

		element.appendChild(pred);
		element.appendChild(type);
		element.appendChild(lag);
		element.appendChild(unit);

		return element;

	}

}
