package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.util.EventListenerList;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;


/**
 * Represents a MaterialResource, a concrete Resource. The amount of material is
 * defined by the assignments to tasks.
 */

public class MaterialResource extends Resource {

    private static final long serialVersionUID = 1L;

    // unit of measure
    private String measurementUnit;

    /**
     * Public constructor with mandatory parameters.
     *
     * @param uniqueId
     *            the unique id.
     */
    public MaterialResource(long uniqueId) {
        super(uniqueId);
    }

    /**
     * Fills the empty fields of this Resource and asks the owner to compute
     * the resource id.
     */
    @Override
    protected void initEmptyResource() {

        // A null or empty name both end up as "".
        if (name == null || name.equals(""))
            name = "";
        if (code == null)
            code = "";
        if (notes == null)
            notes = "";
        if (measurementUnit == null)
            measurementUnit = "";

        // Cleared before computeResourceId so the setters run through initEmptyResource only once;
        // getOwner() must not be null.
        empty = false;
        this.getOwner().computeResourceId();

    }

    /**
     * Returns the number of units of all the Tasks to which the Resource is
     * assigned.
     *
     * @return a double.
     */

    public double getTotalUnits() {

        double total = 0;

        // Units are added without regard to time; an empty assignment list gives 0.
        for (Assignment assignment : assignments) {
            total += assignment.getUnits();
        }
        return total;
    }

    /**
     * Returns the actual units of assignments of the resource.
     *
     * @return the actual units.
     */

    public double getActualUnits() {
        double total = 0;

        for (Assignment assignment : assignments) {
            total = total + assignment.getActualUnits();
        }
        return total;
    }

    /**
     * Returns the total remaining units of all the assignments of this Resource.
     *
     * @return a double.
     */

    public double getRemainingUnits() {

        double total = 0;

        for (Assignment assignment : assignments) {

            total = total + assignment.getRemainingUnits();

        }
        return total;

    }

    /**
     * Returns the number of units of all the Tasks at a specific period of
     * time.
     *
     * @return a double, or -1 if no assignment has units in the period.
     */

    public double getTotalUnits(Date start, Date end, boolean filtered) {
        double total = 0;
        boolean valido = false;

        for (Assignment assignment : getAssignments(filtered)) {
            double resUnits = assignment.getUnits(start, end);
            // -1 from an assignment means it has no units in the period and is skipped; -1 is
            // returned only when no assignment has any.
            if (resUnits != -1) {
                valido = true;
                total = total + resUnits;
            }
        }
        // Units from two assignments, 2.0 and -1, give 2.0; two assignments both at -1 give -1.
        return valido ? total : -1;
    }

    /**
     * Returns the actual units at a specified period of time.
     *
     * @param start
     *            - A Date.
     * @param end
     *            - A Date.
     *
     * @return a double.
     */

    public double getActualUnits(Date start, Date end, boolean filtered) {
        double total = 0;
        boolean valido = false;

        for (Assignment assignment : getAssignments(filtered)) {

            double resUnits = assignment.getActualUnits(start, end);
            if (resUnits != -1) {
                valido = true;
                total = total + resUnits;
            }

        }
        return valido ? total : -1;
    }

    /**
     * Returns the number of actual units of a specific assignment at a specific
     * period of time.
     *
     * @param assignment
     *            - An Assignment.
     * @param start
     *            - A Date.
     * @param end
     *            - A Date.
     *
     * @return a double.
     */

    public double getActualUnits(Assignment assignment, Date start, Date end) {
        return assignment.getActualUnits(start, end);
    }

    /**
     * Returns the number of remaining units of a specific assignment at a
     * specific period of time.
     *
     * @param assignment
     *            - An Assignment.
     * @param start
     *            - A Date.
     * @param end
     *            - A Date.
     *
     * @return a double.
     */

    public double getRemainingUnits(Assignment assignment, Date start, Date end) {
        return assignment.getRemainingUnits(start, end);
    }

    /**
     * Returns the number of units of a specific assignment at a specific period of
     * time.
     *
     * @param assignment
     *            - An Assignment.
     * @param start
     *            - A Date.
     * @param end
     *            - A Date.
     *
     * @return a double.
     */

    public double getUnits(Assignment assignment, Date start, Date end) {
        return assignment.getUnits(start, end);
    }

    /**
     * Returns the units of the assignment in the interval last given to
     * Assignment.computeIntervalUnits, or -1 if it has none there.
     */
    public double getIntervalUnits(Assignment assignment) {
        return getIntervalUnits(assignment, assignment.getIntervalStandardWork());
    }

    public double getIntervalActualUnits(Assignment assignment) {
        return getIntervalUnits(assignment, assignment.getIntervalActualWork());
    }

    public double getIntervalRemainingUnits(Assignment assignment) {
        return getIntervalUnits(assignment, assignment.getIntervalRemainingWork());
    }

    /**
     * The interval work is the time worked times the units, so it is prorated against the task
     * duration as Assignment.getUnits(Date, Date) does.
     */
    private double getIntervalUnits(Assignment assignment, long intervalWork) {
        if (intervalWork == 0) {
            return -1;
        }
        return (double) intervalWork / assignment.getTask().getDuration();
    }

    /**
     * Returns the number of remaining units of all the assignments of this
     * Resource at a specific period of time.
     *
     * @param start
     *            - A Date.
     * @param end
     *            - A Date.
     *
     * @return a double.
     */

    public double getRemainingUnits(Date start, Date end, boolean filtered) {
        double total = 0;
        boolean valido = false;

        for (Assignment assignment : getAssignments(filtered)) {
            double resUnits = assignment.getRemainingUnits(start, end);
            if (resUnits != -1) {
                valido = true;
                total = total + resUnits;
            }
        }
        return valido ? total : -1;
    }

    /**
     * Returns the Resource's measurement unit.
     *
     * @return a String representing the measurement unit of the Resource.
     */

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    /**
     * Sets the measurement unit of the Resource.
     *
     * @param measurementUnit
     *            - A String.
     */

    public void setMeasurementUnit(String measurementUnit) {
        // Setting a field on an empty resource first fills in its defaults and asks the owner for
        // a resource id.
        if (empty)
            initEmptyResource();
        this.measurementUnit = measurementUnit;
        fireDataChanged();
    }

	/**
     * Returns a comma separated list of the projects this Resource works on
     * in the given period.
	 */
	public String getProjects(Date d1, Date d2) {

        List projects = new LinkedList();
        Task t;
        double duration;
        Date date;

        // build the project's list
        for (Assignment assignment : getAssignments()) {
            t = assignment.getTask();
            // Working time in the period is weighted by the assignment's units; zero means no work
            // falls in the period.
            duration = t.getWorkingDuration(d1, d2) * assignment.getUnits();
            // Milestones have no duration, so they count when the start date falls within [d1,
            // d2), start included and end excluded.
            if (t.isMilestone()) {
                date = t.getStartDate();
                if ((!date.before(d1)) && (date.before(d2))) {
                    t = assignment.getTask().getProjectTask();
                    // Project tasks are gathered without duplicates, in the order first found.
                    if (!projects.contains(t))
                        projects.add(t);
                }
            } else if (duration != 0) {
                t = assignment.getTask().getProjectTask();
                if (!projects.contains(t)) {
                    projects.add(t);
                }
            }
        }
        // build the string to display
        StringBuffer strRet = new StringBuffer();
        for (Task task : (List<Task>) projects) {
            strRet.append(task.toString());
            strRet.append(",");
        }
        // Drops the trailing comma; with no projects the empty string is returned.
        if (strRet.length() != 0)
            strRet.deleteCharAt(strRet.length() - 1);
        return strRet.toString();
    }

    /**
     * Returns a deep copy of this MaterialResource.
     *
     * @return a Resource.
     */

    @Override
    public Object clone(IDGenerator idGenerator, boolean issueNewIds) {

        long newResourceId = issueNewIds ? idGenerator.getNewId() : this.uniqueId;
        MaterialResource newMaterialResource = new MaterialResource(newResourceId);

        newMaterialResource.assignments = new LinkedList<Assignment>();
        newMaterialResource.listeners = new EventListenerList();
        // The copy has no assignments, listeners or owner, but keeps the resource id and empty
        // flag.
        newMaterialResource.owner = null;

        newMaterialResource.code = code;
        newMaterialResource.empty = this.empty;
        newMaterialResource.name = name;
        newMaterialResource.notes = notes;
        newMaterialResource.resourceId = resourceId;
        newMaterialResource.standardRate = standardRate;
        newMaterialResource.measurementUnit = measurementUnit;
        return newMaterialResource;
    }

}
