package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.undo.serial.SerialImportResourceInsertEdit;

/**
 * Used to support undo, on inserting of resource from import.
 */
public class ImportResourceInsertEdit extends ResourceInsertEdit {

    private static final long serialVersionUID = 1L;
    
    /**
     * Construct undoable edit.
     * @param company is company instance
     * @param resource is resource instance that is created by this action
     * @param index is index where resource is inserted
     * @param fromPaste indicates whether it is a paste opperation
     * @param id is action id
     */
    public ImportResourceInsertEdit(Company company, Resource resource, int index,
        boolean fromPaste, String id) {
        // Undo and redo are inherited unchanged; fromPaste is forwarded as given by the caller.
        super(company, resource, index, fromPaste, id);
        LOGGER.log("Action: " + id + " - resource inserted from Import - resource: " +
            resource.getName() + " - index: " + index + " from paste: " + fromPaste);
    }

    /**
     * {@inheritDoc}
     * @see com.raltalin.jpm.undo.SerializableEditCreator#createSerializableEdit()
     */
    @Override
    public SerializableEdit createSerializableEdit() {
        // Keeps fromPaste in the serialized form so a replay reproduces the same kind of insert.
        return new SerialImportResourceInsertEdit(resource, index, fromPaste, id);
    }
}
