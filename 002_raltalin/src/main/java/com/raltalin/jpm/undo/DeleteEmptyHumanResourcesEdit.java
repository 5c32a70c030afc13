/*
 * Undoes and redoes the removal of empty human resources: the constructor's list is taken as
 * already removed from the company, undo re-adds each one through addResource, and redo removes
 * empty resources again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteEmptyHumanResourcesEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	private List<HumanResource> emptyResources;
	private Company company;

	public DeleteEmptyHumanResourcesEdit(Company company, List<HumanResource> resources, String id) {
		super();
		this.company = company;
		emptyResources = resources;

		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - empty human resources deleted");
	}

	public void undo() throws CannotUndoException {
		super.undo();
		for (HumanResource resource: emptyResources)
			company.addResource(resource);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		// The list is replaced with what this removal returned, so a following undo re-adds those
		// resources and not the ones first passed in.
		emptyResources = company.removeEmptyHumanResources();
	}
}
