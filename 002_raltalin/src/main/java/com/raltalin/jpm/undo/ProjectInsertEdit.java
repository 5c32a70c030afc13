/*
 * Specializes a task insertion for projects: it reuses the inherited parent, child, index and
 * unique ids and adds only the project's name. On replay the project is rebuilt rather than looked
 * up. deserialize resolves the parent, creates a new Task with the saved child id and name,
 * registers and inserts it, so execute only reports whether a parent was found.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectInsertEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ProjectInsertEdit extends TaskInsertEdit implements SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept so deserialize can recreate the project after serialize has cleared child.
	 */
	private String projectName;


	/**
	 * Costruttore di ProjectInsertEdit
	 *
	 * @param parent
	 * @param project
	 * @param creationIndex
	 * @param id
	 */
	public ProjectInsertEdit (Task parent, Task project, int creationIndex, String id) {
		
		super (parent, project, creationIndex, id);
		this.projectName = project.getName ();
	}

	@Override
	public SerializableEdit createSerializableEdit () {
		
		return new SerialProjectInsertEdit (parent, child, index, id);
	}
	
	@Override
	public void deserialize (Company company, HashMap<Long, UniqueId> map,
	                         UniqueIdContainer uniqueIdContainer, User userSerial) {
	
		// Without the right to add projects nothing is resolved, and parent stays null after
		// serialize, so execute reports the parent as missing.
		if (!Right.canAddProjects (userSerial)) return;
		
		parent = (Task) map.get (parentUniqueId);
		if (parent == null) {
			parent = company.getTaskForUniqueId (parentUniqueId);
			map.put (parentUniqueId, parent);
		}
		if (parent != null) {
			child = new Task (childUniqueId, projectName,
			                  company.getTimeZone ());
			uniqueIdContainer.newElement (child);
			map.put (childUniqueId, child);
			// A saved index beyond the current child count is clamped: with 3 children and index 5
			// the project is added at position 3, the end.
			if (parent.getChildNumber () < index) index =
				parent.getChildNumber ();
			parent.addChild (index, child);
			child.assignProjectManager (userSerial);
		}
	}

	@Override
	public List<FailedSerializableEdit> execute (User serialId) {
		
		if (parent != null) {
			return null;
		}
		else {
			Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit> ();
			result.add (new FailedSerializableEdit (	"insert new project", actionId,
								"Parent task no longer exists."));
			return result;
		}
	}

	@Override
	public void serialize () {
		
		parent = null;
		child = null;
	}
}
