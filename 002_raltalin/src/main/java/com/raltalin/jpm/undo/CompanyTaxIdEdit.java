/*
 * Records a company tax ID change as an undoable edit and logs it on construction; undo sets the
 * company's tax ID back to the old value, and redo sets it to the new one.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.serial.SerialCompanyTaxIdEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CompanyTaxIdEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Company company;

    private String oldTaxId;
    private String newTaxId;

    public CompanyTaxIdEdit(Company company, String oldTaxId, String newTaxId, String id) {
        super(id);
        this.company = company;
        this.oldTaxId = oldTaxId;
        this.newTaxId = newTaxId;
        LOGGER.log("Action: " + getId() + " - company tax ID edit - old: " + oldTaxId + " new: " + newTaxId);
    }

	@Override
	public SerializableEdit createSerializableEdit() {
		// Only the new tax ID and the edit ID are serialized, without the company or the old
		// value.
		return new SerialCompanyTaxIdEdit(newTaxId, getId());
	}
	
    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        company.setTaxId(oldTaxId);
    }

    @Override
    public void redo() throws CannotRedoException {
        // The base redo step comes first, so a failure there leaves the tax ID unchanged.
        super.redo();
        company.setTaxId(newTaxId);
    }

}
