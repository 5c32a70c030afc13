/*
 * Records a company address change as an undoable edit and logs it on construction; undo writes
 * the old address back to the company, and redo writes the new one.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.serial.SerialCompanyAddressEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CompanyAddressEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Company company;

    private String oldAddress;
    private String newAddress;

    public CompanyAddressEdit(Company company, String oldAddress, String newAddress, String id) {
        super(id);
        this.company = company;
        this.oldAddress = oldAddress;
        this.newAddress = newAddress;
        LOGGER.log("Action: " + getId() + " - company address edit - old: " + oldAddress + " new: " + newAddress);
    }

	@Override
	public SerializableEdit createSerializableEdit() {
		// The serializable form carries only the new address and the edit ID, not the company or
		// the old address.
		return new SerialCompanyAddressEdit(newAddress, getId());
	}

    @Override
    public void undo() throws CannotUndoException {
        // This runs before the setter, so if the base step throws, the address stays as it was.
        super.undo();
        company.setAddress(oldAddress);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        company.setAddress(newAddress);
    }

}
