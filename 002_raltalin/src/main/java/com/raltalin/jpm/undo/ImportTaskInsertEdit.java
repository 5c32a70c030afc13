/*
 * Records the insertion of an imported child task into a parent at a given index as an edit whose
 * undo and redo only write a log line and change no task. Its working part is
 * createSerializableEdit, which hands the parent, child, index and edit id to a
 * SerialImportTaskInsertEdit. The constructor logs the same details when the edit is created.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialImportTaskInsertEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ImportTaskInsertEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Parent, child and index are read only for logging and for building the serialized edit; undo
	 * and redo never use them.
	 */
	private Task parent;
	private Task child;
	private int index;
	
	/**
	 * @param parent
	 * @param child
	 * @param index
	 * @param id
	 */
	public ImportTaskInsertEdit(Task parent, Task child, int index, String id){
	    // The id goes to the base class first, so getId() in the log line below already returns
	    // it.
	    super(id);
		this.parent = parent;
		this.child = child;
		this.index = index;
		String logMessage = "ImportTaskInsertSerializableEdit Action: " + getId() + ";  parent (" + parent.getUniqueId() + ";" + index + ") ; " + parent.getUniqueId() + "): child: " + child.getFullName();
		LOGGER.log(logMessage);
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        String logMessage = "Serializing ImportTaskInsertSerializableEdit Action: " + getId() + ";  parent (" + parent.getUniqueId() + ";" + index + ") ; " + parent.getUniqueId() + "): child: " + child.getFullName();
        LOGGER.log(logMessage);
        return new SerialImportTaskInsertEdit(parent, child, index, getId());
    }

    /* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		// Leaves parent and child as they are, so undoing this edit does not take the imported
		// task out of the parent.
		LOGGER.log("ImportTaskInsertSerializableEdit UNDO; Noting to be done " + super.getId());
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		LOGGER.log("ImportTaskInsertSerializableEdit REDO; Noting to be done " + super.getId());
	}

}
