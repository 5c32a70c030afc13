/*
 * Records a change to a client's applyTax flag, holding both the old and the new value. Undo
 * restores the old value and redo reapplies the new one, each after the base-class call, and the
 * constructor logs both values.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.undo.serial.SerialClientTaxApplyEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit corresponding to a change in the applyTax boolean attribute of
 * a client.
 */
public class ClientTaxApplyEdit extends BaseEdit implements
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Client client;
	private boolean oldApplyTax;
	private boolean newApplyTax;

	public ClientTaxApplyEdit(Client client, boolean oldApplyTax,
			boolean newApplyTax, String id) {
		super(id);
		this.client = client;
		this.oldApplyTax = oldApplyTax;
		this.newApplyTax = newApplyTax;

		LOGGER.log("Action: " + getId() + " - client tax apply edit - client: "
				+ client.getName() + " - old value: " + oldApplyTax
				+ " new value: " + newApplyTax);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		// The serial form carries only the new value, the same one redo sets.
		return new SerialClientTaxApplyEdit(client, newApplyTax, getId());
	}

	/**
	 * The constructor never compares the two values, so if they are equal, undo simply sets the
	 * same value back.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		client.setApplyTax(oldApplyTax);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		client.setApplyTax(newApplyTax);
	}

}
