/*
 * Hands out long IDs counting up or down from zero, and walks a company's task tree, resources,
 * clients with their contacts, and calendars to find the extreme ID in use or to give each object
 * a fresh ID. Every walk draws from the one shared counter, so the walk order fixes which object
 * gets which number.
 */
package com.raltalin.jpm.core.idGenerators;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;

public class IDGenerator implements IDGeneratorInterface {
	/**
	 * Last ID handed out.
	 */
	private long crtID;
	/*
	 * direction: true - ids are decremented
	 * false - ids are incremented
	 */
	private boolean direction;
	
	public IDGenerator(Company company, boolean direction) {		
		this.crtID = 0L;
		this.direction=direction;
	}
		
	@Override
	public long getNewId() {
		// Pre-increment or pre-decrement, so 0 is never returned: from 0 the sequence runs 1, 2, 3
		// or -1, -2, -3.
		return (this.direction)? --crtID : ++crtID; 
	}
	
	private boolean compareIDs (long id1, long id2) {
		// True when id1 lies further along the counting direction than id2: incrementing,
		// compareIDs(5, 3) gives !(5 < 3) = true; a tie returns true when incrementing but false
		// when decrementing.
		return (id1 < id2)? this.direction : !this.direction;		
	}
	
	private long getTaskNextUniqId(Task root, long start) {
		long maxID=start;		
		
		for (Task task : root.getChildList()) {
			// Children are scanned first, carrying the running extreme through the recursion, then
			// the root is compared.
			maxID=this.getTaskNextUniqId(task,maxID);
		}
		if (compareIDs(root.getUniqueId(), maxID))
			maxID=root.getUniqueId();
				
		return maxID;		
	}
	
	private long getNextUniqId(Company company, long start) {
		long maxID=start;
		
		maxID=getTaskNextUniqId(company.getRootTask(),maxID);		
		
		for (Resource resource : company.getResources()) {
			if (compareIDs(resource.getUniqueId(), maxID))
				maxID=resource.getUniqueId();
		}
		
		for (Client client : company.getClients()) {
			if (compareIDs(client.getUniqueId(), maxID))
				maxID=client.getUniqueId();
			
			for (Contact contact : client.getContacts()) {
				if (compareIDs(contact.getUniqueId(), maxID))
					maxID=contact.getUniqueId();
			}			
		}
		
		for (CalendarManager calendar : company.getCalendarList()) {
			if (compareIDs(calendar.getUniqueId(), maxID))
				maxID=calendar.getUniqueId();
		}
		
		return maxID;		
	}
	
	private void assignTasksIDs(Task root) {	
		root.uniqueID=this.getNewId();
		
		for (Task task : root.getChildList()) {
			this.assignTasksIDs(task);
		}
	}
	
	private void assignIDs(Company company) {				
		// Tasks are numbered depth-first with each parent before its children; then each
		// resource's assignments come before the resource, each client before its contacts, and
		// calendars come last.
		this.assignTasksIDs(company.getRootTask());
		
		for (Resource resource : company.getResources()) {
			for (Assignment ass: resource.getAssignments()) {
				ass.setUniqueId(this.getNewId());
			}	
			resource.setUniqueId(this.getNewId());			
		}
		
		for (Client client : company.getClients()) {
			client.setUniqueId(this.getNewId());
			for (Contact contact : client.getContacts()) {
				contact.setUniqueId(this.getNewId());				
			}			
		}
		
		for (CalendarManager calendar : company.getCalendarList()) {
			calendar.setUniqueId(this.getNewId());
		}			
	}
	
	private void writeTasksIDs(Task root) {	

	}
	
	private void writeIDs(Company company) {	

	}
	
}
