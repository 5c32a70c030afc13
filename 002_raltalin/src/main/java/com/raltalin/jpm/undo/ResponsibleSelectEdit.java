package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialResponsibleSelectEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undo edit of a responsible change.
 */
public class ResponsibleSelectEdit extends BaseEdit implements SerializableEditCreator {
    private static final long serialVersionUID = 1L;

    private Task task;

    private User oldUser;

    private User newUser;

    /**
     * Constructor.
     * @param task the project, must not be <code>null</code>
     * @param oldUser old responsible before the change
     * @param oldManagerName old manager name, not used
     * @param newUser responsible after the change
     * @param id a unique identifier
     */
    public ResponsibleSelectEdit(
            Task task,
            User oldUser,
            String oldManagerName,
            User newUser,
            String id) {
        super(id);

        this.task = task;
        this.oldUser = oldUser;
        this.newUser = newUser;

        LOGGER.log("Action: " + getId() + " - project responsible edit - project: " + task.getFullName() +
                " - old: " + oldUser + " new: " + newUser);
    }

    /**
     * {@inheritDoc}
     */
    public SerializableEdit createSerializableEdit() {
        // Unlike most edits here, both the old and the new user are serialized.
        return new SerialResponsibleSelectEdit(task, oldUser, newUser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // Either user may be null; it is passed to assignResponsible as it is.
        task.assignResponsible(oldUser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        task.assignResponsible(newUser);
    }
}
