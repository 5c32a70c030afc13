/*
 * Undoes and redoes the removal of empty material resources: undo puts each stored resource back
 * into the company, and redo calls the company's removal again and keeps what it returns.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteEmptyMaterialResourcesEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	private List<MaterialResource> emptyResources;
	private Company company;

	public DeleteEmptyMaterialResourcesEdit(Company company, List<MaterialResource> resources, String id) {
		super();
		this.company = company;
		emptyResources = resources;

		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - empty material resources deleted");
	}

	/**
	 * Nothing is restored if the list is empty; an undo right after construction re-adds the list
	 * the caller passed in.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		for (MaterialResource resource: emptyResources)
			company.addResource(resource);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		emptyResources = company.removeEmptyMaterialResources();
	}
}
