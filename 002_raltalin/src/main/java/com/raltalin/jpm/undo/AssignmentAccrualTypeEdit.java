/*
 * Reversible change of an assignment's accrual type, held as two type codes that
 * ResourceAccrualTypeEdit.getAccrual turns into the value set on the assignment. Undo applies the
 * old code and redo the new one, each only after the Swing base class accepts the state change.
 * The serialized form keeps only the new code and the id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.undo.serial.SerialAssignmentAccrualTypeEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AssignmentAccrualTypeEdit extends AbstractUndoableEdit implements SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private Assignment assignment;
    private Character oldResType;
    private Character newResType;
    private String id;

    /**
     * The assignment and its resource must be non-null, since the log line reads the resource
     * name.
     */
    public AssignmentAccrualTypeEdit(Assignment assignment, Character oldResType, Character newResType, String id) {
        this.assignment = assignment;
        this.oldResType = oldResType;
        this.newResType = newResType;
        this.id = id;


        LOGGER.log("Action: " + id + " - assginment accrual type changed - resource: " + assignment.getResource().getName()
                + " - old: " + oldResType + " new value: " + newResType);
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialAssignmentAccrualTypeEdit(assignment, newResType, id);
    }
    public void undo() throws CannotUndoException {
        super.undo();
        assignment.setAccrual(ResourceAccrualTypeEdit.getAccrual(oldResType));
    }

    public void redo() throws CannotRedoException {
        super.redo();
        assignment.setAccrual(ResourceAccrualTypeEdit.getAccrual(newResType));
    }


}
