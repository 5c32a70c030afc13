/*
 * Records a company tax rate change as an undoable edit that holds both rates as doubles, and logs
 * them on construction; undo and redo each call the base step first and then set the company's
 * rate.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.serial.SerialCompanyTaxRateEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CompanyTaxRateEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Company company;

    private double oldTaxRate;
    private double newTaxRate;

    public CompanyTaxRateEdit(Company company, double oldTaxRate, double newTaxRate, String id) {
        super(id);
        this.company = company;
        this.oldTaxRate = oldTaxRate;
        this.newTaxRate = newTaxRate;
        LOGGER.log("Action: " + getId() + " - company tax rate edit - old: " + oldTaxRate + " new: " + newTaxRate);
    }

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCompanyTaxRateEdit(newTaxRate, getId());
	}

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // For example, an edit built with old 0.19 and new 0.21 sets the rate to 0.19 here, and
        // redo sets it back to 0.21.
        company.setTaxRate(oldTaxRate);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        company.setTaxRate(newTaxRate);
    }

}
