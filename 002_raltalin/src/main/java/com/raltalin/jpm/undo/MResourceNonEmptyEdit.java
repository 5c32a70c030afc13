/*
 * Lets an empty material resource that was filled be undone: undo reverts the resource to empty,
 * and redo re-adds it to its owner's list. Undo must run first, because only undo sets oldIndex.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class MResourceNonEmptyEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	private Resource resource;
	private int oldIndex;
	
	public MResourceNonEmptyEdit(Resource newResource, String actionId) {
		resource = newResource;
		LOGGER.log("Action: " + actionId + " - material resource non empty - resource: " + newResource.getName());
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		// The index is read before revertToEmpty, and redo inserts at it.
		oldIndex = resource.getOwner().getMaterialResourceIndex(resource);
		resource.revertToEmpty();
	}
	
	public void redo() throws CannotUndoException {
		super.redo();
		// Re-adds the resource only when it is absent from the list (index -1).
		if (resource.getOwner().getMaterialResourceIndex(resource) == -1) {
			resource.getOwner().addResource(oldIndex, resource);
		}
	}
}
