/*
 * Records one change to a risk's notes as a Swing undoable edit. Undo restores the old notes, redo
 * reapplies the new ones, and a serializable form can be built from it.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.undo.serial.SerialRiskNotesEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskNotesEdit 
	extends AbstractUndoableEdit implements SerializableEditCreator
{
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private String oldNotes;
	private String newNotes;
	private String id;
	
	public RiskNotesEdit(Risk aRisk, String anOldNotes, String aNewNotes, String anId) 
	{
		super();
		risk = aRisk;
		oldNotes = anOldNotes;
		newNotes = aNewNotes;
		id = anId;
		LOGGER.log("Action: " + anId + " - risk notes edit - risk: " + risk.getDescription() + " - old: " + anOldNotes + " new: " + aNewNotes);
	}
	
	public SerializableEdit createSerializableEdit()
	{
		// Only the new notes and id are passed, so the serial form can reapply the change but
		// cannot restore the old text.
		return new SerialRiskNotesEdit(risk, newNotes, id);
	}

	public void undo() throws CannotUndoException
	{
		// The superclass call runs first: it throws when undo isn't allowed, so the notes stay
		// unchanged.
		super.undo();
		risk.setNotes(oldNotes);
	}
	
	public void redo() throws CannotRedoException
	{
		super.redo();
		risk.setNotes(newNotes);
	}
}
