package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.core.HumanResource;

import java.util.LinkedList;
import java.util.List;

/**
 * <b>Table Model for working/nonworking periods for a calendar resource (human resource).</b>
 */
public class ResourcePeriodTableModel extends AbstractPeriodTableModel {

	private static final long serialVersionUID = 1L;
	
	private HumanResource resource;

	public HumanResource getResource() {
		return resource;
	}
	
	/**
	 * Create a table model with an empty list of periods.
	 */
	public ResourcePeriodTableModel(){
		// Without a resource the calendar passed on is null.
		this(new LinkedList<DayWorkingPattern>(), null);
	}
	
	/**
	 * Create a table model charged with the periods of the given Resource Calendar.
	 * 
	 * @param days
	 * 			the list of working/non working periods.
	 * @param resource
	 * 			the resource being managed which the calendar use to schedule.
	 */
	public ResourcePeriodTableModel(List<DayWorkingPattern> days, HumanResource resource) {
		// The resource's own calendar backs the periods; a null resource gives a null calendar.
		super(days, resource != null ? resource.getSpecialCalendar() : null);
		this.resource = resource;
	}
	
}
