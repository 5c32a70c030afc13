/*
 * Lets a removal of empty cost resources from a company be undone and redone through Swing's undo
 * framework. The constructor only records the given list and logs the action id. Undo adds each
 * recorded resource back to the company. Redo removes the company's empty cost resources again and
 * keeps the newly returned list for the next undo.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.Resource;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteEmptyCostResourcesEdit extends AbstractUndoableEdit{

	private static final long serialVersionUID = 1L;
	private Company company;
	private List<CostResource> emptyResources;
	
	public DeleteEmptyCostResourcesEdit(Company company, List<CostResource> emptyResources, String id){
		this.company = company;
		this.emptyResources = emptyResources;
		LOGGER.log("Action: "+id+" - empty cost resources deleted");
	}

	@Override
	public void undo() throws CannotUndoException {
		// The base call throws CannotUndoException unless the edit is currently undoable, so
		// resources are never re-added twice in a row.
		super.undo();
		for(Resource resource:emptyResources){
			company.addResource(resource);
		}
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		// The list is replaced, not reused, so the next undo restores exactly what this removal
		// took out.
		emptyResources = company.removeEmptyCostResources();
	}

}
