/*
 * Replays the creation of a dependency between two tasks. The constructor records the ids of the
 * dependency, its predecessor and its successor, and serialize drops the Dependency object.
 * deserialize resolves both tasks through the shared id map or the company and builds a fresh
 * Dependency with the original id. execute then links it in, and turns a circular relationship or
 * a missing task into a failure entry.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskAddDependencyEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long dependencyID;
	private long predID;
	private long succID;
	private Dependency dependency;
	private String actionId;
	private String id;

	public SerialTaskAddDependencyEdit(Dependency d, String id) {
		this.dependency = d;
		this.id = id;
		
		// remember the unique id
		dependencyID = d.getUniqueId();
		predID = d.getPredecessor().getUniqueId();
		succID = d.getSuccessor().getUniqueId();
		
		// Label such as "Design -> Build", built from the predecessor and successor names and used
		// in failure reports.
		this.actionId = d.getPredecessor().getName() + " -> " + d.getSuccessor().getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		Task succ = (Task)uniqueIdMap.get(succID);
		if (succ == null) {
			succ = (Task)company.getTaskForUniqueId(succID);
			uniqueIdMap.put(succID, succ);
		}

		Task pred = (Task)uniqueIdMap.get(predID);
		if (pred == null) {
			pred = (Task)company.getTaskForUniqueId(predID);
			uniqueIdMap.put(predID, pred);
		}
		
		// A new Dependency is created only when both ends exist; it reuses the recorded id and is
		// put in uniqueIdMap and passed to idContainer.newElement, so later lookups of that id in
		// the map find it.
		if (pred != null && succ != null) {
			dependency = new Dependency(dependencyID);
			dependency.setPredecessor(pred);
			dependency.setSuccessor(succ);
			uniqueIdMap.put(dependencyID, dependency);
			idContainer.newElement(dependency);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (dependency != null) {
			try {
				// Throws CircularRelationshipException when the link would close a loop, which is
				// logged and reported below.
				Task.addDependency(dependency, false);
			}
			catch (CircularRelationshipException e) {
				LOGGER.logException("Error:",e);

				Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
				problems.add(new FailedSerializableEdit("create new dependency", actionId,
							"Dependency would create a circular relationship :" + e.getMessage()));
				return problems;
			}
		}
		else {
			// dependency is null here when deserialize could not resolve both tasks.
			Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
			problems.add(new FailedSerializableEdit("create new dependency", actionId,
						"Either preddecessor or successor task no longer exists."));
			return problems;
		}
		return null;
	}

	public void serialize() {
		// deserialize must follow before execute, or execute reports the tasks as missing.
		dependency = null;
	}
}
