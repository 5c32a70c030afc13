/*
 * Local-only edit for a human resource that has been filled in: undo remembers its position in the
 * owner's list and reverts it to empty, and redo puts it back at that position if it is no longer
 * listed.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class HResourceNonEmptyEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	private Resource resource;
	/**
	 * This index is set only by undo, so redo depends on an earlier undo; AbstractUndoableEdit
	 * allows redo only after an undo.
	 */
	private int oldIndex;

	public HResourceNonEmptyEdit(Resource resource, String id) {
		this.resource = resource;
		
		LOGGER.log("Action: " + id + 
		" - human resource non empty - resource: " + resource.getName());
	}

	public void undo() throws CannotUndoException {
		super.undo();
		oldIndex = resource.getOwner().getHumanResourceIndex(resource);
		resource.revertToEmpty();
	}

	public void redo() throws CannotUndoException {
		super.redo();
		// An index of -1 means the resource is missing from its owner's list, so it is re-added
		// only in that case and never listed twice.
		if (resource.getOwner().getHumanResourceIndex(resource) == -1) {
			resource.getOwner().addResource(oldIndex, resource);
		}
	}
}
