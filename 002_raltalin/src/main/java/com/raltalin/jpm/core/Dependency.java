package com.raltalin.jpm.core;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.DependencyEvent;
import com.raltalin.jpm.core.event.DependencyListener;

import java.io.Serializable;
import java.util.Date;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Represents a Dependency that exists between two Tasks. Each Dependency has a
 * type and a delay.
 */

public class Dependency extends MouseHoover implements Cloneable, Serializable, UniqueId {

    private static final long serialVersionUID = 1L;

    private long uniqueId;

    /**
     * Represents Finish To Start dependency type.
     */

    public static final int DEPENDENCY_FINISH_TO_START = 0;

    /**
     * Represents Start To Start dependency type.
     */

    public static final int DEPENDENCY_START_TO_START = 1;

    /**
     * Represents Start To Finish dependency type.
     */

    public static final int DEPENDENCY_START_TO_FINISH = 2;

    /**
     * Represents Finish To Finish dependency type.
     */

    public static final int DEPENDENCY_FINISH_TO_FINISH = 3;

    // tasks
    private Task successor, predecessor;
    // dependency type and delay
    int type;
    /**
     * Package-private fields, so planner code in this package can write them directly without
     * firing events.
     */
    long taskDelay;

    private EventListenerList listeners;
    // week, month, year,...
    private String unit;

    private Date criticalDate;

    /**
     * Public constructor.
     *
     * Constructs a Dependency with a default type of Finish To Start.
     *
     * @param uniqueId
     *            the unique id.
     */

    public Dependency(long uniqueId) {
        // Finish To Start is the default type, stored as 0.
        this(uniqueId, DEPENDENCY_FINISH_TO_START);
    }

    /**
     * Public constructor.
     *
     * Constructs a Dependency with a specified type.
     *
     * @param uniqueId
     *            the unique id.
     * @param type
     *            - An Integer representing the type, can be DEPENDENCY_FINISH_TO_START,
     *            DEPENDENCY_START_TO_START, DEPENDENCY_FINISH_TO_FINISH or
     *            DEPENDENCY_START_TO_FINISH.
     */

    public Dependency(long uniqueId, Integer type) {
        this.setUniqueId(uniqueId);
        // The delay unit defaults to a day, using the localized unit name.
        unit = DurationManager.DAY;
        // Unboxing a null type throws NullPointerException here.
        this.type = type;
        listeners = new EventListenerList();
    }

    /**
     * Returns the Dependency type of this object.
     *
     * @return the Dependency type.
     */

    public int getType() {
        return type;
    }

    /**
     * Adjust the dependency for a split.
     */

    public void adjustDependencyForSplit() {
        // Both tasks must be non-null, or this throws NullPointerException.
        if (getSuccessor().isParentSplitted())
            setSuccessor(getSuccessor().getParent());
        if (getPredecessor().isParentSplitted())
            setPredecessor(getPredecessor().getParent());
    }

    /**
     * Sets Dependency type of this object.
     *
     * @param type
     *            The type of Dependency. Can be DEPENDENCY_FINISH_TO_START,
     *            DEPENDENCY_START_TO_START, DEPENDENCY_FINISH_TO_FINISH or
     *            DEPENDENCY_START_TO_FINISH.
     */

    public void setType(int type) {
        // Only the four constants 0 to 3 are accepted; any other value throws before listeners are
        // told.
        if ((type == DEPENDENCY_START_TO_FINISH) || (type == DEPENDENCY_START_TO_START)
                || (type == DEPENDENCY_FINISH_TO_START) || (type == DEPENDENCY_FINISH_TO_FINISH)) {
            // The field is only changed through TaskPlanner, and only once a successor exists;
            // without one the type stays the same but listeners are still notified.
            if (successor != null)
                TaskPlanner.setDependencyType(this, type);
        } else
            throw new RuntimeException("Invalid dependency type: " + type);

        fireTypeChanged();

    }

    /**
     * Returns the delay of this Dependency.
     *
     * @return A long that represents the delay of the Dependency in
     *         milliseconds.
     */

    /**
     * The latest date the predecessor may reach on this dependency without delaying the
     * successor, set by Company.computeCriticalPath.
     */
    public Date getCriticalDate() {
        return criticalDate;
    }

    public void setCriticalDate(Date criticalDate) {
        this.criticalDate = criticalDate;
    }

    public long getTaskDelay() {
        return taskDelay;
    }

    /**
     * Sets a new delay of this Dependency.
     *
     * @param taskDelay
     *            - A long with the new delay of the Dependency.
     */

    public void setTaskDelay(long taskDelay) {
        // With no successor the call is ignored entirely: no delay is stored and no event is
        // fired.
        if (successor != null) {
            TaskPlanner.setDependencyTaskDelay(this, taskDelay);
            fireTaskDelayChanged();
        }
    }

    /**
     * Gets the successor Task that takes part of this Dependency.
     *
     * @return a Task.
     */

    public Task getSuccessor() {
        return successor;
    }

    /**
     * Sets the successor Task that takes part of this Dependency.
     *
     * @param successor
     *            - A Task, the successor of this Dependency.
     */

    public void setSuccessor(Task successor) {
        this.successor = successor;
    }

    /**
     * Gets the predecessor Task that takes part of this Dependency.
     *
     * @return a Task.
     */

    public Task getPredecessor() {
        return predecessor;
    }

    /**
     * Sets the predecessor Task that takes part of this Dependency.
     *
     * @param predecessor
     *            - A Task, the predecessor of this Dependency.
     */

    public void setPredecessor(Task predecessor) {
        this.predecessor = predecessor;
    }

    /**
     * Fires a notification to all DependencyListeners listening to this object if
     * the type has been modified.
     */

    public void fireTypeChanged() {

        DependencyEvent event = new DependencyEvent(this, type);
        DependencyListener aux;
        EventListener[] listenerList = listeners.getListeners(DependencyListener.class);
        for (EventListener l : listenerList) {
            aux = (DependencyListener) l;
            aux.typeChanged(event);
        }
    }

    /**
     * Fires a notification to all DependencyListeners listening to this object if
     * the delay has been modified.
     */

    public void fireTaskDelayChanged() {

        DependencyEvent event = new DependencyEvent(this, taskDelay);
        DependencyListener aux;
        EventListener[] listenerList = listeners.getListeners(DependencyListener.class);
        for (EventListener l : listenerList) {
            aux = (DependencyListener) l;
            aux.taskDelayChanged(event);
        }
    }

    /**
     * Adds a DependencyListener that will be notified when changes are made to
     * this Dependency.
     *
     * @param listener
     *            The DependencyListener.
     */

    public void addDependencyListener(DependencyListener listener) {

        listeners.add(DependencyListener.class, listener);

    }

    /**
     * Removes a DependencyListener from the Dependency.
     *
     * @param listener
     *            The DependencyListener.
     */

    public void removeDependencyListener(DependencyListener listener) {

        listeners.remove(DependencyListener.class, listener);

    }

    /**
     * Returns a deep copy of this Dependency.
     *
     * @return a Dependency.
     */

    public Object clone(IDGenerator idGenerator, boolean issueNewIds) {
        Dependency newDependency;

        try {
            // Shallow copy: the successor, predecessor, unit and mouse-hover status are shared
            // with the original.
            newDependency = (Dependency) super.clone();// shallow copy

            newDependency.listeners = new EventListenerList();
            newDependency.setUniqueId(issueNewIds ? idGenerator.getNewId() : this.uniqueId);
        } catch (CloneNotSupportedException e) {
            LOGGER.logException("Error cloning dependency:", e);
            // Not expected, since the class implements Cloneable; rethrown as an Error because
            // callers do not handle it.
            throw new InternalError(e.toString());
        }
        return newDependency;
    }

    /**
     * Returns the Unit of this Dependency.
     *
     * @return a String with the unit.
     */

    public String getUnit() {
        return unit;
    }

    /**
     * Sets the Unit of the delay of this Dependency.
     *
     * @param unit
     *            - A String with the unit.
     */

    public void setUnit(String unit) {
        // The unit is not checked against DurationManager units and fires no event.
        this.unit = unit;
    }

    /**
     * Sets the unique ID.
     *
     * @param uniqueId
     *            - A long containing the uniqueId.
     */

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns the unique ID.
     *
     * @return long - the unique id.
     */
    @Override
    public long getUniqueId() {
        return uniqueId;
    }
}
