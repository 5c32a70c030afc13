package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;

import java.util.HashMap;

/**
 * Undoable edit for adding an imported calendar to company.
 */
public class SerialImportCalendarInsertEdit extends SerialCalendarInsertEdit
{
	/** For serialization  - never changing part of version */
	private static final long serialVersionUID = 1L;
	/** For serialization  - variable part of version */
	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
    /**
     * Constructor. 
     * @param company   pointer to company to which new calendar should be added   
     * @param calendar  new calendar
     * @param id ID of the edit 
     */
	public SerialImportCalendarInsertEdit(Company         company,
    		                        CalendarManager calendar,
    		                        String                  id)
    {
    	super(company, calendar, id);    	
    }
    
    /**
     * Deserializes and executes the edits
     */
    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> deserializedUniqueIds, UniqueIdContainer newObjectsContainer, User user)
    {
          deserialize(company, deserializedUniqueIds, newObjectsContainer, user);
          return execute(user);
		
    }
    /**
     * Generates unique Id for the calendar if the user may import
     * 
     * Fills the hash map of differences used during paste  
     */
    @Override
    public void deserialize(Company company, HashMap<Long, UniqueId> deserializedUniqueIds, UniqueIdContainer newObjectsContainer, User user)
    { 
    	// The company is saved here because execute() needs it and receives only the user.
    	this.company = company;
    	   	
   		// Without import rights no client ID is registered, and execute() then refuses the edit
   		// with the same check.
   		if (Right.canImportProjects(user))
 		{                    
   			newObjectsContainer.addClientIdElement(calendar, deserializedUniqueIds);                    
 		}
    }
    
	/**
	 * Calendar is added to a company
	 */
	@Override
	public EditResult execute(User whoMadeEdit)
	{
    	EditResult result = new EditResult();
    	result.setFailedEdits(null);
    	result.setSuccess(true);
    	
 		// The right is checked again at execute time, so a directly called execute() is also
 		// guarded.
 		if (!Right.canImportProjects(whoMadeEdit))
 		{
 			result.setSuccess(false);
 	    	return result;
 		}
        
     	// The calendar is added under whatever ID it holds, or one newly assigned in
     	// deserialize().
     	company.addCalendarManager(calendar);
     	
     	return result;
	}
}
