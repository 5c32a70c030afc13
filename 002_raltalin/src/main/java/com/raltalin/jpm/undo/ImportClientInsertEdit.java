package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.serial.SerialImportClientInsertEdit;

/**
 * Used to support undo, on inserting a client from import.
 */
public class ImportClientInsertEdit extends ClientInsertEdit {

    private static final long serialVersionUID = 1L;
    
    /**
     * Construct undoable edit.
     * @param company is company instance
     * @param client is client instance that is created by this action
     * @param index is index where client is inserted
     * @param id is action id
     */
    public ImportClientInsertEdit(Company company, Client client, int index, String id) {
        // The fourth argument is always true for an import, whatever the parent class uses it for.
        super(company, client, index, true, id);
        LOGGER.log("Action: " + id + " - client imported - client: " + client.getName() +
            " - index: " + index);
    }

    /**
     * {@inheritDoc}
     * @see com.raltalin.jpm.undo.SerializableEditCreator#createSerializableEdit()
     */
    @Override
    public SerializableEdit createSerializableEdit() {
        // The company is not passed to the serialized form, unlike the calendar import.
        return new SerialImportClientInsertEdit(client, index, id);
    }
}
