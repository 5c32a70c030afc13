/*
 * Hands out ids from a counter that moves by one per call and stamps them onto a Company's object
 * graph. assignIDsFor numbers the objects in this order: tasks with their successor dependencies,
 * then risks and links, then resources with their assignments, then clients with their contacts,
 * then calendars. setLastId seeds the counter.
 */
package com.raltalin.jpm.common.IDsGenerator;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;

import java.util.Iterator;

public class DefaultIDGenerator implements IDGenerator{
	/**
	 * A forward generator counts up from the seed; a backward one counts down, so from 0 the first
	 * ids are -1, -2.
	 */
	protected DefaultIDGenerator(boolean forward) {
		direction = forward;
	}

	private static final long serialVersionUID = 1L;
	
	private long lastID = 0;
	private boolean direction;
	
	/**
	 * The counter is moved before it is returned, so the seed itself is never handed out: with
	 * lastID 10 forward, this returns 11.
	 */
	public long getNewId(){
		if(direction){
			return ++lastID;
		}else{
			return --lastID;
		}
	}
	
	/**
	 * Preorder walk: each task gets its id before its own successor dependencies and before any of
	 * its children.
	 */
	private void assignTasksIDs(Task t){
		t.uniqueID = getNewId();
		for(Dependency d:t.getSuccessorDependencies())
			d.setUniqueId(getNewId());
		for (Task st : t.getChildList())
			assignTasksIDs(st);
	}
	
	public void assignIDsFor(Company company){
		assignTasksIDs(company.getRootTask());
		for (Risk rk: company.getRootTask().getRisks()) {
			rk.setUniqueId(getNewId());
		}
		for (Link lk: company.getRootTask().getLinks()) {
			lk.setUniqueId(getNewId());
		}

		
		// Risks and links of the project sections directly under the root are numbered in two
		// separate passes, so every risk comes before any link.
		for(Task section : company.getRootTask().getChildList())
			if (section.isProject()) {
				for(Risk risk: section.getRisks())
					risk.setUniqueId(getNewId());
			}
		for(Task section : company.getRootTask().getChildList())
			if (section.isProject()) {
				for(Link link: section.getLinks())
					link.setUniqueId(getNewId());
			}
		
		Iterator<?> humanIt = company.getHumanResources().iterator();
		while (humanIt.hasNext()) {
			// Each resource's assignments get ids before the resource itself.
			Resource res = (HumanResource) humanIt.next();
			for (Assignment ass: res.getAssignments()) {
				ass.setUniqueId(getNewId());
			}
			res.setUniqueId(getNewId());
		}
		Iterator<?> materialIt = company.getMaterialResources().iterator();
		while (materialIt.hasNext()) {
			Resource mtr = (MaterialResource) materialIt.next();
			for (Assignment ass: mtr.getAssignments()) {
				ass.setUniqueId(getNewId());
			}
			mtr.setUniqueId(getNewId());
		}
		
		for(Client cl:company.getClients()){
			cl.setUniqueId(getNewId());
			for(Contact ctc:cl.getContacts()){
				ctc.setUniqueId(getNewId());
			}
		}
		
		for(CalendarManager calendar:company.getCalendarList()){
			calendar.setUniqueId(getNewId());
		}
	}

	public void setLastId(long maxId) {
		lastID = maxId;
	}

	public long getLastId() {
		return lastID;
	}

}
