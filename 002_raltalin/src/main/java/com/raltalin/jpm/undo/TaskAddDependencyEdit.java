/*
 * Records the addition of a dependency between two tasks so that it can be undone, redone and
 * replayed later from a serialized form. The constructor captures the live dependency along with
 * its own unique id and the ids of its predecessor and successor. serialize drops the live object
 * so that only the ids and text remain. deserialize then builds a new Dependency from those ids,
 * reusing objects already resolved in the shared id map, and execute adds that dependency back on
 * behalf of a user, returning a failure list when it cannot.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskAddDependencyEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskAddDependencyEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private Dependency dependency;
    private long dependencyID;
    private long predID;
    private long succID;
    /**
     * Readable "predecessor -> successor" label built from the task names at construction, kept so
     * failure reports can still name the link after serialize has dropped the dependency.
     */
    private String actionId;
	private String id;


    public TaskAddDependencyEdit(Dependency d, String id) {

		super();
		this.dependency = d;
		this.id = id;
		this.dependencyID = d.getUniqueId();
		this.predID = (dependency.getPredecessor()).getUniqueId();
		this.succID = (dependency.getSuccessor()).getUniqueId();
		this.actionId = dependency.getPredecessor().getName()+" -> "+dependency.getSuccessor().getName();
		
		LOGGER.log("Action: "+id+" - task add dependency edit - predecessor: "+d.getPredecessor().getFullName()+" - successor: "+d.getSuccessor().getFullName());
		
	}



	public SerializableEdit createSerializableEdit() {
		
		return new SerialTaskAddDependencyEdit(dependency, id);
		
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		// Removal goes through the static Task helper rather than through either task, and it
		// removes the same Dependency object that redo adds back.
		Task.removeDependency(dependency);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		try {
			// A circular relationship is only logged here, so redo still counts as done for the
			// undo framework even when nothing was added.
			Task.addDependency(dependency,false);
		} catch (CircularRelationshipException cre) {
			LOGGER.logException("Error:", cre);
		}

	}



	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer undoManager, User user) {
		
		
		// Each id is looked up first in the map shared across deserialize calls and only then in
		// the company; the result is stored under the id, even when it is null.
		Task succ = (Task) map.get(succID);
		if (succ==null) {
			succ = company.getTaskForUniqueId( succID );
			map.put(succID, succ);
		}
		Task pred = (Task) map.get(predID);
		if (pred==null) {
			pred = company.getTaskForUniqueId( predID );
			map.put(predID, pred);
		}
		
		// If either task is gone, the method returns before any Dependency is built, so dependency
		// keeps the value it had, which is null after serialize and is reported as a failure by
		// execute.
		if(pred==null || succ==null) return;
			

		// A fresh Dependency reuses the old id and is registered in the map and with the undo
		// manager, so later edits that refer to this id resolve to it.
		dependency = new Dependency(dependencyID);
		dependency.setPredecessor(pred);
		dependency.setSuccessor(succ);
		map.put(dependencyID, dependency);
		undoManager.newElement(dependency);

	}



	public List<FailedSerializableEdit> execute(User user) {
		if(dependency!=null){
			try{
				// A user without schedule rights on the successor gets null, the same result as
				// success, so no failure is reported.
				if( !Permission.canChangeTaskSchedule(user, dependency.getSuccessor())) return null;
				Task.addDependency(dependency,false);
				return null;
			} catch (CircularRelationshipException cre) {
				LOGGER.logException("Error:", cre);
				Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
				// The failure entry carries actionId so the user can see which pair of tasks was
				// refused.
				fails.add(new FailedSerializableEdit("create new dependency", actionId, "Dependency would create a circular relationship :"+cre.getMessage()));
				return fails;
			}
		}else{
			Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
			fails.add(new FailedSerializableEdit("create new dependency", actionId, "Either preddecessor or successor task no longer exists."));
			return fails;
		}
	}



	public void serialize() {
		dependency = null;
	}



}
