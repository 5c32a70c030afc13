/*
 * A resource of cost type whose unit figures are sums over its assignments, taken from
 * getAssignments(filtered), so either all of them or the filtered set. The date-range totals add
 * only the assignments that report units in the range, and return -1 when none does.
 * initEmptyResource fills blank text fields and, once an owner is set, creates a single default
 * rate. clone builds a detached copy that carries the fields and a cloned set of rates.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.EventListenerList;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Cost resource.
 */
public class CostResource extends Resource {
    private static final long serialVersionUID = 1L;

    public CostResource(long uniqueId) {
	super(uniqueId);
	type = Resource.COST;
    }

    @Override
    protected void initEmptyResource() {
	// Both a null and an empty name end up as an empty string.
	if (name == null || name.equals("")) {
	    name = "";
	}
	if (code == null) {
	    code = "";
	}
	if (notes == null) {
	    notes = "";
	}

	// The rate's id comes from the owner's id generator, so no rate can be made before an owner is
	// set. Once defaultRate exists, later calls add nothing. The rate is named from the
	// "resource.rate" text followed by " 1" and built with 1.0 and 0.0.
	if (getOwner() != null && defaultRate == null) {
	    final ResourceRate rate = new ResourceRate(getOwner().getIdGenerator().getNewId(), I18nTexts.I18N_RP.getString("resource.rate") + " " + 1, 1.0, 0.0);
	    defaultRate = rate;
	    defaultRate.setOwner(this);
	    rates.add(rate);
	    // A resource with a rate is no longer empty, and the owner then recomputes its resource
	    // ids.
	    empty = false;
	    getOwner().computeResourceId();
	}
    }

    public double getTotalUnits(boolean filtered) {
	List<Assignment> filteredAssignments = getAssignments(filtered);
	double totalUnits = 0;
	for (Assignment assignment : filteredAssignments) {
	    totalUnits += assignment.getUnits();
	}
	return totalUnits;
    }

    public double getActualUnits(boolean filtered) {
	List<Assignment> filteredAssignments = getAssignments(filtered);
	double totalUnits = 0;
	for (Assignment assignment : filteredAssignments) {
	    totalUnits += assignment.getActualUnits();
	}
	return totalUnits;
    }

    public double getRemainingUnits(boolean filtered) {
	List<Assignment> filteredAssignments = getAssignments(filtered);
	double totalUnits = 0;
	for (Assignment assignment : filteredAssignments) {
	    totalUnits += assignment.getRemainingUnits();
	}
	return totalUnits;
    }

    /**
     * -1 means no assignment has units in the range. For example, assignments returning -1, 2.5
     * and 1.0 give 3.5, while all -1 gives -1. An assignment returning 0 still counts, so the
     * total is 0, not -1.
     */
    public double getTotalUnits(Date start, Date end, boolean filtered) {
	final List<Assignment> filteredAssignments = getAssignments(filtered);
	double totalUnits = 0;
	boolean working = false;
	for (Assignment assignment : filteredAssignments) {
	    double units = assignment.getUnits(start, end);
	    if (units != -1) {
		working = true;
		totalUnits += units;
	    }
	}
	if (working) {
	    return totalUnits;
	}
	return -1;
    }

    public double getActualUnits(Date start, Date end, boolean filtered) {
	double totalUnits = 0;
	boolean working = false;
	List<Assignment> filteredAssignments = getAssignments(filtered);
	for (Assignment assignment : filteredAssignments) {
	    double units = assignment.getActualUnits(start, end);
	    if (units != -1) {
		working = true;
		totalUnits += units;
	    }
	}
	if (working) {
	    return totalUnits;
	}
	return -1;
    }

    /**
     * These delegate to the single given assignment, with no filtering.
     */
    public double getActualUnits(Assignment assignment, Date start, Date end) {
	return assignment.getActualUnits(start, end);
    }

    public double getRemainingUnits(Assignment assignment, Date start, Date end) {
	return assignment.getRemainingUnits(start, end);
    }

    public double getUnits(Assignment assignment, Date start, Date end) {
	return assignment.getUnits(start, end);
    }

    public double getRemainingUnits(Date start, Date end, boolean filtered) {
	List<Assignment> filteredAssignments = getAssignments(filtered);
	double totalUnits = 0;
	boolean working = false;
	for (Assignment assignment : filteredAssignments) {
	    double units = assignment.getRemainingUnits(start, end);
	    if (units != -1) {
		working = true;
		totalUnits += units;
	    }
	}
	if (working) {
	    return totalUnits;
	}
	return -1;
    }

    /**
     * The projects of the tasks assigned to this resource that have work (or
     * a milestone) between the given dates.
     *
     * @param startDate
     * @param endDate
     * @return the comma separated list of projects
     */
    public String getProjects(Date startDate, Date endDate) {
	List<Task> projectList = new LinkedList<Task>();
	for (Assignment assignment : getAssignments()) {

	    // Get the assigned task
	    Task task = assignment.getTask();
	    // Work that can be assigned to the time interval between start
	    // and end
	    double work = task.getWorkingDuration(startDate, endDate) * assignment.getUnits();
	    // A milestone is tested only by its start date, which must fall in the half-open range
	    // [startDate, endDate). The work figure is not used for milestones.
	    if (task.isMilestone()) {
		Date date = task.getStartDate();
		if (!date.before(startDate) && date.before(endDate)) {
		    Task project = assignment.getTask().getProjectTask();
		    // The contains check keeps each project once, in first-seen order.
		    if (!projectList.contains(project)) {
			projectList.add(project);
		    }

		}
	    } else if (work != 0) {
		Task project = assignment.getTask().getProjectTask();
		if (!projectList.contains(project)) {
		    projectList.add(project);
		}
	    }
	}

	StringBuffer sb = new StringBuffer();
	for (Task task : projectList) {
	    sb.append(task.toString());
	    sb.append(",");
	}
	// Delete the last comma
	if (sb.length() != 0) {
	    sb.deleteCharAt(sb.length() - 1);
	}
	return sb.toString();
    }

    @Override
    public Object clone(IDGenerator idGenerator, boolean generateNewUniqueId) {
	// The source's uniqueId is kept unless a new id is requested.
	final long cloneUniqueId = generateNewUniqueId ? idGenerator.getNewId() : uniqueId;
	final CostResource clone = new CostResource(cloneUniqueId);
	clone.type = COST;
	clone.assignments = new LinkedList<Assignment>();
	clone.listeners = new EventListenerList();
	// The clone starts detached, with no owner, no assignments, fresh listeners and the filter
	// off.
	clone.owner = null;
	clone.filter = false;
	clone.code = code;
	clone.empty = empty;
	clone.name = name;
	clone.notes = notes;
	clone.resourceId = resourceId;
	clone.rates = new LinkedList<ResourceRate>();

	// find the default rate
	ResourceRate cloneDefaultRate = null;
	for (ResourceRate rate : rates) {
	    final ResourceRate cloneRate = (ResourceRate) rate.clone(idGenerator, generateNewUniqueId);
	    // The default rate is found by equals among the originals. If none matches, the clone's
	    // defaultRate stays null.
	    if (rate.equals(defaultRate)) {
		cloneDefaultRate = cloneRate;
	    }
	    cloneRate.setOwner(clone);
	    clone.rates.add(cloneRate);
	}
	clone.defaultRate = cloneDefaultRate;

	return clone;
    }
}
