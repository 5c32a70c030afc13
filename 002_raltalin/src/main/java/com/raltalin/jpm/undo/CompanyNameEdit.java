/*
 * Records a company name change as an undoable edit and logs the old and new names when built;
 * undo restores the old name on the company, and redo reapplies the new one.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.serial.SerialCompanyNameEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CompanyNameEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Company company;

    private String oldName;
    private String newName;

    /**
     * The constructor only stores and logs the values. It does not touch the company's name; only
     * redo sets it to the new name.
     */
    public CompanyNameEdit(Company company, String oldName, String newName, String id) {
        super(id);
        this.company = company;
        this.oldName = oldName;
        this.newName = newName;
        LOGGER.log("Action: " + getId() + " - company name edit - old: " + oldName + " new: " + newName);
    }

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCompanyNameEdit(newName, getId());
	}

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        company.setName(oldName);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        company.setName(newName);
    }

}
