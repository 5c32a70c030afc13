/*
 * Reads and writes a company's conflicts as a conflict-list element, with one conflict element per
 * entry holding a task id and a message. Task ids are resolved through the TaskCollection given to
 * the constructor, so that collection must hold the loaded tasks before loadConflictList runs.
 * Storing filters conflicts by task location and by user visibility.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.conflict.Conflict;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @category document conversion
 *
 */
public class ConflictLoader {

	private static final String CONFLICT_TASK_ID = "conflict-task-id"; //$NON-NLS-1$

	private static final String CONFLICT_MESSAGE = "conflict-message"; //$NON-NLS-1$

	public static final String CONFLICT_LIST = "conflict-list"; //$NON-NLS-1$

	private static final String CONFLICT = "conflict";

	private TaskCollection taskCollection;

	public ConflictLoader(TaskCollection taskCollection) {
		this.taskCollection = taskCollection;
	}

	/**
	 * Skips text nodes and any element not named conflict; returns an empty list when there are
	 * none.
	 */
	public List<Conflict> loadConflictList(Node conflictsNode) {
		List<Conflict> conflictList = new LinkedList<Conflict>();

		NodeList childNodes = conflictsNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node currentConflictNode = childNodes.item(i);
			if (currentConflictNode.getNodeType() == Node.ELEMENT_NODE
					&& currentConflictNode.getNodeName().compareTo(CONFLICT) == 0) {
				Conflict currentConflict = loadConflict(currentConflictNode);
				conflictList.add(currentConflict);
			}
		}

		return conflictList;
	}

	/**
	 * Child order does not matter and unknown children are ignored. If the task id element is
	 * missing, the task is never set; a non-numeric id throws NumberFormatException.
	 */
	private Conflict loadConflict(Node conflictNode) {
		Conflict conflict = new Conflict();

		NodeList conflictElements = conflictNode.getChildNodes();

		for (int i = 0; i < conflictElements.getLength(); i++) {
			Node currentElement = conflictElements.item(i);
			if (currentElement.getNodeType() == Node.ELEMENT_NODE) {
				if (currentElement.getNodeName().compareTo(CONFLICT_TASK_ID) == 0) {
					String taskIdString = XmlUtil.getTextFromNode(currentElement);
					long taskId = Long.valueOf(taskIdString).longValue();
					Task task = taskCollection.getTaskForId(taskId);
					conflict.setTask(task);
				} else if (currentElement.getNodeName().compareTo(CONFLICT_MESSAGE) == 0) {
					String message = XmlUtil.getTextFromNode(currentElement);
					conflict.setMessage(message);
				}
			}
		}
		return conflict;
	}

	public Element storeConflictList(Document doc, Company company, User user) {
		Element conflictListNode = doc.createElement(CONFLICT_LIST);
		storeConflictList(doc, conflictListNode, company, user);
		return conflictListNode;
	}

	private void storeConflictList(Document doc, Element conflictListNode, Company company, User user) {
		List<Conflict> conflicts = company.getConflictManager().getConflicts();
		for (Iterator iterator = conflicts.iterator(); iterator.hasNext();) {
			Conflict conflict = (Conflict) iterator.next();
			// Writes only conflicts whose task lies under the company's root task and whose
			// project the user may see. Each conflict needs a task, because getTask() is
			// dereferenced here.
			if(conflict.getTask().isDescendent(company.getRootTask()) 
					&& Permission.canSeeProject(user, conflict.getTask())){
				Element currentConflict = storeConflict(doc, conflict);
				conflictListNode.appendChild(currentConflict);
			}
		}
	}

	private Element storeConflict(Document doc, Conflict conflict) {
		Element conflictNode = doc.createElement(CONFLICT);
		// The id is written as a decimal string, the form Long.valueOf reads back in loadConflict.
		Element taskIdNode = XmlUtil.createTextElement(doc, CONFLICT_TASK_ID, "" //$NON-NLS-1$
				+ conflict.getTask().getId());
		Element messageNode = XmlUtil.createTextElement(doc, CONFLICT_MESSAGE, conflict.getMessage());
		conflictNode.appendChild(taskIdNode);
		conflictNode.appendChild(messageNode);

		return conflictNode;
	}
}
