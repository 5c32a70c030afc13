/*
 * Undoable record of removing a resource from a company. The constructor captures the company, the
 * resource, its list index and a snapshot array of its assignments, then logs the action; it does
 * not delete anything itself. Undo re-inserts the resource at the saved index and reattaches each
 * saved assignment to both its task and the resource. Redo removes the resource again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialResourceDeleteEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceDeleteEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;
    private Company company;
    private Resource resource;
    private Assignment[] assignments;
    private int index;

    public ResourceDeleteEdit(Company company, Resource resource, int index, String id) {
        super(id);
        this.company = company;
        this.resource = resource;
        this.index = index;
        // The array copy keeps the assignments available for undo even if the resource's own list
        // changes later.
        assignments = resource.getAssignments().toArray(new Assignment[0]);
        LOGGER.log("Action: " + getId() + " - resource deleted - resource: " + resource.getName());
    }

    protected SerializableEdit createSerializableEdit() {
        // The serialized form carries the resource, index and id, but not the assignment snapshot.
        return new SerialResourceDeleteEdit(resource, index, getId());
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        company.addResource(index, resource);
        for (int i = 0; i < assignments.length; i++) {
            Assignment assignment = assignments[i];
            Task task = assignment.getTask();
            task.addAssignment(assignment);
            resource.addAssignment(assignment);
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        company.removeResource(resource);
    }

}
