package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Class for serial insert calendar manager undo edit
 */
public class SerialCalendarInsertEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	
	// id of calendar manager
	private long uniqueId;
	
	// company containing calendar manager
	protected Company company;

	// inserted calendar manager
	protected CalendarManager calendar;
	
	// id of undo manager
	private String id;

	/**
	 * constructor, calendar manager is stored inside this undo edit
	 * 
	 * @param company company containing calendar manager
	 * @param calendar calendar manager added
	 * @param id undo manger
	 */
	public SerialCalendarInsertEdit(Company company, CalendarManager calendar, String id) {
		this.company = company;
		this.calendar = calendar;
		this.id = id;

		uniqueId = calendar.getUniqueId();
	}

	/**
	 * deserialize
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
		// Unlike the other edits, the calendar here is the serialized copy itself, re-added to the
		// company rather than looked up.
		this.company = company;
		
		//insert again
		company.addCalendarManager(calendar);
		
		//inform container new calendar has been created
		iContainer.newElement(calendar);
			
		// re-link on cache incase referenced elsewhere
		deserializeCache.put(uniqueId, calendar);
	}

	/**
	 * serialize
	 */
	public void serialize() {
		// A copy is stored so later changes to the live calendar do not alter what this edit
		// restores.
		calendar = (CalendarManager) calendar.clone(null, false);
		company = null;
	}

	/**
	 * Insertion is done during deserialize, so execute has nothing to apply.
	 */
	public List<FailedSerializableEdit> execute(User user) {

		return null;
	}

}
