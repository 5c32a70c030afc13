package com.raltalin.jpm.core;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.ResourceCalendarManager;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class HumanResource extends Resource {


	private static final long serialVersionUID = 1L;

   /**
    * The telephone number of the resource.
    */
   private String phoneNo;


   
   /**
    * The E-Mail address of the resource.
    */
   private String email;

   /**
    * Maximum units, this number is used to compute the maximum allowed work for the resource.
    */
   private double maxUnits;

   /**
    * The resource own calendar.
    * If NULL, the owner calendar (main calendar of prproject) is used.
    */
   private CalendarManager calendar;

   private ResourceCalendarManager specialCalendar;

   /**
    * Total amount of overtime work for the resource, computed based on all the
    * assignments.
    */
   private long overtimeWork;

   /**
    * Total amount of standard work for the resource, computed based on all the
    * assignments.
    */
   private long standardWork;

   /**
    * Total amount of overallocated work for the resource, computed based on all the
    * assignments. (The sum of all the work for the time intervals when the resource
    * is assigned to more work than the maximum amount).
    */
   private long overallocatedWork;

   /**
    * Total amount of overtime work for the resource on an interval, computed based on all the
    * assignments.
    */
   private long intervalOvertimeWork;

   /**
    * Total amount of standard work for the resource on an interval, computed based on all the
    * assignments.
    */
   private long intervalStandardWork;

   /**
    * Total amount of overallocated work for the resource on an interval, computed based on all the
    * assignments. (The sum of all the work for the time intervals when the resource
    * is assigned to more work than the maximum amount).
    */
   private long intervalOverallocatedWork;



   private long intervalStandardCapacityWork;



   private long intervalUsedWork;


   private long intervalAvailableWork;



   private long intervalActualWork;
   private long intervalActualStandardWork;
   private long intervalActualOvertimeWork;

   private long intervalRemainingWork;
   private long intervalRemainingStandardWork;
   private long intervalRemainingOvertimeWork;

   private List<OverallocationUnit> overallocatedUnits;

   /**
    * The possible type of a resource.
    * <ul>
    * <li> HUMAN_TYPE - human resources.
    * <li> EQUIPMENT_TYPE - equipments
    * </ul>
    */
   public static class ResourceType implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
       * The human resource type.
       */
      public static final ResourceType HUMAN_TYPE =
      	new ResourceType(Resource.HUMAN, "resource.type.human");

      /**
       * The equipment resource type.
       */
      public static final ResourceType EQUIPMENT_TYPE =
      	new ResourceType(Resource.EQUIPAMENT, "resource.type.equipment");

      /**
       * Order is used by getPresentationName, which returns the first type whose id matches.
       */
      public static final ResourceType resTypes[] = {HUMAN_TYPE, EQUIPMENT_TYPE};

      private char typeId;
      private String typePresentationId;

      private ResourceType(char typeId, String typePresentationId) {
      	super();
      	this.typeId = typeId;
      	this.typePresentationId = typePresentationId;
		}

   	@Override
   	public String toString() {
         return I18nTexts.I18N_RP.getString(typePresentationId);
      }

   	@Override
   	public boolean equals(Object object) {
   		if (object instanceof ResourceType) {
				// Two types are equal when their ids match, but hashCode is not overridden to
				// agree with this.
				return typeId == ((ResourceType)object).typeId;
			}
   		else {
				return super.equals(object);
			}
      }

   	public char getPrimitiveType() {
   		if (equals(HUMAN_TYPE)) {
				return Resource.HUMAN;
			}
   		else if (equals(EQUIPMENT_TYPE)) {
				return Resource.EQUIPAMENT;
			}
   		else
				throw new RuntimeException("Internal error: invalid human resource type");
      }

   	public static String getPresentationName(char resourceType) {
   		for (ResourceType type : resTypes) {
				if (type.typeId == resourceType)
					return type.toString();
			}
   		throw new RuntimeException("Internal error: invalid human resource type");
      }
   }

   /**
    * Creates a human resource.
    *
    * @param uniqueID the unique identifier for resource.
    */
   public HumanResource(long uniqueID) {
      super(uniqueID);
      // defaults to resource alone
      maxUnits = 1;
      // The special calendar listens through calendarHandler from construction, so a change to it
      // marks every assigned task dirty.
      specialCalendar = new ResourceCalendarManager(this);
      specialCalendar.addCalendarManagerListener(calendarHandler);
      overallocatedUnits = new LinkedList<OverallocationUnit>();
   }

   @Override
   protected void initEmptyResource() {
		// Blank fields become empty strings so later reads never see null; an empty name is
		// assigned "" again, which has no effect.
		if (name == null || name.equals(""))
			name = "";
		if (code == null)
			code = "";
		if (notes == null)
			notes = "";
		if (phoneNo == null)
			phoneNo = "";
		if (email == null)
			email = "";
   	// Cleared before the rate is created so this method runs only once per resource.
   	empty = false;
   	// A default rate is created only when an owner exists to issue the id. Without an owner,
   	// defaultRate stays null, so a later getDefaultRate() may find none.
   	if (getOwner() != null && defaultRate == null) {
   		ResourceRate rate = new ResourceRate(getOwner().getIdGenerator().getNewId(), I18nTexts.I18N_RP.getString("resource.rate") + " " + 1, 0, 0);
   		rate.setOwner(this);
   		defaultRate = rate;
   		rates.add(rate);
   		getOwner().computeResourceId();
   	}
   }

   public double getMaxUnits() {
      return maxUnits;
   }

   /**
    * Set the maximum number of units of the resource. A resource might be
    * allocated to the task based on a percentage. The total allocations of
    * the resource should not pass this number, but over-allocations is allowed.
    * It stores the maximum units and recomputes the assignment units and work.
    *
    * @param maxUnits double - the maximum units of the resource.
    */
   public void setMaxUnits(double maxUnits) {
   	// Any setter first turns a placeholder (empty) resource into a real one before storing the
   	// value.
   	if (empty)
   		initEmptyResource();
      this.maxUnits = maxUnits;
      if (owner != null && owner.isLoaded()) {
      	// Allocation units depend on maxUnits, so they are recomputed for every human assignment
      	// before the work intervals are rebuilt from them.
      	for (Assignment assignment : getAssignments()) {
				if (assignment.getResource() instanceof HumanResource) {
					Task task = assignment.getTask();
					assignment.computeHumanAllocationUnits(task.getStartDate(), task.getEndDate(),
						task.getCompletionDate());
				}
			}
      	computeWorkIntervals();
      }
      fireDataChanged();
   }

   /**
    * Get the overtime rate for the resource (when it works more than normal hours).
    *
    * @return double - the overtime rate for the resource.
    */
   public double getOvertimeRate() {
   	if (empty)
   		return 0;
      return getDefaultRate().getOvertimeRate();
   }

   /**
    * Set the overtime rate for the resource (when it works more than normal hours).
    *
    * @param overtimeRate double - the overtime rate for the resource.
    */
   public void setOvertimeRate(double overtimeRate) {
   	if (empty)
   		initEmptyResource();
   	getDefaultRate().setOvertimeRate(overtimeRate);
   	// Work intervals are recomputed before listeners are told, so handlers see the updated totals.
   	if (owner != null && owner.isLoaded())
   		computeWorkIntervals();
      fireDataChanged();
      // re compute the cost for all assignments
		for (Assignment assignment : assignments)
			assignment.getTask().fireRecursiveDataChanged();
   }

   @Override
   public void setStandardRate(double standardRate) {
   	super.setStandardRate(standardRate);
   	if (owner != null && owner.isLoaded())
   		computeWorkIntervals();
   }

   @Override
   public void setOwner(Company owner) {
		this.owner = owner;
		// The special calendar is created lazily, so getSpecialCalendar() is used to make sure it
		// exists before the owner is passed on.
		getSpecialCalendar().setOwner(owner);
	}

	public ResourceCalendarManager getSpecialCalendar() {
		// Covers instances where the field is null, for example after setSpecialCalendar(null).
		if (specialCalendar == null) {
			specialCalendar = new ResourceCalendarManager(this);
			specialCalendar.addCalendarManagerListener(calendarHandler);
		}
   	return specialCalendar;
   }

   public CalendarManager getOwnCalendar() {
   	return calendar;
   }

   /**
    * Get the resource's calendar.
    * This is resource's own calendar instance.
    * If the resource has no own calendar, then the prproject calendar is returned.
    * @return the resource calendar.
    */
   public CalendarManager getActualCalendar() {
		CalendarManager cm = calendar;
		// Falls back to the owner's calendar. With no own calendar and no owner, this throws a
		// NullPointerException.
		if (cm == null)
			cm = getOwner().getCalendarManager();
      return cm;
   }

   /**
    * Set the resource's calendar.
    * Setting a resource calendar marks the resource as dirty.
    * The completion of the tasks assigned with the resource is recomputed.
    * @param calendar the resource calendar to set.
    */
   public void setOwnCalendar(CalendarManager calendar) {
    	if (empty)
    		initEmptyResource();
      CalendarManager oldCalendar=this.calendar;
      this.calendar = calendar;
      setDirty(true);
      if (owner != null && owner.isLoaded())
      	computeWorkIntervals();
      // Completion is re-applied so each task reschedules on the new calendar, whether or not the
      // owner is loaded.
      for (Assignment assignment : getAssignments()) {
			Task task = assignment.getTask();
			task.changeCompletion(task.getCompletion());
		}
      // The listener is moved from the old calendar to the new one; otherwise changes on the old
      // calendar would keep dirtying these tasks.
      if (oldCalendar != null)
			oldCalendar.removeCalendarManagerListener(calendarHandler);
      if (calendar != null)
			calendar.addCalendarManagerListener(calendarHandler);
      fireDataChanged();
    }

   /**
    * Get the resource worked hours (standard and overtime).
    * @param filtered use the filter to get only the values for some tasks.
    * @return the worked hours (milliseconds) for the resource (standard + overtime).
    */
   public long getWork(boolean filtered) {
      return getStandardWork(filtered) + getOvertimeWork(filtered);
   };

   public long getActualWork(boolean filtered) {
   	long work = 0;
   	List<Assignment> filteredAssignments = getAssignments(filtered);
		for (Assignment assignment : filteredAssignments)
			work += assignment.getActualWork();
      return work;
   }

   public long getRemainingWork(boolean filtered) {
   	long work = 0;
   	List<Assignment> filteredAssignments = getAssignments(filtered);
		for (Assignment assignment : filteredAssignments)
			work += assignment.getRemainingWork();
      return work;
   }

   public long getActualWork(Assignment assignment) {
   	return assignment.getActualWork();
   }

   public long getRemainingWork(Assignment assignment) {
   	return assignment.getRemainingWork();
   }

   /**
    * Get the number of standard working hours for the resource, for a given assignment.
    * @param assignment the assignment.
    * @return work for the assignment.
    */
   public long getStandardWork(Assignment assignment) {
   	if (!isEmpty())
   		return assignment.getStandardWork();
   	else
   		return 0;
   }

   /**
    * Get the number of overtime working hours for the resource, for a given assignment.
    * @return the overtime work for assignment.
    */
    public long getOvertimeWork(Assignment assignment) {
    	if (!isEmpty())
	    	return assignment.getOvertimeWork();
	   else
	   	return 0;
	 }

   /**
    * Get the number of standard working hours for the resource, for
    * an interval of time.
    * @param startDate the start of the interval.
    * @param endDate the end of the interval.
    * @return standard work for the interval.
    */
   public long getStandardWork(Date startDate, Date endDate, boolean filtered) {
   	if (!isEmpty()) {
	   	if (!filtered)
	   		return intervalStandardWork;
	   	else {
	   		List<Assignment> filteredAssignments = getAssignments(true);
	   		long work = 0;
	   		for (Assignment assignment : filteredAssignments)
	   			work += assignment.getIntervalStandardWork();
	         return work;
	   	}
   	}
   	else
			return 0;
   }

   /**
    * Get the number of overtime working hours for the resource, on an interval.
    * @param startDate the start of the interval.
    * @param endDate the end of the interval.
    * @return the overtime work for the interval.
    */
    public long getOvertimeWork(Date startDate, Date endDate, boolean filtered) {
    	if (!isEmpty()) {
	    	if (!filtered)
	    		return intervalOvertimeWork;
	    	else {
	    		List<Assignment> filteredAssignments = getAssignments(true);
	    		long work = 0;
	    		for (Assignment assignment : filteredAssignments)
	    			work += assignment.getIntervalOvertimeWork();
	         return work;
	    	}
    	}
    	else
	    	return 0;
    }

   public long getActualWork(Date startDate, Date endDate, boolean filtered) {
   	if (!isEmpty()) {
	   	if (!filtered)
	   		return intervalActualWork;
	   	else {
	   		List<Assignment> filteredAssignments = getAssignments(true);
	   		long work = 0;
	   		for (Assignment assignment : filteredAssignments)
	   			work += assignment.getIntervalActualWork();
	         return work;
	   	}
   	}
   	else
   		return 0;
   }

   public long getRemainingWork(Date startDate, Date endDate, boolean filtered) {
   	if (!isEmpty()) {
	   	if (!filtered)
	   		return intervalRemainingWork;
	   	else {
	   		List<Assignment> filteredAssignments = getAssignments(true);
	   		long work = 0;
	   		for (Assignment assignment : filteredAssignments)
	   			work += assignment.getIntervalRemainingWork();
	         return work;
	   	}
   	}
   	else
   		return 0;
   }

   /**
    * Get the total working hours on an interval (standard + overtime).
    * @param startDate the start of the interval.
    * @param endDate the end of the interval.
    * @return the overall work on the interval.
    */
   private long getWork(Date startDate, Date endDate, boolean filtered) {
   	if (!isEmpty()) {
	   	if (!filtered)
	   		return intervalStandardWork + intervalOvertimeWork;
	   	else {
		   	List<Assignment> filteredAssignments = getAssignments(true);
		      long work = 0;
				for (Assignment assignment : filteredAssignments) {
					work += assignment.getIntervalStandardWork();
					work += assignment.getIntervalOvertimeWork();
				}
				return work;
	   	}
   	}
   	else
			return 0;
   }

   public long getUsedWork(Date startDate, Date endDate) {
   	if (!isEmpty())
   		return intervalUsedWork;
   	else
			return 0;
   }

   public long getAvailableWork(Date startDate, Date endDate, boolean filtered) {
   	if (!isEmpty()) {
	   	if (!filtered)
	   		return intervalAvailableWork;
	   	else {
				CalendarManager calendar = getSpecialCalendar();
				// Same capacity rule as computeWork(Date, Date), but built from only the filtered
				// assignments' interval work, which still comes from the last computeIntervalWork
				// call.
				long intervalStandardCapacityWork = (long) (calendar.getDuration(startDate, endDate, true)* maxUnits);
				long work = getWork(startDate, endDate, filtered);
				long usedWork;
				if (work < intervalStandardCapacityWork)
					usedWork = work;
				else
					usedWork = intervalStandardCapacityWork;
				return intervalStandardCapacityWork - usedWork;
	   	}
   	}
   	else
			return 0;
   }


   /**
    * Get the standard capacity work of the resource on the last computed interval.
    * @return standard capacity work for the interval.
    */
   public long getIntervalStandardCapacityWork(boolean filtered) {
   	if (!isEmpty())
   		return intervalStandardCapacityWork;
   	else
			return 0;
   }

   /**
    * Get the number of standard working hours of an assignment on the last computed interval.
    * @param assignment the assignment.
    * @return standard work for the interval.
    */
   public long getIntervalStandardWork(Assignment assignment) {
   	if (!isEmpty())
   		return assignment.getIntervalStandardWork();
   	else
			return 0;
   }

   /**
    * Get the number of overtime working hours of an assignment on the last computed interval.
    * @param assignment the assignment.
    * @return the overtime work for the interval.
    */
    public long getIntervalOvertimeWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalOvertimeWork();
    	else
	    	return 0;
    }

    public long getIntervalActualWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalActualWork();
    	else
    		return 0;
     }

    private long getIntervalActualStandardWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalActualStandardWork();
    	else
    		return 0;
     }

    private long getIntervalActualOvertimeWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalActualOvertimeWork();
    	else
    		return 0;
     }

    public long getIntervalRemainingWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalRemainingWork();
    	else
    		return 0;
     }

    private long getIntervalRemainingStandardWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalRemainingStandardWork();
    	else
    		return 0;
     }

    private long getIntervalRemainingOvertimeWork(Assignment assignment) {
    	if (!isEmpty())
    		return assignment.getIntervalRemainingOvertimeWork();
    	else
    		return 0;
     }

    /**
     * Get the total working hours for the resource, for a task (standard + overtime).
     * @param assignment the assignment.
     * @return the number of working miliseconds for the assignment.
     */
    public long getWork(Assignment assignment) {
       return getStandardWork(assignment) + getOvertimeWork(assignment);
    }

    /**
     * Gets the overall work (standard + overtime) of an assignment on the last computed interval.
     * @param assignment the assignment.
     * @param startDate the interval for work computation.
     * @param endDate the interval for work computation.
     * @return the overall work on the interval between startDate and endDate.
     */
    public long getWork(Assignment assignment, Date startDate, Date endDate) {
       return getIntervalStandardWork(assignment) + getIntervalOvertimeWork(assignment);
    }

    /**
    * Return true if the resource is overallocated, therefore, the resource has
    * more assigned tasks than it's maximum (allocated) units.
    */
   public boolean isOverallocated() {
   	if (!isEmpty())
   		return getOverallocatedWork(false) != 0;
   	else
			return false;
   }

   /**
    * Returns true if the assignment is done to an overallocated resource.
    * @param assignment the assignment to be checked for resource's allocation.
    * @return true if the assignment's resource is overallocated.
    */
   public boolean isOverallocated(Assignment assignment) {
   	if (!isEmpty())
   		return assignment.getOverallocatedWork() != 0;
   	else
			return false;
   }

   /**
    * Returns true if the assignment is done to an overallocated resource, between startDate and endDate.
    * @param assignment the assignment to be checked for resource's allocation.
    * @return true if the assignment's resource is overallocated.
    */
   public boolean isOverallocated(Assignment assignment, Date startDate, Date endDate) {
   	if (!isEmpty())
   		return assignment.getIntervalOverallocatedWork() != 0;
   	else
			return false;
   }


   public boolean isOverallocated(Date startDate, Date endDate) {
   	if (!isEmpty())
   		return getOverallocatedWork(startDate, endDate, false) != 0;
   	else
			return false;
   }


   /**
    * Get the total overtime cost for the resource.
    * @param assignment the assignment for which the cost is computed.
    * @return the overtime cost for an assignmed task of the resource.
    */
   public Double getOvertimeCost(Assignment assignment) {
   	// Work is in milliseconds and the rate is per hour, so dividing by 3,600,000 gives cost:
   	// 7,200,000 ms at 30 per hour costs 60.
   	if (!isEmpty())
   		return assignment.getOvertimeWork() * assignment.getOvertimeRate() / (1000.0 * 60.0 * 60.0);
   	else
   		return null;
   }

   /**
    * Get the total standard cost for the resource.
    * @param assignment the assignment for which the cost is computed.
    * @return the standard cost for an assignmed task of the resource.
    */
   @Override
   public Double getStandardCost(Assignment assignment) {
   	if (!isEmpty())
   		return assignment.getStandardWork() * assignment.getStandardRate() / (1000.0 * 60.0 * 60.0);
   	else
			return null;
   }

   /**
    * Get the overtime cost of an assignment, when it is incurred.
    * @param assignment the assignment for which the cost is computed.
    * @return the overtime cost for an assignmed task of the resource.
    */
   public Double getOvertimeCost(Assignment assignment, Date startDate, Date endDate) {
   	if (!isEmpty()) {
	   	switch (assignment.getAccrual()) {
		      case START:
		         // START accrual charges the whole cost once, in the window holding the task
		         // start, from startDate included to endDate excluded.
		         if ((assignment.getTask().getStartDate().before(startDate)) ||
		             (assignment.getTask().getStartDate().after(endDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;
		         long overtimeWork = getOvertimeWork(assignment);
		         if (overtimeWork > 0) {
		         	Double result = overtimeWork * assignment.getOvertimeRate() / (1000.0 * 60.0 * 60.0);
		         	// A zero cost is reported as null, so the summing callers treat the assignment
		         	// as not contributing.
		         	if (result == 0)
		         		result = null;
		         	return result;
		         }
		         break;
		
		      case END:
		         // END accrual charges the whole cost once, in the window holding the task end,
		         // from startDate excluded to endDate included.
		         if ((assignment.getTask().getEndDate().before(startDate)) ||
		             (assignment.getTask().getEndDate().after(endDate)) ||
		             (assignment.getTask().getEndDate().equals(startDate)))
		            break;
		
		         overtimeWork = getOvertimeWork(assignment);
		         if (overtimeWork > 0) {
		         	Double result = overtimeWork * assignment.getOvertimeRate() / (1000.0 * 60.0 * 60.0);
		         	if (result == 0)
		         		result = null;
		         	return result;
		         }
		         break;
		
		      case PRORATED:
		         // PRORATED charges only the interval work, and only when the task overlaps the
		         // window by more than a single instant.
		         if ((assignment.getTask().getStartDate().after(endDate)) ||
	            (assignment.getTask().getEndDate().before(startDate)) ||
		             (assignment.getTask().getEndDate().equals(startDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;
		
		         overtimeWork = getIntervalOvertimeWork(assignment);
		         if (overtimeWork > 0) {
		         	Double result = overtimeWork * assignment.getOvertimeRate() / (1000.0 * 60.0 * 60.0);
		         	if (result == 0)
		         		result = null;
		         	return result;
		         }
		         break;
		
		      default:
		         throw new RuntimeException("Internal error: invalid acrual !");
	   	}
   	}
   	return null;
   }

   /**
    * Get the standard cost of an assignment, when it is incurred.
    * @param assignment the assignment for which the cost is computed.
    * @param startDate the interval for work computation.
    * @param endDate the interval for work computation.
    * @return the standard cost for an assignmed task of the resource.
    */
   @Override
   public Double getStandardCost(Assignment assignment, Date startDate, Date endDate) {
   	if (!isEmpty()) {
	      switch (assignment.getAccrual()) {
		      case START:
		
		         if ((assignment.getTask().getStartDate().before(startDate)) ||
		             (assignment.getTask().getStartDate().after(endDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;
		
		         return getStandardWork(assignment) * assignment.getStandardRate() /
		            (1000.0 * 60.0 * 60.0);
		
		
		      case END:
		         if ((assignment.getTask().getEndDate().before(startDate)) ||
		             (assignment.getTask().getEndDate().after(endDate)) ||
		             (assignment.getTask().getEndDate().equals(startDate)))
		            break;
		
		         return getStandardWork(assignment) * assignment.getStandardRate() /
		            (1000.0 * 60.0 * 60.0);
		
		
		      case PRORATED:
		         if (assignment.getTask().getStartDate().after(endDate) ||
		             assignment.getTask().getEndDate().before(startDate) ||
		             (assignment.getTask().getEndDate().equals(startDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;
		
		         long work = getIntervalStandardWork(assignment);
		         // Unlike START and END, a prorated assignment with no work in the window yields
		         // null rather than 0.
		         if (work == 0) return null;
				
		         double result = work * assignment.getStandardRate() /
			            (1000.0 * 60.0 * 60.0);
		         return result;
		      
		         default:
		         throw new RuntimeException("Internal error: invalid acrual !");
	   	}
   	}
   	return null;
   }

   /**
    * Return the overtime cost for the ressource.
    */
   public Double getOvertimeCost(Date startDate, Date endDate, boolean filtered) {
      if (!isEmpty()) {
      	double cost = 0;
      	boolean working = false;
      	// Only non-null per-assignment costs count; if none contribute, the result is null rather
      	// than 0, so callers can tell "no cost in window" from "zero cost".
      	List<Assignment> filteredAssignments = getAssignments(filtered);
			for (Assignment assignment : filteredAssignments) {
				Double c = getOvertimeCost(assignment, startDate, endDate);
				if (c != null) {
					working = true;
					cost += c;
				}
			}
         if (working)
				return cost;
			else
				return null;
      }
      else
			return null;
   }

   /**
    * Return the actual cost for the ressource.
    */
   @Override
   public Double getActualCost(Date startDate, Date endDate, boolean filtered) {
      if (!isEmpty()) {
      	double cost = 0;
      	boolean working = false;
      	List<Assignment> filteredAssignments = getAssignments(filtered);
			for (Assignment assignment : filteredAssignments) {
				Double c = getActualCost(assignment, startDate, endDate);
				if (c != null) {
					working = true;
					cost += c;
				}
			}
         if (working)
				return cost;
			else
				return null;
      }
      else
			return null;
   }

   @Override
   public Double getRemainingCost(Date startDate, Date endDate, boolean filtered) {
      if (!isEmpty()) {
      	double cost = 0;
      	boolean working = false;
      	List<Assignment> filteredAssignments = getAssignments(filtered);
			for (Assignment assignment : filteredAssignments) {
				Double c = getRemainingCost(assignment, startDate, endDate);
				if (c != null) {
					working = true;
					cost += c;
				}
			}
         if (working)
				return cost;
			else
				return null;
      }
      else
			return null;
   }

   /**
    * Return the standard cost for the ressource.
    */
   @Override
   public Double getStandardCost(Date startDate, Date endDate, boolean filtered) {
      if (!isEmpty()) {
      	double cost = 0;
      	boolean working = false;
      	List<Assignment> filteredAssignments = getAssignments(filtered);
			for (Assignment assignment : filteredAssignments) {
				Double c = getStandardCost(assignment, startDate, endDate);
				if (c != null) {
					working = true;
					cost += c;
				}
			}
         if (working)
				return cost;
			else
				return null;
      }
      else
			return null;
   }

   /**
    * Get the actual cost of an assignment.
    * @param assignment the assignment for which the cost is computed.
    * @return the actual cost for an assignmed task of the resource.
    */
   @Override
   public double getActualCost(Assignment assignment) {
      if (isEmpty())
			return 0;
   	// Nothing is actual before the task has progressed.
   	if (assignment.getTask().getCompletion() <= 0)
			return 0;
      switch (assignment.getAccrual()) {
      case START:
      	return assignment.getStandardRate() * assignment.getStandardWork() /
            (1000.0 * 60.0 * 60.0) + assignment.getOvertimeRate() * assignment.getOvertimeWork() /
            (1000.0 * 60.0 * 60.0);

       case END:
       	// END accrual incurs actual cost only when the task is fully complete.
       	if (assignment.getTask().getCompletion() < 100)
       		return 0;
      	return assignment.getStandardRate() * assignment.getStandardWork() /
             	(1000.0 * 60.0 * 60.0) + assignment.getOvertimeRate() * assignment.getOvertimeWork() /
             	(1000.0 * 60.0 * 60.0);

       case PRORATED:
       	return assignment.getStandardRate() * assignment.getActualStandardWork() /
             	(1000.0 * 60.0 * 60.0) + assignment.getOvertimeRate() * assignment.getActualOvertimeWork() /
             	(1000.0 * 60.0 * 60.0);

       default:
       	break;
       	
      }
      return 0;
   }

   /**
    * Get the actual cost of an assignment.
    * @param assignment the assignment for which the cost is computed.
    * @param startDate the interval for work computation.
    * @param endDate the interval for work computation.
    * @return the actual cost for an assignmed task of the resource.
    */
   @Override
   public Double getActualCost(Assignment assignment, Date startDate, Date endDate) {
   	if (!isEmpty()) {
	      switch (assignment.getAccrual()) {
		      case START:
		
		         if ((assignment.getTask().getStartDate().before(startDate)) ||
		             (assignment.getTask().getStartDate().after(endDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;
		
		         if (assignment.getTask().getCompletion() <= 0)
		         	break;
		         return getStandardWork(assignment) * assignment.getStandardRate() /
			         (1000.0 * 60.0 * 60.0) + getOvertimeWork(assignment) * assignment.getOvertimeRate() /
			         (1000.0 * 60.0 * 60.0);
		
		
		      case END:
		         if ((assignment.getTask().getEndDate().before(startDate)) ||
		             (assignment.getTask().getEndDate().after(endDate)) ||
		             (assignment.getTask().getEndDate().equals(startDate)))
		            break;
		
		         if (assignment.getTask().getCompletion() < 100)
		         	break;
		         return getStandardWork(assignment) * assignment.getStandardRate() /
		            (1000.0 * 60.0 * 60.0) + getOvertimeWork(assignment) * assignment.getOvertimeRate() /
		            (1000.0 * 60.0 * 60.0);
		
		
		      case PRORATED:
		         if (assignment.getTask().getStartDate().after(endDate) ||
		             assignment.getTask().getCompletionDate().before(startDate) ||
		             (assignment.getTask().getCompletionDate().equals(startDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;

		         Double result = getIntervalActualStandardWork(assignment) * assignment.getStandardRate() /
		         (1000.0 * 60.0 * 60.0) + getIntervalActualOvertimeWork(assignment) * assignment.getOvertimeRate() /
		         (1000.0 * 60.0 * 60.0);
		         if (result == 0)
		         	return null;
		         return result;
		      
		         default:
		         throw new RuntimeException("Internal error: invalid acrual !");
	   	}
   	}
   	return null;
   }

   /**
    * Get the remaining cost of an assignment.
    * @param assignment the assignment for which the cost is computed.
    * @return the remaining cost for an assignmed task of the resource.
    */
   @Override
   public double getRemainingCost(Assignment assignment) {
   	if (!isEmpty()) {
      	// A completed task has no remaining cost under any accrual.
      	if (assignment.getTask().getCompletion() >= 100)
				return 0;
         switch (assignment.getAccrual()) {
         case START:
          	// With START accrual the full cost is incurred once work begins, so nothing remains
          	// after any progress.
          	if (assignment.getTask().getCompletion() > 0)
	       		break;
          	return assignment.getStandardRate() * assignment.getStandardWork() /
               (1000.0 * 60.0 * 60.0) + assignment.getOvertimeRate() * assignment.getOvertimeWork() /
               (1000.0 * 60.0 * 60.0);

          case END:
          	return assignment.getStandardRate() * assignment.getStandardWork() /
            	(1000.0 * 60.0 * 60.0) + assignment.getOvertimeRate() * assignment.getOvertimeWork() /
            	(1000.0 * 60.0 * 60.0);

          case PRORATED:
          	return assignment.getStandardRate() * assignment.getRemainingStandardWork() /
            	(1000.0 * 60.0 * 60.0) + assignment.getOvertimeRate() * assignment.getRemainingOvertimeWork() /
            	(1000.0 * 60.0 * 60.0);

       }
   	}
		return 0;
   }

   @Override
   public Double getRemainingCost(Assignment assignment, Date startDate, Date endDate) {
   	if (!isEmpty()) {
	      switch (assignment.getAccrual()) {
		      case START:
		
		         if ((assignment.getTask().getStartDate().before(startDate)) ||
		             (assignment.getTask().getStartDate().after(endDate)) ||
		             (assignment.getTask().getStartDate().equals(endDate)))
		            break;
		
		         if (assignment.getTask().getCompletion() > 0)
		         	break;
		         return getStandardWork(assignment) * assignment.getStandardRate() /
			         (1000.0 * 60.0 * 60.0) + getOvertimeWork(assignment) * assignment.getOvertimeRate() /
			         (1000.0 * 60.0 * 60.0);
		
		      case END:
		         if ((assignment.getTask().getEndDate().before(startDate)) ||
		             (assignment.getTask().getEndDate().after(endDate)) ||
		             (assignment.getTask().getEndDate().equals(startDate)))
		            break;
		
		         if (assignment.getTask().getCompletion() >= 100)
		         	break;
		         return getStandardWork(assignment) * assignment.getStandardRate() /
		            (1000.0 * 60.0 * 60.0) + getOvertimeWork(assignment) * assignment.getOvertimeRate() /
		            (1000.0 * 60.0 * 60.0);
		
		      case PRORATED:
		         // Prorated remaining cost is bounded by the completion date and the end date, the
		         // span that still has work left.
		         if (assignment.getTask().getCompletionDate().after(endDate) ||
		             assignment.getTask().getEndDate().before(startDate) ||
		             (assignment.getTask().getEndDate().equals(startDate)) ||
		             (assignment.getTask().getCompletionDate().equals(endDate)))
		            break;
		
		         long stdWork = getIntervalRemainingStandardWork(assignment);
		         long ovtWork = getIntervalRemainingOvertimeWork(assignment);
		         if (stdWork + ovtWork == 0)
		         	return null;
			
		         Double result = stdWork * assignment.getStandardRate() /
			            (1000.0 * 60.0 * 60.0) + ovtWork * assignment.getOvertimeRate() /
			         (1000.0 * 60.0 * 60.0);
		         
		         return result;
		      
		         default:
		         throw new RuntimeException("Internal error: invalid acrual !");
	   	}
   	}
   	return null;
   }

   public double getOvertimeCost(boolean filtered) {
   	if (!isEmpty()) {
	    	List<Assignment> filteredAssignments = getAssignments(filtered);
	      double cost = 0;
	      for (Assignment assignment : filteredAssignments)
				cost += getOvertimeCost(assignment);
         return cost;
   	}
   	else
			return 0;
   }

   /**
    * Get the total resource cost, for the resource.
    *
    * @return the overall cost (standard + overtime) for the resource.
    */
   @Override
   public double getCost(boolean filtered) {
      return getStandardCost(filtered) + getOvertimeCost(filtered);
   }

   @Override
   public double getCost(Assignment assignment) {
      return getStandardCost(assignment) + getOvertimeCost(assignment);
   }

   @Override
   public Double getCost(Date startDate, Date endDate, boolean filtered) {
      Double stdC = getStandardCost(startDate, endDate, filtered);
      Double ovtC = getOvertimeCost(startDate, endDate, filtered);
      // A null part means that part has no cost in the window. The sum is null only when both
      // parts are null.
      if (stdC == null)
			return ovtC;
      else if (ovtC == null)
			return stdC;
      else
			return stdC + ovtC;
   }

   @Override
   public Double getCost(Assignment assignment, Date startDate, Date endDate) {
   	Double stdC = getStandardCost(assignment, startDate, endDate);
   	Double ovtC = getOvertimeCost(assignment, startDate, endDate);
   	if (stdC == null)
			return ovtC;
   	else if (ovtC == null)
			return stdC;
		else
			return stdC + ovtC;
   }

   /**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		if (empty)
   		initEmptyResource();
		this.email = email;
		fireDataChanged();
	}

	/**
	 * @return the phoneNo
	 */
	public String getPhoneNo() {
		return phoneNo;
	}

	/**
	 * @param phoneNo the phoneNo to set
	 */
	public void setPhoneNo(String phoneNo) {
		if (empty)
   		initEmptyResource();
		this.phoneNo = phoneNo;
		fireDataChanged();
	}

	@Override
	public void addAssignment(Assignment assignment, int index) {
      super.addAssignment(assignment, index);
      // The task is only marked dirty once the owner has finished loading, so adding assignments
      // during load does not trigger recomputation.
      if (owner != null && owner.isLoaded())
      	assignment.getTask().setDirty(true, false);
   }

   @Override
   public void removeAssignment(Assignment assignment) {
   	Task  task = assignment.getTask();
     	// The task is marked dirty while the assignment still belongs to it, and its completion is
     	// recomputed only after removal, so the remaining assignments drive the new schedule.
     	assignment.getTask().setDirty(true, false);
      super.removeAssignment(assignment);
    	task.changeCompletion(task.getCompletion());
    	// Work intervals are only flagged as stale here and not recomputed.
    	dirtyWorkIntervals = true;
   }

   @Override
   public void fireDataChanged() {
   	super.fireDataChanged();
   	if (owner != null && owner.isLoaded()) {
   	}
   }

   /**
    * Cursor over one assignment's allocation units. crtTimePoint is the next start or end to reach
    * and working tells whether the cursor is inside a unit. Long.MAX_VALUE marks the end.
    */
   class AssignmentUnitsList {
   	public List<AssignmentUnit> aList;
   	int aListIndex = 0;
   	long crtTimePoint;
   	Assignment assignment;
   	boolean working = false;

   	public AssignmentUnitsList(Assignment assignment) {
      super();
      this.assignment = assignment;
      aList = assignment.getAllocationUnits();
      // TASK units are skipped unless the task is forced working, so crtTimePoint starts at the
      // first unit that actually loads the resource.
      while (aListIndex < aList.size()) {
      	if (aList.get(aListIndex).getType() == AssignmentUnitType.TASK &&
      		!assignment.getTask().isForcedWorking())
				aListIndex++;
      	else
					break;
      }
      if (aListIndex < aList.size())
      	crtTimePoint = aList.get(aListIndex).startDate;
      else
			crtTimePoint = Long.MAX_VALUE;
   	}

   	public void moveToNextCrtPoint() {
      while (aListIndex < aList.size()) {
      	if (aList.get(aListIndex).getType() == AssignmentUnitType.TASK &&
      		!assignment.getTask().isForcedWorking())
				aListIndex++;
      	else
			{
      		// Alternates between a unit's start and its end: reaching the start moves to its end
      		// with working true, and reaching the end moves on to the next unit. crtTimePoint is
      		// set to 0 only briefly so the next pass takes the else branch and jumps to the next
      		// start.
      		if (crtTimePoint == aList.get(aListIndex).startDate) {
					crtTimePoint = aList.get(aListIndex).endDate;
					working = true;
					break;
      		}
      		else if (crtTimePoint == aList.get(aListIndex).endDate) {
					aListIndex++;
					crtTimePoint = 0;
      		}
      		else {
					crtTimePoint = aList.get(aListIndex).startDate;
					working = false;
					break;
      		}
			}
      }
      if (aListIndex >= aList.size()){
      	crtTimePoint = Long.MAX_VALUE;
      	working = false;
      }
      else {
      	// Even when the cursor has stopped, a non-forced TASK unit must not count as working.
      	if (aList.get(aListIndex).getType() == AssignmentUnitType.TASK &&
      	!assignment.getTask().isForcedWorking())
      	working = false;
      }
   	}

   	public double getCrtUnits() {
      if (aListIndex < aList.size() && working)
				return assignment.getUnits();
      else
				return 0;
   	}
   }


   /**
    * Declared after the constructor but initialized as a field before the constructor body runs,
    * so the listener is never null when it is registered.
    */
   private final CalendarHandler calendarHandler = new CalendarHandler();
   boolean dirtyWorkIntervals = false;

   /**
    * Serializable because it is held by a field of the serializable resource.
    */
   private class CalendarHandler implements CalendarManagerListener, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public void dayWorkingPatternChanged(CalendarManagerEvent event) {
      }

      @Override
      public void calendarChanged(CalendarManagerEvent event){
      	// A calendar change does not recompute directly. It marks each assigned task dirty, and
      	// project tasks also as project dirty, so that the next schedule pass redoes the work.
      	for (Assignment assignment : getAssignments()) {
				Task task = assignment.getTask();
				task.setDirty(true, false);
				if (task.isProject())
					task.setProjectDirty();
			}
      }

		@Override
		public void nameChanged(CalendarManagerEvent calendarManagerEvent) {
      }
   }

	/**
	 * Must run again whenever maxUnits, rates, the calendar or the assignments change. The setters
	 * call it only once the owner is loaded; otherwise totals stay as they were until a later
	 * call.
	 */
	public void computeWorkIntervals() {
		// The overallocation list is rebuilt from scratch each time, so computeWork(Date, Date)
		// only sees segments from the latest sweep.
		overallocatedUnits.clear();
		if (getAssignmentNumber(false) > 0) {
			AssignmentUnitsList[] auList = new AssignmentUnitsList[getAssignmentNumber(false)];
			int index = 0;
			long startInterval = Long.MAX_VALUE;
			// Loop through the assignments and find the smallest allocation start date
			// We also allocate here the AssignmentUnitsList
			TreeSet<AssignmentUnitDate> sdSet = new TreeSet<AssignmentUnitDate>(new AssignmentUnitDateComparator());
			int i = 0;
			for (Assignment assignment : getAssignments()) {
				// assignmentUnitID is renumbered on every call and breaks ties in the comparator
				// and in peer removal. It is only meaningful for this resource and for the latest
				// sweep.
				assignment.assignmentUnitID = i++;
				auList[index] = new AssignmentUnitsList(assignment);
				Iterator<AssignmentUnit> iter = auList[index].aList.iterator();
				while (iter.hasNext()) {
					AssignmentUnit au = iter.next();
					sdSet.add(new AssignmentUnitDate(au, AssignmentUnitDate.START));
					sdSet.add(new AssignmentUnitDate(au, AssignmentUnitDate.END));
				}
				if (auList[index].crtTimePoint < startInterval)
					startInterval = auList[index].crtTimePoint;
				index++;
			}
	      Iterator<AssignmentUnitDate> iter = sdSet.iterator();
	      if (iter.hasNext()) {
	      	Vector<AssignmentUnitDate> crtAssignments = new Vector<AssignmentUnitDate>();
	      	AssignmentUnitDate startCrt = iter.next();
	      	AssignmentUnitDate next = startCrt;
	      	// Gathers every event that shares the earliest date before the sweep starts; the loop
	      	// stops one past that group, so next already holds the first later date and becomes
	      	// the end of the first segment.
	      	while (iter.hasNext() && next.getDate() == startCrt.getDate()) {
	      		crtAssignments.add(next);
	      		next = iter.next();
	      	}
	      	// An end event sitting at the very first date cannot close anything that is open, so
	      	// all end events are dropped from the initial group and only starts count toward the
	      	// opening units.
	      	removeEndAssignmentsUnitDate(crtAssignments, startCrt);
	      	// Sweep over the sorted start and end dates: each pass sums the units of the units
	      	// open between startCrt and next, records any excess over maxUnits, then folds in
	      	// every event at the next date. The loop ends when no later date is left, so the
	      	// segment up to the last event is weighed too.
	      	do {
		      	double units = 0;
		      	for (int k = 0; k < crtAssignments.size(); k++) {
		      		AssignmentUnitDate aud = crtAssignments.elementAt(k);
		      		AssignmentUnit au = aud.assignmentUnit;
		      		Assignment assingm = au.getAssignment();
		      		// Only RESOURCE_TASK units always load the resource; TASK units count only
		      		// while their task is forced working, the same rule AssignmentUnitsList
		      		// follows.
		      		if (au.getType() == AssignmentUnitType.RESOURCE_TASK)
							units += assingm.getUnits();
		      		else if (au.getType() == AssignmentUnitType.TASK &&	assingm.getTask().isForcedWorking())
							units += assingm.getUnits();
		      	}
		      	// Overallocation is strictly greater than maxUnits. With maxUnits 1, two
		      	// assignments at 0.5 each make no unit, while 0.6 and 0.5 make a unit with units
		      	// 0.1 and value equal to the segment length in milliseconds.
		      	if (units > getMaxUnits()) {
		      		OverallocationUnit unit = new OverallocationUnit();
		      		unit.startDate = startCrt.getDate();
		      		unit.endDate = next.getDate();
		      		unit.value = unit.endDate - unit.startDate;
		      		unit.setUnits(units - getMaxUnits());
		      		overallocatedUnits.add(unit);
		      	}
		      	startCrt = next;
		      	while (iter.hasNext() && next.getDate() == startCrt.getDate()) {
		      		// A start event opens its unit. An end event removes the first open entry that
		      		// has the same assignmentUnitID, which relies on the comparator putting ends
		      		// before starts for the same assignment at the same date.
		      		if (next.dateType)
							crtAssignments.add(next);
		      		else
							removeAssignmentUnitDatePeer(crtAssignments, next);
		      		next = iter.next();
		      	}
	      	} while (next.getDate() != startCrt.getDate());
	      }
	      computeWork();
		}
		else {
			// With no assignments the totals are zeroed directly. overallocatedUnits was already
			// cleared, so the interval methods also see nothing.
			overtimeWork = 0;
			standardWork = 0;
			overallocatedWork = 0;
		}
		// Cleared even when nothing was computed, so a resource with no assignments is not treated
		// as stale.
		dirtyWorkIntervals = false;
	}


   /**
    * Returns the index of the cursor with the smallest crtTimePoint at or after startInterval, or
    * -1 if none qualifies. auList must have at least getAssignmentNumber(false) entries.
    */
   public int getNextMin(long startInterval, AssignmentUnitsList[] auList) {
   	long endInterval = Long.MAX_VALUE;
   	int selectedAssignment = -1;
   	for (int i = 0; i < getAssignmentNumber(false); i++) {
   		AssignmentUnitsList aul = auList[i];
			if (aul.crtTimePoint >= startInterval && aul.crtTimePoint < endInterval) {
				endInterval = aul.crtTimePoint;
				selectedAssignment = i;
			}
		}
   	return selectedAssignment;
   }

   /**
    * Totals are summed from each assignment's own figures. Overallocated work is each segment's
    * length in milliseconds times its excess units, truncated to a long.
    */
   private void computeWork() {
   	overtimeWork = 0;
   	standardWork = 0;
   	overallocatedWork = 0;
   	for (Assignment assignment : getAssignments()) {
    		standardWork += assignment.getStandardWork();
    		overtimeWork += assignment.getOvertimeWork();
		}
   	for (OverallocationUnit overallocatedUnit : overallocatedUnits)
			overallocatedWork += overallocatedUnit.value * overallocatedUnit.getUnits();
   }

   /**
    * Get the number of standard working hours for the resource.
    * @param filtered use the filter to get only the values for some tasks.
    * @return the number of standard working miliseconds for the resource.
    */
   public long getStandardWork(boolean filtered) {
   	if (!isEmpty()) {
	   	if(!filtered)
				return standardWork;
	   	else {
	   		List<Assignment> filteredAssignments = getAssignments(true);
	   		long work = 0;
	   		for (Assignment assignment : filteredAssignments)
					work += assignment.getStandardWork();
	         return work;
	   	}
   	}
   	else
			return 0;
   }

   /**
    * Get the number of overtime working hours for the resource.
    *
    * @return the number of overtime working miliseconds for the resource.
    */
    public long getOvertimeWork(boolean filtered) {
    	if (!isEmpty()) {
	    	if(!filtered)
					return overtimeWork;
	    	else {
	    		List<Assignment> filteredAssignments = getAssignments(true);
	    		long work = 0;
	    		for (Assignment assignment : filteredAssignments)
					work += assignment.getOvertimeWork();
	         return work;
	    	}
    	}
    	else
	    	return 0;
    }

   /**
    * Get the number of overallocated working hours for the resource.
    *
    * @return the number of working miliseconds overallocated for the resource.
    */
   public long getOverallocatedWork(boolean filtered) {
      // The filtered flag is ignored; the cached unfiltered total is always returned.
      return overallocatedWork;
   }


   /**
    * Get the number of overallocated working hours for the resource on the last computed interval.
    *
    * @return the number of working miliseconds overallocated for the resource.
    */
   public long getOverallocatedWork(Date startDate, Date endDate, boolean filtered) {
   	if (!isEmpty())
   		return intervalOverallocatedWork;
   	else
			return 0;
   }

	/**
	 * Recomputes every interval total for the window startDate to endDate. It calls
	 * computeIntervalWork on each assignment, so the per-assignment interval getters and the
	 * interval getters with filtered set only reflect the last window passed here.
	 */
	public void computeWork(Date startDate, Date endDate)
	{
      intervalStandardWork = 0;
      intervalOvertimeWork= 0;
      intervalOverallocatedWork= 0 ;
      intervalActualWork = 0;
      intervalActualStandardWork = 0;
      intervalActualOvertimeWork = 0;
      intervalRemainingWork = 0;
      intervalRemainingStandardWork = 0;
      intervalRemainingOvertimeWork = 0;


      for (Assignment assignment : getAssignments()) {
      	assignment.computeIntervalWork(startDate,  endDate, assignment.getTask().getCompletionDate());
      	intervalStandardWork += assignment.getIntervalStandardWork();
      	intervalOvertimeWork += assignment.getIntervalOvertimeWork();
      	intervalActualWork += assignment.getIntervalActualWork();
        intervalActualStandardWork += assignment.getIntervalActualStandardWork();
        intervalActualOvertimeWork += assignment.getIntervalActualOvertimeWork();
        intervalRemainingWork += assignment.getIntervalRemainingWork();
        intervalRemainingStandardWork += assignment.getIntervalRemainingStandardWork();
        intervalRemainingOvertimeWork += assignment.getIntervalRemainingOvertimeWork();
      }
      Iterator<OverallocationUnit> j = overallocatedUnits.iterator();
		while (j.hasNext()) {
			OverallocationUnit unit = j.next();
			long start = unit.startDate;
			long end = unit.endDate;
			// A segment counts if it touches the window with inclusive bounds. Only the overlap is
			// charged: for a window from 10 to 20 and a segment from 15 to 30 with units 0.5, 5
			// times 0.5 adds 2.
			if ((startDate.getTime() <= unit.endDate) &&
					(endDate.getTime() >= unit.startDate)) {
				long max = endDate.getTime() < end ? endDate.getTime() : end;
				long min =	startDate.getTime() > start ? startDate.getTime() : start;
				long timeValue = max - min;
				// The product is truncated when added to the long total, so fractional units lose
				// their sub-millisecond part.
				intervalOverallocatedWork += timeValue * unit.getUnits();
			}
		}
      CalendarManager calendar = getSpecialCalendar();
      // Capacity is the calendar duration scaled by maxUnits: 8 hours at maxUnits 0.5 gives 4
      // hours. getDuration reads the special calendar, not getActualCalendar.
      intervalStandardCapacityWork = (long) (calendar.getDuration(startDate, endDate, true)* maxUnits);
      // Must run after the loop above, because the unfiltered getWork reads the interval totals
      // that were just summed.
      long work = getWork(startDate, endDate, false);
      // Used work is capped at capacity, so available work never goes negative even when work
      // exceeds capacity.
      if (work < intervalStandardCapacityWork)
	      intervalUsedWork = work;
		else
			intervalUsedWork = intervalStandardCapacityWork;

      intervalAvailableWork = intervalStandardCapacityWork - intervalUsedWork;

	}


	/**
	 * @return the project list that uses the resource
	 */
	public String getProjects(Date startDate, Date endDate) {
		List<Task> projectList = new LinkedList<Task>();
      for (Assignment assignment : getAssignments()) {
      	// Has the side effect of overwriting each assignment's interval work with this window,
      	// which changes what the interval getters return afterwards.
      	assignment.computeIntervalWork(startDate,  endDate, assignment.getTask().getCompletionDate());
      	if (assignment.getIntervalStandardWork() + assignment.getIntervalOvertimeWork() != 0) {
      		Task project = assignment.getTask().getProjectTask();
      		// Each project is listed once, in the order first seen. The trailing comma is removed,
      		// and the result is "" when nothing falls in the window.
      		if (!projectList.contains(project))
      			projectList.add(project);
      	}
      }
      StringBuffer sb = new StringBuffer();
      for (Task task : projectList) {
      	sb.append(task.toString());
      	sb.append(",");
      }
      if (sb.length() != 0)
      	sb.deleteCharAt(sb.length() - 1);
      return sb.toString();
	}



	/**
	 * Orders events by date, then by assignmentUnitID, then puts an end before a start. The result
	 * is 0 only for the same assignment, same date and same kind, so the TreeSet silently keeps
	 * one of two such events, for example two units of one assignment that both start at the same
	 * instant.
	 */
	class AssignmentUnitDateComparator implements Comparator<AssignmentUnitDate> {

		@Override
		public int compare(AssignmentUnitDate o1, AssignmentUnitDate o2) {
			AssignmentUnitDate u1 = (AssignmentUnitDate)o1;
			AssignmentUnitDate u2 = (AssignmentUnitDate)o2;
			long date1 = u1.dateType ? u1.assignmentUnit.startDate : u1.assignmentUnit.endDate;
			long date2 = u2.dateType ? u2.assignmentUnit.startDate : u2.assignmentUnit.endDate;
			if (date1 < date2) return -1;
			else if (date1 > date2)	return 1;
			else {
				// The tie on equal dates is broken by the per-sweep assignmentUnitID, which must
				// be set before any event is added to the set.
				if (u1.assignmentUnit.getAssignment().assignmentUnitID < u2.assignmentUnit.getAssignment().assignmentUnitID) return -1;
				else if (u1.assignmentUnit.getAssignment().assignmentUnitID > u2.assignmentUnit.getAssignment().assignmentUnitID) return 1;
				else {
					if (u1.dateType == u2.dateType) return 0;
					// At equal date and assignment, an END sorts before a START so a unit that
					// closes where the next opens is removed before its successor is added.
					if (u1.dateType) return 1;
					else return -1;
				}
			}
		}
	}

	class AssignmentUnitDate {
		static final boolean START = true;
		static final boolean END = false;
		AssignmentUnit assignmentUnit;
		boolean dateType;

		public AssignmentUnitDate (AssignmentUnit assignmentUnit, boolean dateType) {
			this.assignmentUnit = assignmentUnit;
			this.dateType = dateType;
		}
		public long getDate() {
	      return dateType ? assignmentUnit.startDate : assignmentUnit.endDate;
		}
	}



	/**
	 * Removes only the first entry whose assignment matches, not the exact unit, which is enough
	 * while each assignment has at most one open unit at a time.
	 */
	public static void removeAssignmentUnitDatePeer(Vector<AssignmentUnitDate> list, AssignmentUnitDate endAssignmentUnit) {
		for (int i = 0; i < list.size(); i++) {
			if (((AssignmentUnitDate)list.elementAt(i)).assignmentUnit.getAssignment().assignmentUnitID == endAssignmentUnit.assignmentUnit.getAssignment().assignmentUnitID) {
				list.removeElementAt(i);
				return;
			}
		}
		// Reaching here means an end event arrived with no open start for its assignment; this
		// assert only fires when assertions are enabled.
		assert false; // the AssignmentUnitDate should always be present
	}


	/**
	 * The endAssignmentUnit argument is not used; every END entry in the list is removed.
	 * Decrementing i after removal keeps the next element from being skipped.
	 */
	public static void removeEndAssignmentsUnitDate(Vector<AssignmentUnitDate> list, AssignmentUnitDate endAssignmentUnit) {
		for (int i = 0; i < list.size(); i++) {
			if (!((AssignmentUnitDate)list.elementAt(i)).dateType) {
				list.removeElementAt(i);
				i--;
			}
		}
	}

	public void setSpecialCalendar(ResourceCalendarManager resourceCalendar) {
		if (this.specialCalendar != null)
			this.specialCalendar.removeCalendarManagerListener(calendarHandler);
		this.specialCalendar = resourceCalendar;
		if (resourceCalendar != null)
			resourceCalendar.addCalendarManagerListener(calendarHandler);
	}

	public long getIntervalActualOvertimeWork(boolean filtered) {
		if (!isEmpty()) {
			if (!filtered)
				return intervalActualOvertimeWork;
			else {
				long work = 0;
				List<Assignment> filteredAssignments = getAssignments(filtered);
				for (Assignment assignment : filteredAssignments)
					work += assignment.getIntervalActualOvertimeWork();
	         return work;
			}
		}
		else
			return 0;
	}


	public long getIntervalActualStandardWork(boolean filtered) {
		if (!isEmpty()) {
			if (!filtered)
				return intervalActualStandardWork;
			else {
				long work = 0;
				List<Assignment> filteredAssignments = getAssignments(filtered);
				for (Assignment assignment : filteredAssignments)
					work += assignment.getIntervalActualStandardWork();
	         return work;
			}
		}
		else
			return 0;
	}


	public long getIntervalRemainingOvertimeWork(boolean filtered) {
		if (!isEmpty()) {
			if (!filtered)
				return intervalRemainingOvertimeWork;
			else {
				long work = 0;
				List<Assignment> filteredAssignments = getAssignments(filtered);
				for (Assignment assignment : filteredAssignments)
					work += assignment.getIntervalRemainingOvertimeWork();
	         return work;
			}
		}
		else
			return 0;
	}


	public long getIntervalRemainingStandardWork(boolean filtered) {
		if (!isEmpty()) {
			if (!filtered)
				return intervalRemainingStandardWork;
			else {
				long work = 0;
				List<Assignment> filteredAssignments = getAssignments(filtered);
				for (Assignment assignment : filteredAssignments)
					work += assignment.getIntervalRemainingStandardWork();
	         return work;
			}
		}
		else
			return 0;
	}


	@Override
	public Object clone(IDGenerator idGenerator, boolean generateNewUniqueId) {
		// The clone gets no owner, assignments or listeners. Work intervals and overallocation
		// segments are not copied, so it needs computeWorkIntervals after it is attached.
		long cloneUniqueId = generateNewUniqueId ? idGenerator.getNewId() : uniqueId;
		HumanResource clone = new HumanResource(cloneUniqueId);
		clone.assignments = new LinkedList<Assignment>();
		clone.listeners = new EventListenerList();
		clone.owner = null;
		clone.filter = false;
		clone.code = code;
		clone.empty = empty;
		clone.name = name;
		clone.notes = notes;
		clone.resourceId = resourceId;
		clone.email = email;
		clone.maxUnits = maxUnits;
		clone.overallocatedWork = overallocatedWork;
		clone.overtimeWork = overtimeWork;
		clone.phoneNo = phoneNo;
		clone.standardWork = standardWork;
		clone.rates = new LinkedList<ResourceRate>();
		ResourceRate cloneDefaultRate = null;
		for (ResourceRate rate : rates) {
			ResourceRate cloneRate = (ResourceRate) rate.clone(idGenerator, generateNewUniqueId);
			// The default rate is matched with equals, so the clone's default points to its own
			// copy rather than the original's rate.
			if (rate.equals(defaultRate))
				cloneDefaultRate = cloneRate;
			cloneRate.setOwner(clone);
			clone.rates.add(cloneRate);
		}
		clone.defaultRate = cloneDefaultRate;
		return clone;
	}
}
