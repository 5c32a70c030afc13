/*
 * Undoes a material resource becoming non-empty by reverting it to empty, and redoes it by
 * restoring the resource to its owner's cost-resource list.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class CResourceNonEmptyEdit extends AbstractUndoableEdit {
    private static final long serialVersionUID = 1L;

    private Resource resource;
    private int oldIndex;


    public CResourceNonEmptyEdit(Resource resource, String id) {
        this.resource = resource;
        LOGGER.log("Action: " + id + " - material resource non empty - resource: " + resource.getName());
    }


    public void undo() throws CannotUndoException {
        super.undo();
        // Read before revertToEmpty so that redo can reinsert the resource here; super.redo
        // refuses to run before an undo, so this is always set first.
        oldIndex = resource.getOwner().getCostResourceIndex(resource);
        resource.revertToEmpty();
    }

    public void redo() throws CannotUndoException {
        super.redo();

        // An index of -1 means the resource is not in the list, so it is added only then, which
        // avoids a duplicate entry.
        if(resource.getOwner().getCostResourceIndex(resource) == -1)
            resource.getOwner().addResource(oldIndex, resource);
    }
}
