package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.ResourceListener;

import java.io.Serializable;
import java.util.Date;
import com.raltalin.util.EventListenerList;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a resource.
 */
public abstract class Resource implements Cloneable, Serializable, UniqueId {

	/** Version id for serialization. */
	private static final long serialVersionUID = 1L;

	/** Resource types: a human resource, an equipment or a cost. */
	public static final char HUMAN = 'H';
	public static final char EQUIPAMENT = 'E';
	public static final char COST = 'C';

	/** Resource type, one of HUMAN, EQUIPAMENT or COST. */
	protected char type = HUMAN;

	/** Whether this resource is filtered out of the resource views. */
	protected boolean filter;

	/** Whether the work intervals of this resource have to be computed again. */
	boolean dirty;

	/** Cost rates of this resource. */
	protected List<ResourceRate> rates;

	/** The rate used by the assignments that have no rate of their own. */
	protected ResourceRate defaultRate;

	/** How the cost of the assignments without an accrual of their own is incurred. */
	protected Accrual accrual = Accrual.PRORATED;

	/** Resource name. */
	protected String name = "";

	/** Resource code. */
	protected String code;

	/** Resource notes. */
	protected String notes;

	/** Owner of this resource. */
	protected Company owner;

	/** Resource id. */
	protected Long resourceId;

	/** Resource standard rate of pay. */
	protected double standardRate;

	/**
	 * User defined field.
	 */
	private String[] fields = new String[10];

	/** List of assignments for this resource. */
	public List<Assignment> assignments;

	/** List of listeners attached to this resource. */
	protected EventListenerList listeners;

	/** Indicates whether this resource is empty */
	protected boolean empty;

	/** resource uniqueID */
	protected long uniqueId;

	/**
	 * Creates an unamed resource.
	 */
	public Resource() {
		// Delegates with Long.MIN_VALUE as the unique id, so a resource built this way starts
		// empty and carries that id until setUniqueId is called.
		this(Long.MIN_VALUE);
	}

	/**
	 * Creates an empty resource with a unique id.
	 * 
	 * @param uniqueId
	 *            resource unique id
	 */
	public Resource(long uniqueId) {
		// The id is stored before the flag and collections are set up. The resource stays empty
		// until a setter or an assignment change fires an event.
		setUniqueId(uniqueId);
		empty = true;
		this.listeners = new EventListenerList();
		this.assignments = new LinkedList<Assignment>();
		this.rates = new LinkedList<ResourceRate>();
	}

	/**
	 * Subclasses prepare an empty resource here. Every setter that stores data calls it first
	 * while empty is true, and fireDataChanged or fireNotesChanged then clears the flag.
	 */
	protected abstract void initEmptyResource();

	/**
	 * Revert the current resource to an "resource empty" status
	 */
	public void revertToEmpty() {
		empty = true;
		// The owner must be set, or this throws NullPointerException. The flag is set before the
		// owner's recomputation runs. Name, code, notes, rate and fields are not cleared.
		getOwner().computeResourceId();
	}

	/**
	 * 
	 * @return Returns the id of this resource
	 */
	public Long getId() {
		return resourceId;
	}

	/**
	 * Set the id of this resource
	 * 
	 * @param id
	 *            The resourceId to set.
	 */
	public void setId(final long id) {
		this.resourceId = new java.lang.Long(id);
	}

	/**
	 * Retrieves resource name.
	 * 
	 * @return resource name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Updates resource name.
	 * 
	 * @param name
	 *            resource name
	 */
	public void setName(String name) {
		// init resource if needed
		if (empty) {
			// Initialisation runs before the new value is stored, so any default it writes to name
			// is replaced by the argument.
			initEmptyResource();
		}

		this.name = name;
		// Listeners are notified while isEmpty() may still return true. The flag is cleared only
		// after they return.
		fireDataChanged();
	}

	/**
	 * Set the data in a user defined field
	 * 
	 * @param pos
	 *            position of the "user defined field" to set
	 * @param value
	 *            to store in the field
	 */
	public void setFieldAt(final int pos, final String value) {
		// init resource if needed
		if (empty) {
			initEmptyResource();
		}

		// pos must be in 0..9, or ArrayIndexOutOfBoundsException is thrown. initEmptyResource has
		// already run by then, but empty stays true.
		fields[pos] = value;
		fireDataChanged();
	}

	/**
	 * Get the data of a user defined field
	 * 
	 * @param pos
	 *            position of the "user defined field" to get
	 * @return The value stored in the field
	 */
	public String getFieldAt(final int pos) {
		// No init check here. An unset field returns null.
		return fields[pos];
	}

	/**
	 * Get if the resource is empty
	 * 
	 * @return true if the resource is empty
	 */
	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Set the "resource empty" value
	 * 
	 * @param empty
	 *            The empty status of the resource
	 */
	public void setEmpty(final boolean empty) {
		// Changes only the flag: no event is fired and the owner is not marked changed.
		this.empty = empty;
	}

	/**
	 * Retrieves resource standard rate.
	 * 
	 * @return resource standard rate
	 */
	public double getStandardRate() {
		// The default rate holds the standard rate once the resource has one.
		return defaultRate != null ? defaultRate.getStandardRate() : standardRate;
	}

	/**
	 * Updates resource standard rate.
	 * 
	 * @param standardRate
	 *            resource standard rate
	 */
	public void setStandardRate(double standardRate) {
		// init resource if needed
		if (empty) {
			initEmptyResource();
		}

		this.standardRate = standardRate;
		if (defaultRate != null) {
			defaultRate.setStandardRate(standardRate);
		}
		fireDataChanged();
	}

	/**
	 * Retrieves the company owning this resource.
	 * 
	 * @return company owning this resource
	 */
	public Company getOwner() {
		return owner;
	}

	/**
	 * Updates company owning this resource.
	 * 
	 * @param owner
	 *            company owning this resource
	 */
	public void setOwner(Company owner) {
		this.owner = owner;
	}

	/**
	 * Returns the date of first working day of this resource. That is the
	 * earliest start date of the assigned tasks.
	 * 
	 * @return date of first working day of this resource
	 */
	public Date getFirstWorkingDate() {
		// Returns null when there are no assignments. Every assigned task must have a non-null
		// start date.
		if (assignments.isEmpty()) {
			return null;
		}

		Date date = assignments.get(0).getTask().getStartDate();
		for (Assignment assignment : assignments) {
			Date resourceDate = assignment.getTask().getStartDate();
			// before() is strict, so among equal dates the first one found is kept.
			if (resourceDate.before(date)) {
				date = resourceDate;
			}
		}
		return date;
	}

	/**
	 * Calculate the cost is a task from an assignment. Is the resource is
	 * empty, the cost is 0
	 * 
	 * @param assignment
	 *            resource assignment
	 * @param start
	 *            the start date
	 * @param end
	 *            the end date
	 * @return the cost of a task from an assignment
	 */
	public Double getStandardCost(final Assignment assignment,
			final Date start, final Date end) {
		// calculate the cost if the resource in not empty
		if (!isEmpty()) {
			// A units value of -1 means no units are known for the period. It is passed on as null
			// rather than multiplied. Example: 8 units at rate 50 gives 400.
			final double units = assignment.getUnits(start, end);
			if (units != -1) {
				return units * getStandardRate();
			}
			return null;
		}

		// the resource is empty, cost of the resource is 0
		return 0.0;
	}

	/** Calculates the actual cost of the given assignment. */
	public Double getActualCost(final Assignment asgnm, final Date start, final Date end) {
		if (!isEmpty()) {
			final double units = asgnm.getActualUnits(start, end);
			if (units != -1) {
				return units * getStandardRate();
			}
			return null;
		}
		return 0.0;
	}
	
	/** Calculates the remaining cost of the given assignment. */
	public Double getRemainingCost(final Assignment asgnm, final Date start, final Date end) {
		if (!isEmpty()) {
			if (!isEmpty()) {
				final double units = asgnm.getRemainingUnits(start, end);
				if (units != -1) {
					return units * getStandardRate();
				}
				return null;
			}
		}
		return 0.0;
	}

	/** Returns the standard cost of the resource (for all assignments). */
	public Double getStandardCost(final Date start, final Date end, boolean filtered) {
		// Only assignments with known units are summed, and null is returned only when none had
		// units. Example: per-assignment costs 400, null and 100 give 500. A non-empty resource
		// with no assignments returns null.
		if (!isEmpty()) {
			double cost = 0;
			boolean unitsFound = false;
			for (Assignment assignment : getAssignments(filtered)) {
				final Double tmpCost = getStandardCost(assignment, start, end);
				if (tmpCost != null) {
					unitsFound = true;
					cost += tmpCost;
				}
			}
			if (unitsFound) {
				return cost;
			}
			return null;
		}
		return 0.0;
	}

	/**
	 * Returns the actual cost of the resource (for all tasks)
	 * 
	 * @param start
	 *            the start date
	 * @param end
	 *            the end date
	 * @return The cost of the resource at the given date
	 */
	public Double getActualCost(final Date start, final Date end, boolean filtered) {
		if (!isEmpty()) {
			double cost = 0;
			boolean unitsFound = false;
			for (Assignment asgnm : getAssignments(filtered)) {
				final Double tmpCost = getActualCost(asgnm, start, end);
				if (tmpCost != null) {
					unitsFound = true;
					cost += tmpCost;
				}
			}
			if (unitsFound) {
				return cost;
			}
			return null;
		}
		return 0.0;
	}

	public Double getRemainingCost(final Date start, final Date end, boolean filtered) {
		if (!isEmpty()) {
			double cost = 0;
			boolean unitsFound = false;
			for (Assignment assignment : getAssignments(filtered)) {
				final Double tmpCost = getRemainingCost(assignment, start, end);
				if (tmpCost != null) {
					unitsFound = true;
					cost += tmpCost;
				}
			}
			if (unitsFound) {
				return cost;
			}
			return null;
		}
		return 0.0;
	}

	/** Calculates the standard cost of the given assignment. */
	public Double getStandardCost(final Assignment asgnm) {
		if (!isEmpty()) {
			// The undated variants have no null case and add every assignment's cost directly.
			return getStandardRate() * asgnm.getUnits();
		}
		return 0.0;
	}

	public double getActualCost(final Assignment asgnm) {
		if (!isEmpty()) {
			return getStandardRate() * (asgnm.getActualUnits());
		}
		return 0;
	}

	public double getActualCost() {
		if (!isEmpty()) {
			double cost = 0;
			for (Assignment assignment : getAssignments()) {
				cost += getActualCost(assignment);
			}
			return cost;
		}
		return 0;
	}
	
	public double getRemainingCost() {
		if (!isEmpty()) {
			double cost = 0;
			for (Assignment assignment : getAssignments()) {
				// Calls the per-assignment overload below, which uses the assignment's total
				// remaining units.
				cost += getRemainingCost(assignment);
			}
			return cost;
		}
		return 0;
	}
	
	/** Calculates the remaining cost of the given assignment. */
	public double getRemainingCost(final Assignment asgnm) {
		if (!isEmpty()) {
			return getStandardRate() * (asgnm.getRemainingUnits());
		}
		return 0;
	}

	/** Returns the standard cost of the resource (for all assignments). */
	public double getStandardCost(boolean filtered) {
		if (!isEmpty()) {
			double cost = 0;
			for (Assignment assignment : getAssignments(filtered)) {
				cost += getStandardCost(assignment);
			}
			return cost;
		}
		return 0;
	}

	/**
	 * Default cost: the standard cost.
	 */
	public Double getCost(Date start, Date end, boolean filtered) {
		// The getCost overloads all delegate to the standard-cost variants, so overriding those
		// changes what getCost reports.
		return getStandardCost(start, end, filtered);
	}

	/**
	 * Default cost: the standard cost.
	 */
	public Double getCost(Assignment assignment, Date start, Date end) {
		return getStandardCost(assignment, start, end);
	}

	/**
	 * Default cost: the standard cost.
	 */
	public double getCost(Assignment assignment) {
		return getStandardCost(assignment);
	}

	/**
	 * Default cost: the standard cost.
	 */
	public double getCost(boolean filtered) {
		return getStandardCost(filtered);
	}

	/**
	 * Retrieves the number of assignments for this resource.
	 * 
	 * @return number of assignments
	 */
	public int getAssignmentNumber() {
		return assignments.size();
	}

	/**
	 * Returns the list of assignments for this resource.
	 * 
	 * @return list of assignments
	 * 
	 * @see com.raltalin.jpm.core.Assignment
	 */
	public List<Assignment> getAssignments() {
		return assignments;
	}

	/**
	 * Returns the assignments of this resource; filtered keeps only those whose task is not
	 * filtered out of the views.
	 */
	public List<Assignment> getAssignments(boolean filtered) {
		if (!filtered) {
			return assignments;
		}
		List<Assignment> result = new LinkedList<Assignment>();
		for (Assignment assignment : assignments) {
			if (!assignment.getTask().isFilter()) {
				result.add(assignment);
			}
		}
		return result;
	}

	public int getAssignmentNumber(boolean filtered) {
		return getAssignments(filtered).size();
	}

	public Assignment getAssignmentAt(int index, boolean filtered) {
		return getAssignments(filtered).get(index);
	}

	/**
	 * Returns the assignments of this resource to tasks that are not milestones.
	 */
	private List<Assignment> getNonMilestoneAssignments() {
		List<Assignment> result = new LinkedList<Assignment>();
		for (Assignment assignment : assignments) {
			if (!assignment.getTask().isMilestone()) {
				result.add(assignment);
			}
		}
		return result;
	}

	public int getNonMilestoneAssignmentNumber() {
		return getNonMilestoneAssignments().size();
	}

	public Assignment getNonMilestoneAssignmentAt(int index) {
		return getNonMilestoneAssignments().get(index);
	}

	public int getNonMilestoneAssignmentIndex(Assignment assignment) {
		return getNonMilestoneAssignments().indexOf(assignment);
	}

	/**
	 * Returns the assignment at the specified position in this resource list of
	 * assignments.
	 * 
	 * @param index
	 *            index of assignment to return
	 * @return the assignment at the specified position in this resource list of
	 *         assignments
	 * 
	 * @see com.raltalin.jpm.core.Assignment
	 */
	public Assignment getAssignmentAt(int index) {
		return (Assignment) assignments.get(index);
	}

	/**
	 * Returns the index position of assignment in this resource list of
	 * assignments.
	 * 
	 * @param assignment
	 *            an assignment
	 * @return the index of the specified assignment in the list of assignments,
	 *         or -1 if the assignment is not in the list.
	 * 
	 * @see com.raltalin.jpm.core.Assignment
	 */
	public int getAssignmentIndex(Assignment assignment) {
		return assignments.indexOf(assignment);
	}

	/**
	 * Returns the position of the assignment for the given task, counted from
	 * 1. If the resource is not allocated to the task, that is if the
	 * assignment for this task doesn't exist, it returns -1.
	 * 
	 * @param task
	 *            Task to search for
	 * @return the position of the corresponding assignment for the task, or -1
	 *         if the resource is not allocated to the task.
	 * 
	 * @see com.raltalin.jpm.core.Task
	 * @see com.raltalin.jpm.core.Assignment
	 */
	public int getAssignmentIndex(Task task) {
		// Positions here count from 1, unlike getAssignmentIndex(Assignment), which is 0-based.
		// Every listed assignment needs a non-null task, because equals is called on it.
		int pos = 0;

		for (Assignment currentAssignment : assignments) {
			pos++;
			Task currentTask = currentAssignment.getTask();

			if (currentTask.equals(task)) {
				return pos;
			}
		}

		return -1;
	}

	/**
	 * Add an assignment to this resource only if it no assignment exists with
	 * the same task.
	 * 
	 * @param assignment
	 *            The assignment to add
	 */
	public void addAssignment(Assignment assignment) {
		// Appends at the end, subject to the same duplicate-task check.
		addAssignment(assignment, assignments.size());
	}

	/**
	 * Add an assignment at the wanted position.
	 * 
	 * @param assignment
	 *            The assignment to add
	 * @param rank
	 *            The position to add the assignment
	 */
	public void addAssignment(final Assignment assignment, final int rank) {
		// look at the assignments array for a duplicate assignment
		Task task = assignment.getTask();
		// At most one assignment per task: a duplicate is dropped silently and no event fires. An
		// assignment whose task is null skips the check and is always added.
		for (Assignment assign : getAssignments()) {
			Task taskAssign = assign.getTask();
			if (task != null && task.equals(taskAssign)) {
				return;
			}
		}

		// rank must be in 0..size(), or IndexOutOfBoundsException is thrown.
		assignments.add(rank, assignment);
		// The position reported is the first equal element in the list, which is rank unless an
		// equal assignment already appears earlier.
		fireAssignmentAdded(assignment, assignments.indexOf(assignment));
	}

	/**
	 * Removes an allocation of task to this resource.
	 * 
	 * @param assignment
	 *            assignment
	 */
	public void removeAssignment(Assignment assignment) {
		// The index is read before removal so the event carries the old position. For an absent
		// assignment it is -1, yet the event still fires and the resource stops being empty.
		int index = assignments.indexOf(assignment);
		assignments.remove(assignment);
		fireAssignmentRemoved(assignment, index);
	}

	/**
	 * Set the resource as changed
	 */
	private void fireResourceChanged() {
		// the resource is not empty
		empty = false;

		// set the owner changed
		if (owner != null) {
			// A resource without an owner only clears its own empty flag.
			owner.setChanged(true);
		}
	}

	/**
	 * Fire an event to warn listeners about data modifications.
	 */
	public void fireDataChanged() {
		final ResourceEvent event = new ResourceEvent(this);

		// notify to the events listener
		ResourceListener[] liste = listeners.getListeners(ResourceListener.class);
		// getListeners returns an array, so listeners added or removed during notification do not
		// affect this pass.
		for (EventListener eventListener : liste) {
			((ResourceListener) eventListener).dataChanged(event);
		}

		// Runs after the listeners, clearing empty and marking the owning company changed.
		fireResourceChanged();
	}

	/**
	 * Fire an event to warn listeners about an added assignment.
	 */
	private void fireAssignmentAdded(final Assignment assignment, final int pos) {
		final ResourceEvent event = new ResourceEvent(this, assignment, pos);

		// notify to the events listener
		ResourceListener[] listen = listeners.getListeners(ResourceListener.class);
		for (EventListener eventListener : listen) {
			((ResourceListener) eventListener).assignmentAdded(event);
		}

		fireResourceChanged();
	}

	/**
	 * Fire an event to warn listeners about a removed assignment.
	 */
	private void fireAssignmentRemoved(final Assignment assignment, final int pos) {
		final ResourceEvent event = new ResourceEvent(this, assignment, pos);

		// notify to the events listener
		ResourceListener[] listen = listeners.getListeners(ResourceListener.class);
		for (EventListener eventListener : listen) {
			((ResourceListener) eventListener).assignmentRemoved(event);
		}

		fireResourceChanged();
	}

	/**
	 * Fire an event to warn listeners about notes modifications.
	 */
	private void fireNotesChanged() {
		final ResourceEvent event = new ResourceEvent(this);

		// notify to the events listener
		ResourceListener[] listen = listeners.getListeners(ResourceListener.class);
		for (EventListener eventListener : listen) {
			((ResourceListener) eventListener).notesChanged(event);
		}

		fireResourceChanged();
	}

	/**
	 * Add a listener on this resource object
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addResourceListener(ResourceListener listener) {
		listeners.add(ResourceListener.class, listener);
	}

	/**
	 * Remove a listener on this resource object
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeResourceListener(ResourceListener listener) {
		listeners.remove(ResourceListener.class, listener);
	}

	/**
	 * Retrieves resource name.
	 * 
	 * @return resource name
	 */
	public String toString() {
		// Empty string until a name is set, and null if setName(null) was called.
		return name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		// init resource if needed
		if (empty) {
			initEmptyResource();
		}

		this.notes = notes;
		fireNotesChanged();
	}

	/**
	 * Subclasses copy the resource, using idG and keepID to decide its id.
	 */
	public abstract Object clone(IDGenerator idG, boolean keepID);

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		// init resource if needed
		if (empty) {
			initEmptyResource();
		}

		this.code = code;
		fireDataChanged();
	}
	
	public void setUniqueId(long id) {
		this.uniqueId = id;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) {
		if (empty) {
			initEmptyResource();
		}
		this.type = type;
		fireDataChanged();
	}

	public boolean isFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public Accrual getAccrual() {
		return accrual;
	}

	public void setAccrual(Accrual accrual) {
		if (empty) {
			initEmptyResource();
		}
		this.accrual = accrual;
		fireDataChanged();
	}

	public List<ResourceRate> getRates() {
		return rates;
	}

	public int getRatesNumber() {
		return rates.size();
	}

	public ResourceRate getRateAt(int index) {
		return rates.get(index);
	}

	public int getRateIndex(ResourceRate rate) {
		return rates.indexOf(rate);
	}

	public ResourceRate getDefaultRate() {
		return defaultRate;
	}

	public void setDefaultRate(ResourceRate defaultRate) {
		this.defaultRate = defaultRate;
		fireDataChanged();
	}

	/**
	 * Appends a rate. The owner numbers the rates again, and the listeners get rateAdded.
	 */
	public void addRate(ResourceRate rate) {
		if (empty) {
			initEmptyResource();
		}
		rates.add(rate);
		rate.setOwner(this);
		if (owner != null) {
			owner.computeResourceId();
		}
		final ResourceEvent event = new ResourceEvent(this, rate, rates.indexOf(rate));
		for (ResourceListener listener : listeners.getListeners(ResourceListener.class)) {
			listener.rateAdded(event);
		}
		fireResourceChanged();
	}

	/**
	 * Removes a rate. The event carries the rate's former position.
	 */
	public void removeRate(ResourceRate rate) {
		final int index = rates.indexOf(rate);
		rates.remove(rate);
		if (owner != null) {
			owner.computeResourceId();
		}
		final ResourceEvent event = new ResourceEvent(this, rate, index);
		for (ResourceListener listener : listeners.getListeners(ResourceListener.class)) {
			listener.rateRemoved(event);
		}
		fireResourceChanged();
	}

	public long getUniqueId() {
		return this.uniqueId;
	}
}
