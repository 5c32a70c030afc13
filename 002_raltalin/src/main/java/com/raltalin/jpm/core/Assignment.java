package com.raltalin.jpm.core;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Implementation of the basic assignment links between tasks and resources. The assignment knows nothing about the timings of a task and does not keep track
 * of that information by itself. Any calculation must be done with a separate agent taking care of the specific implementations (e.g the calculation of the
 * early start and latest start for the CPM).
 */
public class Assignment implements Serializable, UniqueId {

	private static final long serialVersionUID = 1L;

	// strong reference, assignments cannot exist without task
	private Task task;

	// the assigned resource
	Resource resource;

	// in this implementation: assignment should not know nothing about the other ones
	double units = 1.0;
	// allocation units for the task
	private List<AllocationUnit> taskUnits;
	// allocation units for the resource
	private List<AllocationUnit> resourceUnits;
	// allocation units computed
	private List<AssignmentUnit> allocationUnits;
	// allocation units computed as an array for binary searches
	private AllocationUnit[] allocationUnitsArray = new AllocationUnit[0];
	// total actual work completed
	private long actualWork;
	// total actual standard work completed
	private long actualStandardWork;
	// total actual over time work completed
	private long actualOvertimeWork;
	// total remaining work to be completed
	private long remainingWork;
	// total remaining standard work to be completed
	private long remainingStandardWork;
	// total remaining over time work to be completed
	private long remainingOvertimeWork;
	// total amount of over time work, valid after "computeTotalWork" is called
	private long overtimeWork;
	// total amount of standard work, valid after "computeTotalWork" is called
	private long standardWork;
	// total amount of overallocated work, valid after "computeTotalWork" is called
	private long overallocatedWork;
	// amount of over time work within intervals
	private long intervalOvertimeWork;
	// amount of standard work within intervals
	private long intervalStandardWork;
	// amount of overallocated work within intervals
	private long intervalOverallocatedWork;
	// amount of actual work within intervals
	private long intervalActualWork;
	// amount of actual standard work within intervals
	private long intervalActualStandardWork;
	// amount of actual over time work within intervals
	private long intervalActualOvertimeWork;
	// amount of remaining work within intervals
	private long intervalRemainingWork;
	// amount of remaining standard work within intervals
	private long intervalRemainingStandardWork;
	// amount of remaining over time work within intervals
	private long intervalRemainingOvertimeWork;
	// accrual type, if nul the default for this resource is assumed
	private Accrual accrual = null;
	// cost rate to be used. If null compute the default cost for the resource
	private ResourceRate rate = null;

	/** An public id used to serialize this object. */
	public int assignmentUnitID;

	/** The originator assigned unique identifier. */
	private long uniqueId;

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.core.UniqueId#getUniqueId() */
	public long getUniqueId() {
		return uniqueId;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.core.UniqueId#setUniqueId(long) */
	public void setUniqueId(final long uniqueId) {
		this.uniqueId = uniqueId;
	}

	/** Create an assignment with no task or resource yet; the file loaders set them afterwards.
	 * 
	 * @param uniqueId
	 *            the unique id of the assignment */
	public Assignment(final long uniqueId) {
		setUniqueId(uniqueId);
		taskUnits = new LinkedList<AllocationUnit>();
		resourceUnits = new LinkedList<AllocationUnit>();
		allocationUnits = new LinkedList<AssignmentUnit>();
	}

	/** Create a given assignment for a task to a resource.
	 * 
	 * @param assignedTask
	 *            the task to put in the assignment
	 * @param assignedResource
	 *            the resource to put in the assignment
	 * @param numberOfUnits
	 *            the number of units to be assigned */
	public Assignment(final long uniqueId, final Task assignedTask, final Resource assignedResource, final double numberOfUnits) throws InvalidOperationException {
		// A human resource that already has an owner cannot be attached to a project task whose
		// calendar never meets its own calendar; the check runs before any field is set, so a
		// rejected assignment holds no references.
		if (assignedResource instanceof HumanResource) {
			HumanResource hr = (HumanResource) assignedResource;
			if (assignedTask.getProjectTask() != null
				&& hr.getOwner() != null && !assignedTask.getUsedCalendar().intersects(hr.getActualCalendar())) {
				throw new InvalidOperationException(I18nTexts.I18N_MESSAGES.getString("calendar.noIntersection"));
			}
		}

		// This constructor keeps the given units as they are, with no clamp to the resource's max
		// units.
		setUniqueId(uniqueId);
		task = assignedTask;
		resource = assignedResource;
		units = numberOfUnits;

		taskUnits = new LinkedList<AllocationUnit>();
		resourceUnits = new LinkedList<AllocationUnit>();
		allocationUnits = new LinkedList<AssignmentUnit>();
	}

	/** Create a given assignment for a task to a resource.
	 * 
	 * @param assignedTask
	 *            the task to put in the assignment
	 * @param assignedResource
	 *            the resource to put in the assignment */
	public Assignment(final long uniqueId, final Task assignedTask, final Resource assignedResource) throws InvalidOperationException {
		if (assignedResource instanceof HumanResource) {
			HumanResource hr = (HumanResource) assignedResource;
			if (assignedTask.getProjectTask() != null
				&& hr.getOwner() != null && !assignedTask.getUsedCalendar().intersects(hr.getActualCalendar())) {
				throw new InvalidOperationException(I18nTexts.I18N_MESSAGES.getString("calendar.noIntersection"));
			}
		}

		setUniqueId(uniqueId);
		task = assignedTask;
		resource = assignedResource;

		// Default units are 1.0, lowered to the max units of a part-time human resource; a cost
		// resource starts with zero units, which makes its allocation totals all zero.
		if (assignedResource instanceof HumanResource) {
			HumanResource hr = (HumanResource) assignedResource;
			if (hr.getMaxUnits() < 1.0) {
				units = hr.getMaxUnits();
			}
		} else if (assignedResource instanceof CostResource) {
			// a cost resource by default has got ZERO units assigned
			units = 0;
		}

		taskUnits = new LinkedList<AllocationUnit>();
		resourceUnits = new LinkedList<AllocationUnit>();
		allocationUnits = new LinkedList<AssignmentUnit>();
	}

	/** Return the number of units in the task.
	 * 
	 * @return the number of units in the assignment */
	public double getUnits() {
		return units;
	}

	/** Returns the number of completed units in the assignment
	 * 
	 * @return the number of completed units in the assignment */
	public double getActualUnits() {
		// Completion is a percentage, e.g. 40% of 2.0 units gives 0.8 actual units.
		return (task.getCompletion() / 100.0) * units;
	}

	/** Valid only if the units are expressed in duration percentages.
	 * 
	 * @return the total work remaining to be completed */
	public double getRemainingUnits() {
		return ((100.0 - task.getCompletion()) / 100.0) * units;
	}

	/** This method aggregate the number of units within a given time interval.<br>
	 * If a milestone, if it is within the interval return the assignment units else -1.0 (if outside the range start-end).
	 * 
	 * @param start
	 *            a start date
	 * @param end
	 *            an end date
	 * @return the aggregation of the units within the two dates, or -1.0 if there is nothing to count */
	double getUnits(Date start, Date end) {
		if (task.isMilestone()) {
			// for a milestone the units is the same of the assignment (usually it should be one)
			Date startDate = task.getStartDate();
			// A milestone counts only if its start lies in the half-open range [start, end);
			// outside it, -1.0 marks nothing to count.
			if (!startDate.before(start)
				&& startDate.before(end)) {
				return units;
			} else {
				return -1.0;
			}
		}
		double work = task.getWorkingDuration(start, end);
		if (work != 0.0) { // something to count
			// Working time in the range is prorated against the whole duration, e.g. 8h of a 40h
			// task at 1.0 units gives 0.2; a zero-duration non-milestone task would divide by zero
			// here.
			return work / task.getDuration() * units;
		} else {
			// Aaaarrgh, we have got NO units!!
			return -1.0;
		}
	}

	/** This method aggregate the number of units within a progress line defined from a given date.<br>
	 * If a milestone, if it is within the interval return the assignment units else -1.0.
	 * 
	 * @param start
	 *            a start date
	 * @param end
	 *            an end date
	 * @return the aggregation of the units within the previous date for the assignment, or -1.0 if there is nothing to count */
	double getActualUnits(Date start, Date end) {
		if (task.isMilestone()) {
			// for a milestone the units is the same of the assignment (usually it should be one)
			Date startDate = task.getStartDate();
			if (!startDate.before(start)
				&& startDate.before(end)) {
				return units;
			} else {
				return -1.0;
			}
		}

		double work = task.getWorkingDuration(start, end) * units;
		if (work != 0.0) { // something to count
			// obtain the present task's completion date
			Date completion = task.getCompletionDate();
			// Actual units stop at the completion date: fully before the range gives -1.0, inside
			// it clips the range end to the completion point.
			if (completion.before(start)) { // the completion point is before the interval: nothing actual to count
				return -1.0;
			} else if (completion.before(end)) {
				// compute the actual units accrued within the start date and the completion point
				work = task.getWorkingDuration(start, completion);
			} else {
				// we have to compute the actual units in this interval
				work = task.getWorkingDuration(start, end);
			}
			if (work != 0.0) { // something to count
				return work / task.getDuration() * units;
			} else {
				// Aaaarrgh, we have got NO units!!
				return -1.0;
			}

		} else {
			// Aaaarrgh, we have got NO units!!
			return -1.0;
		}
	}

	/** This method aggregate the number of remaining units within a progress line defined from a given date and an end date.<br>
	 * If a milestone, if it is within the interval return the assignment units else 0.0.
	 * 
	 * @param start
	 *            a start date usually it is the current date
	 * @param end
	 *            an end date
	 * @return the aggregation of the remaining units within the two dates for the assignment, or -1.0 if there is nothing to count */
	double getRemainingUnits(Date start, Date end) {
		if (task.isMilestone()) {
			// for a milestone the units is the same of the assignment (usually it should be one)
			Date startDate = task.getStartDate();
			if (!startDate.before(start)
				&& startDate.before(end)) {
				return units;
			} else {
				// A milestone outside the range returns 0.0 here, unlike -1.0 from the other unit
				// methods.
				return 0.0;
			}
		}

		double work = task.getWorkingDuration(start, end) * units;
		if (work != 0.0) { // something to count
			// obtain the present task's completion date
			Date completion = task.getCompletionDate();
			// Remaining units start from the completion date: after the range means nothing
			// remains (-1.0), inside it moves the range start to the completion point.
			if (completion.after(end)) { // the completion point is after the interval: nothing remaining to count
				return -1.0;
			} else if (completion.after(start)) {
				// compute the remaining units within the completion point and the end date
				work = task.getWorkingDuration(completion, end);
			} else {
				// we have to compute the remaining units in this interval
				work = task.getWorkingDuration(start, end);
			}
			if (work != 0.0) { // something to count
				return work / task.getDuration() * units;
			} else {
				// Aaaarrgh, we have got NO units!!
				return -1.0;
			}

		} else {
			// Aaaarrgh, we have got NO units!!
			return -1.0;
		}
	}

	/** Set the number of units assigned for this assignment. Remember that this can be in duration percentage or as full time equivalent working time duration,
	 * depending by the project settings. Default is full time equivalent working time.
	 * 
	 * @param assignedUnits
	 *            the number of units assigned for this object. */
	public void setUnits(final double assignedUnits) {
		units = assignedUnits;
		// Units change the task's work, so the task is marked dirty and the resource listeners are
		// told.
		task.setDirty(true, false);
		resource.fireDataChanged();
	}

	/** Retrieve the assigned resource for a given task
	 * 
	 * @return the assigned resource */
	public Resource getResource() {
		return resource;
	}

	/** Set the refernce of the resource to another resource, note that this does not compute the dates of the task.
	 * 
	 * @param newResource
	 *            the new resource to put in the assignment */
	public void setResource(final Resource newResource) {
		// The assignment is unlinked from the old resource before linking to the new one so it is
		// never listed by both.
		if (resource != null) {
			// cancell out the assignement from the given resource
			resource.removeAssignment(this);
		}
		resource = newResource;
		if (newResource instanceof HumanResource) {
			HumanResource hr = (HumanResource) newResource;
			// Switching to a part-time human resource lowers the units to its max units, but never
			// raises them.
			if (hr.getMaxUnits() < 1.0) {
				units = hr.getMaxUnits();
			}
		}
		newResource.addAssignment(this);
		// alert the master agent
		if (task != null) {
			task.fireDataChanged();
		}
	}

	/** Add the assignment to the task. */
	public void assignIt() {
		// The assignment only becomes visible to the task and the resource after this call; the
		// constructors do not link it.
		task.addAssignment(this);
		resource.addAssignment(this);
	}

	/** Discard the assignment from the task. */
	public void discard() {
		task.removeAssignment(this);
		resource.removeAssignment(this);
	}

	/** Replace the resource associated with the task.
	 * 
	 * @param newResource
	 *            the new resource to put in the assignment
	 * @param reschedule
	 *            not used */
	public void replaceResource(final Resource newResource, final boolean reschedule) {
		if (resource != null) {
			// cancell out the assignement from the given resource
			resource.removeAssignment(this);
		}
		resource = newResource;
		newResource.addAssignment(this);
		// alert the master agent
		if (task != null) {
			task.fireDataChanged();
		}
	}

	/** Retrieve the assigned task
	 * 
	 * @return the assigned task */
	public Task getTask() {
		return task;
	}

	/** Set the new task object inside this object.
	 * 
	 * @param newTask
	 *            the new task to put in the objects */
	public void setTask(final Task newTask) {
		// The old task must drop this assignment before the new task takes it, keeping each task's
		// list in step.
		if (task != null) {
			task.removeAssignment(this);
		}
		task = newTask;
		newTask.addAssignment(this);
		if (resource != null) {
			// alert the master agent
			resource.fireDataChanged();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return task.getName();
	}

	/** Calculation of the allocation units of a single assignment for a Human resource between two given dates.<br>
	 * After this operation the internal <code>allocationUnits</code>, see <code>getAllocationUnits()</code> will have an ordered and fixed number of intervals to
	 * allocate the units of this assignment.
	 * 
	 * @param startDate
	 *            the start date
	 * @param endDate
	 *            the end date
	 * @param completionDate
	 *            the completion date */
	public void computeHumanAllocationUnits(Date startDate, Date endDate, Date completionDate) {

		// human resources only
		if (getResource() instanceof HumanResource) {
			// start from scratch
			taskUnits.clear();
			resourceUnits.clear();
			allocationUnits.clear();

			// get the different intervals where there are some working allocation
			List<Long> delimiters = new LinkedList<Long>();

			// get the task's information
			Task task = getTask();

			// retrieve the real task availability periods for this period
			HumanResource resource = (HumanResource) getResource();
			CalendarManager cm = task.getSpecialCalendar();
			List<Period> taskPeriods = cm.getPeriods(startDate, endDate);
			cm = resource.getSpecialCalendar();
			List<Period> resourcePeriods = cm.getPeriods(startDate, endDate);

			// build the list of periods corresponding to the task potential allocation
			Iterator<Period> taskPeriodIterator = taskPeriods.iterator();
			while (taskPeriodIterator.hasNext()) {
				Period period = taskPeriodIterator.next();
				// save only the working periods
				if (period.getType()) {
					AllocationUnit unit = new AllocationUnit();
					unit.startDate = period.getStartPeriod();
					unit.endDate = period.getEndPeriod();
					unit.value = (unit.endDate - unit.startDate);
					taskUnits.add(unit);
					delimiters.add(unit.startDate);
					delimiters.add(unit.endDate);
				} // else not working
			} // while taskPeriod

			// build the list of periods corresponding to the resource potential allocation
			Iterator<Period> resourcePeriodIterator = resourcePeriods.iterator();
			while (resourcePeriodIterator.hasNext()) {
				Period period = resourcePeriodIterator.next();
				// save only the working periods
				if (period.getType()) {
					AllocationUnit unit = new AllocationUnit();
					unit.startDate = period.getStartPeriod();
					unit.endDate = period.getEndPeriod();
					unit.value = (unit.endDate - unit.startDate);
					resourceUnits.add(unit);
					delimiters.add(unit.startDate);
					delimiters.add(unit.endDate);
				} // else not working
			} // while resourcePeriod

			// add the completion date
			delimiters.add(task.getCompletionDate().getTime());

			// sort the list and compute the allocation units per interval
			Collections.sort(delimiters);
			// Consecutive sorted delimiters split the timeline into slices where the set of
			// covering task and resource periods cannot change; duplicate delimiters produce
			// zero-length slices that add no units.
			for (int index = 0; index < delimiters.size() - 1; index++) {
				// get the current and the next time stamp
				long startTimeStamp = delimiters.get(index).longValue();
				long endTimeStamp = delimiters.get(index + 1).longValue();

				double totalTaskUnits = 0.0;
				double totalResourceUnits = 0.0;
				// iterate over the task allocated units and sum the allocated units
				Iterator<AllocationUnit> taskUnitIterator = taskUnits.iterator();
				while (taskUnitIterator.hasNext()) {
					AllocationUnit unit = taskUnitIterator.next();
					// check if this period is in the range of the unit startDate and endDate
					if (startTimeStamp >= unit.endDate) {
						// this period is outside the current unit
						continue;
					} else if (endTimeStamp <= unit.startDate) {
						// all other following units are outside the units to examin
						break;
					}

					// the working units are computed
					long endTime = (endTimeStamp < unit.endDate ? endTimeStamp : unit.endDate);
					long startTime = (startTimeStamp > unit.startDate ? startTimeStamp : unit.startDate);
					// Only the sign of these totals is used below, to pick the slice type; the
					// stored unit keeps the raw slice length in value.
					totalTaskUnits += (endTime - startTime) * units;
				} // while task unit iterator

				// iterate over the resource allocated units and sum the allocated units
				Iterator<AllocationUnit> resourceUnitIterator = resourceUnits.iterator();
				while (resourceUnitIterator.hasNext()) {
					AllocationUnit unit = resourceUnitIterator.next();
					// check if this period is in the range of the unit startDate and endDate
					if (startTimeStamp >= unit.endDate) {
						// this period is outside the current unit
						continue;
					} else if (endTimeStamp <= unit.startDate) {
						// all other following units are outside the units to examin
						break;
					}

					// the working units are computed
					long endTime = (endTimeStamp < unit.endDate ? endTimeStamp : unit.endDate);
					long startTime = (startTimeStamp > unit.startDate ? startTimeStamp : unit.startDate);
					totalResourceUnits += (endTime - startTime) * units;
				} // while resource unit iterator

				// put the allocation units for this period
				if (totalTaskUnits != 0) {
					if (totalResourceUnits == 0) {
						// we have got normal assignment units
						AssignmentUnit unit = new AssignmentUnit(this);
						unit.setType(AssignmentUnitType.TASK);
						unit.startDate = startTimeStamp;
						unit.endDate = endTimeStamp;
						unit.value = (unit.endDate - unit.startDate);
						unit.units = units;
						allocationUnits.add(unit);
					} else {
						// resource counts this period
						AssignmentUnit unit = new AssignmentUnit(this);
						unit.setType(AssignmentUnitType.RESOURCE_TASK);
						unit.startDate = startTimeStamp;
						unit.endDate = endTimeStamp;
						unit.value = (unit.endDate - unit.startDate);
						unit.units = units;
						allocationUnits.add(unit);
					}
				} else if (totalResourceUnits != 0) {
					AssignmentUnit unit = new AssignmentUnit(this);
					unit.setType(AssignmentUnitType.RESOURCE);
					unit.startDate = startTimeStamp;
					unit.endDate = endTimeStamp;
					unit.value = (unit.endDate - unit.startDate);
					unit.units = units;
					allocationUnits.add(unit);
				}
			} // for the delimiter list

			// The array mirrors the list in the same order so computeIntervalWork can binary
			// search it by start and end date.
			allocationUnitsArray = allocationUnits.toArray(new AllocationUnit[0]);
			// cache the global interval values for future calls
			computeTotalWork(startDate, endDate, completionDate);

		} // if HumanResource
	}// computeHumanAllocationUnits

	/** Calculation of the allocation units of the assignment for a material or cost resource between two given dates, assuming that the material is always
	 * available.<br>
	 * After this operation the internal <code>allocationUnits</code>, see <code>getAllocationUnits()</code> will have an ordered and fixed number of intervals to
	 * allocate the assigned units.
	 * 
	 * @param startDate
	 *            the start date
	 * @param endDate
	 *            the end date
	 * @param completionDate
	 *            the completion date */
	public void computeMaterialOrCostAllocationUnits(Date startDate, Date endDate, Date completionDate) {

		// material or cost resource only
		if ((getResource() instanceof MaterialResource) || (getResource() instanceof CostResource)) {
			// start from scratch
			taskUnits.clear();
			allocationUnits.clear();

			// get the different intervals where there are some working allocation
			List<Long> delimiters = new LinkedList<Long>();

			// get the task's information
			Task task = getTask();

			// retrieve the real task availability periods for this period
			CalendarManager cm = task.getSpecialCalendar();
			List<Period> taskPeriods = cm.getPeriods(startDate, endDate);

			// build the list of periods corresponding to the task potential allocation
			Iterator<Period> taskPeriodIterator = taskPeriods.iterator();
			while (taskPeriodIterator.hasNext()) {
				Period period = taskPeriodIterator.next();
				// save only the working periods
				if (period.getType()) {
					AllocationUnit unit = new AllocationUnit();
					unit.startDate = period.getStartPeriod();
					unit.endDate = period.getEndPeriod();
					unit.value = (unit.endDate - unit.startDate);
					taskUnits.add(unit);
					delimiters.add(unit.startDate);
					delimiters.add(unit.endDate);
				} // else not working
			} // while taskPeriod

			// add the completion date
			delimiters.add(task.getCompletionDate().getTime());

			// sort the list and compute the allocation units per interval
			Collections.sort(delimiters);
			for (int index = 0; index < delimiters.size() - 1; index++) {
				// get the current and the next time stamp
				long startTimeStamp = delimiters.get(index).longValue();
				long endTimeStamp = delimiters.get(index + 1).longValue();

				double totalTaskUnits = 0.0;
				Iterator<AllocationUnit> taskUnitIterator = taskUnits.iterator();
				while (taskUnitIterator.hasNext()) {
					AllocationUnit unit = taskUnitIterator.next();
					// check if this period is in the range of the unit startDate and endDate
					if (startTimeStamp >= unit.endDate) {
						// this period is outside the current unit
						continue;
					} else if (endTimeStamp <= unit.startDate) {
						// all other following units are outside the units to examin
						break;
					}

					// the working units are computed
					long endTime = (endTimeStamp < unit.endDate ? endTimeStamp : unit.endDate);
					long startTime = (startTimeStamp > unit.startDate ? startTimeStamp : unit.startDate);
					totalTaskUnits += (endTime - startTime) * units;
				} // while task unit iterator

				// put the allocation units for this period
				if (totalTaskUnits != 0) {
					// we have got normal assignment units
					AssignmentUnit unit = new AssignmentUnit(this);
					unit.setType(AssignmentUnitType.TASK);
					unit.startDate = startTimeStamp;
					unit.endDate = endTimeStamp;
					unit.value = (unit.endDate - unit.startDate);
					unit.units = units;
					allocationUnits.add(unit);
				}
			} // for the delimiter list

			// No computeTotalWork call follows here, so cached totals for material or cost
			// resources keep whatever values they had before.
			allocationUnitsArray = allocationUnits.toArray(new AllocationUnit[0]);

		} // if (MaterialResource)
	}// computeMaterialOrCostAllocationUnits

	/** Iterate over all the allocation units and function of the style of the assigned task, compute the total amount of overtime work.<br>
	 * 
	 * @param startDate
	 *            the current initialization date
	 * @param endDate
	 *            the current finish date limit of the project
	 * @param completionDate
	 *            the actual completion date of the current assignment */
	private void computeTotalWork(final Date startDate, final Date endDate, final Date completionDate) {
		// reset the totals
		overtimeWork = 0;
		standardWork = 0;
		overallocatedWork = 0;

		// get the different intervals where there are some working allocation units
		for (int i = 0; i < allocationUnits.size(); i++) {
			AssignmentUnit unit = allocationUnits.get(i);

			double taskUnits = 0.0;
			double resourceUnits = 0.0;

			// get the workTypes from the current unit
			if (unit.getType() == AssignmentUnitType.TASK) {
				taskUnits = taskUnits + unit.value * units;
			} else if (unit.getType() == AssignmentUnitType.RESOURCE) {
				resourceUnits = resourceUnits + unit.value * units;
			} else if (unit.getType() == AssignmentUnitType.RESOURCE_TASK) {
				taskUnits = taskUnits + unit.value * units;
				resourceUnits = resourceUnits + unit.value * units;
			}

			// over night, strike and holydays working
			if (getTask().isForcedWorking()) {
				// check for any overcommitment
				if ((taskUnits != 0) && (taskUnits > unit.value * ((HumanResource) getResource()).getMaxUnits())) {
					// The long casts truncate each addition, so fractional milliseconds of
					// weighted work are dropped per slice.
					overallocatedWork = (long) (overallocatedWork + (taskUnits - unit.value * ((HumanResource) getResource()).getMaxUnits()));
				}
				if ((taskUnits != 0) && (resourceUnits == 0)) { // no commitment for the user and we have got overtime
					overtimeWork = (long) (overtimeWork + taskUnits);
				} else {
					standardWork = (long) (standardWork + taskUnits);
				}
			} else {
				// normal task as usual
				if (taskUnits != 0) { // we do not consider the overcommitted resources
					// add to the total standard work
					standardWork = (long) (standardWork + resourceUnits);
				}
				// check for any overcommitment with any other project and cumulate if any
				if (taskUnits != 0 && resourceUnits != 0) {
					// get the amount of work over allocated
					if ((taskUnits > unit.value * ((HumanResource) getResource()).getMaxUnits())) {
						overallocatedWork = (long) (overallocatedWork + (taskUnits - unit.value * ((HumanResource) getResource()).getMaxUnits()));
					}
				}
			}
		}

		// now we have to cache the actual and remaining totals
		// from the start to the completion date
		computeIntervalWork(startDate, completionDate, completionDate);
		actualWork = intervalActualWork;
		actualStandardWork = intervalActualStandardWork;
		actualOvertimeWork = intervalActualOvertimeWork;
		// from the completion dat to the finish date
		computeIntervalWork(completionDate, endDate, completionDate);
		remainingWork = intervalRemainingWork;
		remainingStandardWork = intervalRemainingStandardWork;
		remainingOvertimeWork = intervalRemainingOvertimeWork;

	}// computeTotalWork()

	/** Returns the total overtime work carried out by this assignment.
	 * 
	 * @return the value of the over time work */
	public long getOvertimeWork() {
		return overtimeWork;
	}

	/** Returns the total standard work carried out by this assignment.
	 * 
	 * @return the value of the standard (regular) work */
	public long getStandardWork() {
		return standardWork;
	}

	/** Returns the total amount of work carried out by this assignment.
	 * 
	 * @return the sum of the standard and the over time work */
	public long getWork() {
		return getStandardWork() + getOvertimeWork();
	}

	/** Returns the value of over time work within the last computed dates range.
	 * 
	 * @return the value of the overtime work */
	long getIntervalOvertimeWork() {
		return intervalOvertimeWork;
	}

	/** Returns the value of standard work within the last computed dates range.
	 * 
	 * @return the value of the standard work */
	public long getIntervalStandardWork() {
		return intervalStandardWork;
	}

	/** Returns the value of overallocated work within the last computed dates range.
	 * 
	 * @return the value of the overallocated work */
	long getIntervalOverallocatedWork() {
		return intervalOverallocatedWork;
	}

	/** Returns the value of actual work within the last computed dates range.
	 * 
	 * @return the value of the actual work */
	long getIntervalActualWork() {
		return intervalActualWork;
	}

	/** Returns the value of remaining work within the last computed dates range.
	 * 
	 * @return the value of the remaining work */
	public long getIntervalRemainingWork() {
		return intervalRemainingWork;
	}

	public final static StartDateComparator startDateComparator = new StartDateComparator();

	public final static EndDateComparator endDateComparator = new EndDateComparator();

	/** This method checks the values of overallocated, overtime and standard work within a given time range and accumulate those values in the appropriate
	 * interval variables of the assignment. The check for this method is time consuming, employ carefully.
	 * 
	 * @param startDate
	 *            the start date of each range allocation
	 * @param endDate
	 *            the end date of eachr range allocation
	 * @param completionDate
	 *            the completion date, used to check allocation units <code>actualized</code> against the present time */
	public void computeIntervalWork(Date startDate, Date endDate, Date completionDate) {

		// reset the interval totals
		intervalStandardWork = 0;
		intervalOvertimeWork = 0;
		intervalOverallocatedWork = 0;
		intervalActualWork = 0;
		intervalActualStandardWork = 0;
		intervalActualOvertimeWork = 0;
		intervalRemainingWork = 0;
		intervalRemainingStandardWork = 0;
		intervalRemainingOvertimeWork = 0;

		// The completion time splits each clipped unit's work into actual or remaining, below.
		long completionTime = completionDate.getTime();

		// get the different intervals where there are some working allocation units
		AllocationUnit sd = new AllocationUnit();
		sd.startDate = startDate.getTime();

		// check where we are
		int insertPointSD = Arrays.binarySearch(allocationUnitsArray, sd, startDateComparator);
		// Arrays.binarySearch returns -(insertion point) - 1 on a miss; stepping back one slot
		// starts the scan at the unit that may already cover the start date, e.g. a result of -4
		// means insertion point 3, so the scan starts at index 2.
		if (insertPointSD < 0) {
			// the value is not in the array and we have to skip one step back
			insertPointSD = -(insertPointSD + 1) - 1;
			// A start date before every unit gives insertion point 0, which steps back to -1; it
			// is clamped to the first unit.
			if (insertPointSD < 0) {
				insertPointSD = 0;
			}
		}

		AllocationUnit ed = new AllocationUnit();
		ed.endDate = endDate.getTime();

		// check where we are
		int insertPointED = Arrays.binarySearch(allocationUnitsArray, ed, endDateComparator);
		// On a miss the insertion point is the first unit whose end date lies after the requested
		// end, so that unit is still scanned and clipped by the range test below.
		if (insertPointED < 0) {
			// the value is not in the array and we have to advance one step
			insertPointED = -(insertPointED + 1);
			// An end date after every unit gives an insertion point equal to the length; it is
			// clamped to the last index. With an empty array this gives -1 and the loop below does
			// not run.
			if (insertPointED >= allocationUnitsArray.length) {
				insertPointED = allocationUnitsArray.length - 1;
			}
		}

		// compute the task units in this time range
		for (int i = insertPointSD; i <= insertPointED; i++) {
			// Indexing the list by the array position assumes allocationUnitsArray is a snapshot
			// of allocationUnits; both are rebuilt together by the compute methods and must stay
			// in step.
			AssignmentUnit unit = allocationUnits.get(i);

			long startTime = unit.startDate;
			long endTime = unit.endDate;

			double taskUnits = 0.0;
			double resourceUnits = 0.0;

			// check if this period is in the requested range of the units
			if (startTime <= endDate.getTime() && endTime >= startDate.getTime()) {
				// get the requested units
				endTime = endTime < endDate.getTime() ? endTime : endDate.getTime();
				startTime = startTime > startDate.getTime() ? startTime : startDate.getTime();

				// the total workTypes from the current unit
				if (unit.getType() == AssignmentUnitType.TASK) {
					taskUnits = taskUnits + ((endTime - startTime) * units);
				} else if (unit.getType() == AssignmentUnitType.RESOURCE) {
					resourceUnits = resourceUnits + ((endTime - startTime) * units);
				} else if (unit.getType() == AssignmentUnitType.RESOURCE_TASK) {
					taskUnits = taskUnits + ((endTime - startTime) * units);
					resourceUnits = resourceUnits + ((endTime - startTime) * units);
				}

				// over night, strike and holydays working
				if (getTask().isForcedWorking()) {
					// check for any overcommitment
					if ((taskUnits != 0) && (taskUnits > (endTime - startTime) * ((HumanResource) getResource()).getMaxUnits())) {
						intervalOverallocatedWork = (long) (intervalOverallocatedWork + (taskUnits - (endTime - startTime) * ((HumanResource) getResource()).getMaxUnits()));
					}
					// Forced-working time with no resource calendar time behind it is counted as
					// overtime; time the resource also works is standard work.
					if ((taskUnits != 0) && (resourceUnits == 0)) { // no commitment for the user and we have got overtime
						intervalOvertimeWork = (long) (intervalOvertimeWork + taskUnits);
						// check if the overtime work is done both in base or in remaining
						if (completionTime >= endTime) {
							// all the overtime is actualized
							intervalActualOvertimeWork = (long) (intervalActualOvertimeWork + taskUnits);
						} else {
							// it is can be added to the remaining units
							intervalRemainingOvertimeWork = (long) (intervalRemainingOvertimeWork + taskUnits);
						}
					} else {
						intervalStandardWork = (long) (intervalStandardWork + taskUnits);
						if (completionTime >= endTime) {
							// all the standard work is actualized
							intervalActualStandardWork = (long) (intervalActualStandardWork + taskUnits);
						} else {
							// it is can be added to the remaining units
							intervalRemainingStandardWork = (long) (intervalRemainingStandardWork + taskUnits);
						}
					}
					// add to the actual or remaining work as well
					if (completionTime >= endTime) {
						// all the work is actualized
						intervalActualWork = (long) (intervalActualWork + taskUnits);
					} else {
						// it is can be added to the remaining units
						intervalRemainingWork = (long) (intervalRemainingWork + taskUnits);
					}
				} else {
					// For a normal task only time where task and resource calendars overlap
					// counts; resource-only time gives zero task units and is skipped, and time
					// that is task-only gives zero resource units and adds nothing.
					if (taskUnits != 0) { // we do not consider the overcommitted resources
						// add to the total standard work
						intervalStandardWork = (long) (intervalStandardWork + resourceUnits);
						if (completionTime >= endTime) {
							// all the standard work is actualized
							intervalActualStandardWork = (long) (intervalActualStandardWork + resourceUnits);
						} else {
							// count this as a remaining unit to be done
							intervalRemainingStandardWork = (long) (intervalRemainingStandardWork + resourceUnits);
						}
						// add to the actualWork or remaining work, if it is the case
						if (completionTime >= endTime) {
							// all the work is actualized
							intervalActualWork = (long) (intervalActualWork + resourceUnits);
						} else {
							// count this as a remaining unit to be done
							intervalRemainingWork = (long) (intervalRemainingWork + resourceUnits);
						}
					}
					// check for any overcommitment on any project and cumulate if any
					if (taskUnits != 0 && resourceUnits != 0) {
						if ((taskUnits > (endTime - startTime) * ((HumanResource) getResource()).getMaxUnits())) {
							intervalOverallocatedWork = (long) (intervalOverallocatedWork + (taskUnits - (endTime - startTime) * ((HumanResource) getResource()).getMaxUnits()));
						}
					}
				}
			}
		}// for allocation units

	}// computeIntervalWork()

	/** Compute the allocation units between the date range, independent of the resource allocation. Only the task allocation is considered.
	 * 
	 * @param startDate
	 *            the start date of the range
	 * @param endDate
	 *            the end date of the range
	 * @param completionDate
	 *            the completion date, used to split actual and remaining units */
	public void computeIntervalUnits(Date startDate, Date endDate, Date completionDate) {

		// reset the interval totals
		intervalStandardWork = 0;
		intervalActualWork = 0;
		intervalRemainingWork = 0;

		long completionTime = completionDate.getTime();

		// get the different intervals where there are some working allocation units
		AllocationUnit sd = new AllocationUnit();
		sd.startDate = startDate.getTime();

		// check where we are
		int insertPointSD = Arrays.binarySearch(allocationUnitsArray, sd, startDateComparator);
		if (insertPointSD < 0) {
			// the value is not in the array and we have to skip one step back
			insertPointSD = -(insertPointSD + 1) - 1;
			if (insertPointSD < 0) {
				insertPointSD = 0;
			}
		}

		AllocationUnit ed = new AllocationUnit();
		ed.endDate = endDate.getTime();

		// check where we are
		int insertPointED = Arrays.binarySearch(allocationUnitsArray, ed, endDateComparator);
		if (insertPointED < 0) {
			// the value is not in the array and we have to advance one step
			insertPointED = -(insertPointED + 1);
			if (insertPointED >= allocationUnitsArray.length) {
				insertPointED = allocationUnitsArray.length - 1;
			}
		}

		// compute the task units in this time range
		for (int i = insertPointSD; i <= insertPointED; i++) {
			AssignmentUnit unit = allocationUnits.get(i);

			long startTime = unit.startDate;
			long endTime = unit.endDate;

			double taskUnits = 0.0;

			// check if this period is in the requested range of the units
			if (startTime <= endDate.getTime() && endTime >= startDate.getTime()) {
				// get the requested units
				endTime = endTime < endDate.getTime() ? endTime : endDate.getTime();
				startTime = startTime > startDate.getTime() ? startTime : startDate.getTime();

				// the total workTypes from the current unit
				if (unit.getType() == AssignmentUnitType.TASK || unit.getType() == AssignmentUnitType.RESOURCE_TASK) {
					// Every slice where the task works is counted here, whether or not the
					// resource also works in it.
					taskUnits = taskUnits + ((endTime - startTime) * units);
				}

				// over night, strike and holydays working are not counted
				if (!getTask().isForcedWorking()) {
					if (taskUnits != 0) { // we do not consider the overcommitted resources
						// add to the total standard work
						intervalStandardWork = (long) (intervalStandardWork + taskUnits);
						if (completionTime >= endTime) {
							// all the work is actualized
							intervalActualWork = (long) (intervalActualWork + taskUnits);
						} else {
							// count this as a remaining unit to be done
							intervalRemainingWork = (long) (intervalRemainingWork + taskUnits);
						}
					}
				}
			}
		}// for allocation units

	}// computeIntervalUnits()

	/** Returns the total overallocated work carried out by this assignment with other cuncurrent and concomitant tasks at the same time.
	 * 
	 * @return the value of the overallocated work */
	public long getOverallocatedWork() {
		return overallocatedWork;
	}

	/** Retrieve all the allocation units belonging to the task.
	 * 
	 * @return the internal task units */
	public List<AllocationUnit> getTaskUnits() {
		return taskUnits;
	}

	/** Retrieve all the weighted allocation units computed for this assignment, to be used for instance in the utilization charts in order to sum this information
	 * in the different resources.
	 * 
	 * @return all the common intervals between a resource and a task */
	public List<AssignmentUnit> getAllocationUnits() {
		return allocationUnits;
	}

	/** Retrieve all the allocation units belonging to the resource date.
	 * 
	 * @return the internal resource units */
	public List<AllocationUnit> getResourceUnits() {
		return resourceUnits;
	}

	/** @return the intervalActualOvertimeWork */
	public long getIntervalActualOvertimeWork() {
		return intervalActualOvertimeWork;
	}

	/** @return the intervalActualStandardWork */
	public long getIntervalActualStandardWork() {
		return intervalActualStandardWork;
	}

	/** @return the intervalRemainingOvertimeWork */
	public long getIntervalRemainingOvertimeWork() {
		return intervalRemainingOvertimeWork;
	}

	/** @return the intervalRemainingStandardWork */
	public long getIntervalRemainingStandardWork() {
		return intervalRemainingStandardWork;
	}

	/** @return the actualWork */
	public long getActualWork() {
		return actualWork;
	}

	/** @return the remainingWork */
	public long getRemainingWork() {
		return remainingWork;
	}

	/** @return the actualOvertimeWork */
	public long getActualOvertimeWork() {
		return actualOvertimeWork;
	}

	/** @return the actualStandardWork */
	public long getActualStandardWork() {
		return actualStandardWork;
	}

	/** @return the remainingOvertimeWork */
	public long getRemainingOvertimeWork() {
		return remainingOvertimeWork;
	}

	/** @return the remainingStandardWork */
	public long getRemainingStandardWork() {
		return remainingStandardWork;
	}

	/** Set the accrual cost type to the given assignment.
	 * 
	 * @param newAccrual
	 *            the new value of the accrual type for the assignment */
	public void setAccrual(final Accrual newAccrual) {
		accrual = newAccrual;
		task.fireDataChanged();
		resource.fireDataChanged();
	}

	/** Retrieve the actual accrual type defined for this assignment.
	 * 
	 * @return the fixed accrual defined or null */
	public Accrual getActualAccrual() {
		return accrual;
	}

	/** Retrieve the accrual type defineed for this assignment if set or the default value set for the resource.
	 * 
	 * @return the accrual type */
	public Accrual getAccrual() {
		if (hasDefinedAccrual()) {
			return accrual;
		} else {
			// With no accrual set on the assignment, the resource's accrual applies.
			return resource.getAccrual();
		}
	}

	/** Checks if exists any special accrual type defined for this assignment.
	 * 
	 * @return true if defined. */
	public boolean hasDefinedAccrual() {
		return accrual != null;
	}

	/** Retrieve the rate defined for this assignment.
	 * 
	 * @return the rate for this assignment, or null if the default rate of the resource applies */
	public ResourceRate getRate() {
		return rate;
	}

	/** Retrieve the standard rate for the assigned resource for this assignment. If the ResourceRate is defined for the assignment returns the defined value,
	 * else returns the default standard rate for the resource.
	 * 
	 * @return the standard hourly rate */
	public double getStandardRate() {
		// Without a rate of its own the assignment follows the resource's default rate, so changes
		// to that default show up here.
		ResourceRate r = rate == null ? resource.getDefaultRate() : rate;
		return r.getStandardRate();
	}

	/** Retrieve the overtime rate for the assigned resource for this assignment. If the ResourceRate is defined for the assignment returns the defined value,
	 * else returns the default overtime rate for the resource.
	 * 
	 * @return the overtime hourly rate */
	public double getOvertimeRate() {
		ResourceRate r = rate == null ? resource.getDefaultRate() : rate;
		return r.getOvertimeRate();
	}

	/** Set the cost rate to the given assignment.
	 * 
	 * @param rate
	 *            the new rate to use, or null for the default rate of the resource */
	public void setRate(ResourceRate rate) {
		this.rate = rate;
		task.setDirty(true, false);
		resource.fireDataChanged();
		// alert the task
		task.fireDataChanged();
	}

}// Assignment
