package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Abstract base class for edit implementations.
 */
public abstract class BaseEdit extends AbstractUndoableEdit implements SerializableEditCreator
{
	private static final long serialVersionUID = 1L;
	private String id;
	private long editNumber;
	
	/**
	 * Shared by every edit in one run so ids from different runs differ.
	 */
	private static long instanceId = System.currentTimeMillis();
	/**
	 * Static and unsynchronised; every edit in the process takes the next number from it.
	 */
	private static long editNumberCounter = 0;
	
	/**
	 * Constructor
	 */
	public BaseEdit(String id)
	{
		this.editNumber = editNumberCounter++;
		// The id has the form "run;number;caller id", for example "1700000000000;3;move".
		this.id = instanceId + ";" + editNumber + ";" + id;
		LOGGER.log("create edit: " + this.getId());
	}
		
	/**
	 * Log and create the serializable form of this edit
	 */
	public SerializableEdit createAndLogSerializableEdit()
	{
		LOGGER.log("serialize edit: " + this.getId());
		// Subclasses supply the serial form; this wrapper only adds the log line.
		return createSerializableEdit();
	}

	/**
	 * Return this edits id
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Undo this edit
	 */
	public void undo() throws CannotUndoException
	{
		LOGGER.log("undo edit: " + this.getId());
		super.undo();
	}
	
	/**
	 * Redo this edit
	 */
	public void redo() throws CannotRedoException
	{
		// log the redo call and call the superclass's redo
		// to process the redo request
		LOGGER.log("redo edit: " + this.getId());
		super.redo();
	}
	
	/**
	 * Create the correct implementation object for creating a serializable
	 * edit
	 */
	public abstract SerializableEdit createSerializableEdit();
}
