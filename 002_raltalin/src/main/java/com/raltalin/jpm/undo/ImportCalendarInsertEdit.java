package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.serial.SerialImportCalendarInsertEdit;

/**
 * Used to support undo, on creating a calendar from import.
 */
public class ImportCalendarInsertEdit extends CalendarInsertEdit {

    private static final long serialVersionUID = 1L;
    
    /**
     * Construct undoable edit.
     * @param company is company
     * @param calendar is instance that is created by this action
     * @param id is action id
     */
    public ImportCalendarInsertEdit(Company company, CalendarManager calendar, String id) {
        // Undo and redo come from the calendar insert edit; this subclass changes only logging and
        // serialization.
        super(company, calendar, id);
        LOGGER.log("Action: " + id + " - calendar created from Import- " + calendar.getName());
    }

    /**
     * {@inheritDoc}
     * @see com.raltalin.jpm.undo.SerializableEditCreator#createSerializableEdit()
     */
    @Override
    public SerializableEdit createSerializableEdit() {
        // Uses the import-specific serial class so a replay can tell an imported calendar from one
        // created by hand.
        return new SerialImportCalendarInsertEdit(company, calendar, id);
    }
}
