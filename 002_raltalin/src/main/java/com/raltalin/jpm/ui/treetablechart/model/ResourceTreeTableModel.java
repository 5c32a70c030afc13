/*
 * Supplies the rows and cells of a resource sheet tree table: the root Company has its resources
 * as children, followed by 50 padding rows read from emptyTasks, and each resource has its
 * assignments as children. getChild, getChildCount, getIndexOfChild and isLeaf describe that
 * shape, and getValueAt maps each resource or assignment to twelve read-only columns set up by the
 * constructor in the same order. A company listener, ResourceHandler and TaskHandler turn model
 * events into tree events on modelSupport so the view stays in step. removeRootListeners takes the
 * resource and task handlers off again.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.tree.TreePath;

/**
 * Reuses titles, columnsType, modelSupport and emptyTasks from ChartTreeTableModel; under the
 * company, human resources come before material resources, which the event handlers rely on when
 * turning a material resource index into a row index.
 */
public class ResourceTreeTableModel extends ChartTreeTableModel {

    /**
     * Titles are read from the resource bundle once, when the class loads; the column index of
     * each comes from the order of the titles.add calls in the constructor.
     */
    public final static String NAME = I18nTexts.I18N_RP.getString("column.resourceSheetName");
    public static final String TOTAL_WORK = I18nTexts.I18N_RP.getString("column.resourceSheetTotalWork");
    public static final String TOTAL_COST = I18nTexts.I18N_RP.getString("column.totalCost");
    public static final String ACTUAL_WORK = I18nTexts.I18N_RP.getString("column.resourceSheetActualWork");
    public static final String REMAINING_WORK = I18nTexts.I18N_RP.getString("column.resourceSheetRemainingWork");
    public static final String STANDARD_WORK = I18nTexts.I18N_RP.getString("column.standardWork");
    public static final String OVERTIME_WORK = I18nTexts.I18N_RP.getString("column.overtimeWork");
    public static final String ACTUAL_COST = I18nTexts.I18N_RP.getString("column.actualCost");
    public static final String REMAINING_COST = I18nTexts.I18N_RP.getString("column.remainingCost");
    public static final String STANDARD_COST = I18nTexts.I18N_RP.getString("column.standardCost");
    public static final String OVERTIME_COST = I18nTexts.I18N_RP.getString("column.overtimeCost");
    public static final String PROJECT = I18nTexts.I18N_RP.getString("column.project");
    /** The task handler. */
    protected TaskHandler taskHandler;

    /** The resource handler. */
    protected ResourceHandler resourceHandler;

    /** The data. */
    private Company data;

    /**
     * Builds an instance of {@link ResourceTreeTableModel}.
     */
    /** The resource custom fields (Resource.getFieldAt) are numbered from this column on, after the 12 columns. */
    public static final int DATA_INDEX = 12;

    public ResourceTreeTableModel() {
        // Passes no tree table and a new empty Company in the default time zone, so the root
        // starts with only the padding rows.
        this(null, new Company(TimeZone.getDefault()));
    }

    /**
     * Builds an instance of {@link ResourceTreeTableModel}.
     * 
     * @param a_treeTable the associated treetable
     * @param a_data the company at the root
     */
    public ResourceTreeTableModel(final JTreeTable a_treeTable, final Company a_data) {
        super(a_treeTable, a_data);
        // Keeps the root typed as Company for the listeners and value lookups below.
        data = a_data;

        // The twelve titles must stay in the same order as columnsType and the case numbers in
        // getValueAt: index 0 is the name and index 11 the project, which puts custom fields at
        // DATA_INDEX 12.
        titles.add(NAME);
        titles.add(TOTAL_WORK);// work
        titles.add(TOTAL_COST);// cost
        titles.add(ACTUAL_WORK);// actual work
        titles.add(REMAINING_WORK);// remaining work
        titles.add(STANDARD_WORK);// standard work
        titles.add(OVERTIME_WORK);// overtime work
        titles.add(ACTUAL_COST);// actual cost
        titles.add(REMAINING_COST);// remaining cost
        titles.add(STANDARD_COST);// standard cost
        titles.add(OVERTIME_COST);// overtime cost
        titles.add(PROJECT);

        // Name and project columns are typed Object because they return model objects (a resource
        // or assignment, a project task); the ten others hold numbers.
        columnsType.add(Object.class);// name
        columnsType.add(Number.class);// work
        columnsType.add(Number.class);// cost
        columnsType.add(Number.class);// actual work
        columnsType.add(Number.class);// remaining work
        columnsType.add(Number.class);// standard work
        columnsType.add(Number.class);// overtime work
        columnsType.add(Number.class);// actual cost
        columnsType.add(Number.class);// remaining cost
        columnsType.add(Number.class);// standard cost
        columnsType.add(Number.class);// overtime cost
        columnsType.add(Object.class);// where the ressource is working on

        // Both handlers must exist before addResourcesListeners runs, because it registers these
        // instances; removal later is done with the same instances.
        taskHandler = new TaskHandler();
        resourceHandler = new ResourceHandler();

        addResourcesListeners();

        // No reference to this anonymous listener is kept, so removeRootListeners does not detach
        // it.
        data.addCompanyListener(new CompanyAdapter() {

            public void resourceAdded(final CompanyEvent a_event) {
                Resource resource = a_event.getResource();
                // A new resource gets the resource handler so its later data and assignment
                // changes refresh its row.
                resource.addResourceListener(resourceHandler);
                List path = new LinkedList();
                path.add(data);

                // The event index is shifted by the human resource count for material resources,
                // since human resources come first under the root; for example with 3 human
                // resources, a material resource at event index 1 becomes row 4.
                int index = a_event.getResourceIndex();
                if (resource instanceof MaterialResource)
                    index += data.getHumanResourcesNumber();
                // A path holding only the company makes the new row a direct child of the root.
                modelSupport.fireChildAdded(new TreePath(path.toArray()), index,
                        resource);
            }

            public void resourceRemoved(final CompanyEvent a_event) {
                Resource resource = a_event.getResource();
                // Detaches the resource handler before the row is dropped, so the removed resource
                // no longer drives updates.
                resource.removeResourceListener(resourceHandler);
                List path = new LinkedList();
                path.add(data);

                // Same material shift as in resourceAdded, so the removed row index matches the
                // one that was added.
                int index = a_event.getResourceIndex();
                if (resource instanceof MaterialResource)
                    index += data.getHumanResourcesNumber();
                modelSupport.fireChildRemoved(new TreePath(path.toArray()), index,
                        resource);
            }

            // A move is reported as a removal followed by an insertion; the assignment rows are
            // removed first and re-added last so the children follow their parent row.
            public void resourceMoved(final CompanyEvent a_event) {
                Resource resource = a_event.getResource();

                // Each assignment is reported removed from the path company, resource at the index
                // the resource gives for it.
                for (Iterator it = resource.getAssignments().iterator(); it.hasNext();) {
                    Assignment assignment = (Assignment) it.next();

                    List path = new LinkedList();
                    path.add(data);
                    path.add(resource);
                    modelSupport.fireChildRemoved(new TreePath(path.toArray()),
                            resource.getAssignmentIndex(assignment), assignment);
                }

                // The resource row leaves its old position, taken from getResourceIndex with the
                // same material shift.
                List path = new LinkedList();
                path.add(data);

                int index = a_event.getResourceIndex();
                if (resource instanceof MaterialResource)
                    index += data.getHumanResourcesNumber();
                modelSupport.fireChildRemoved(new TreePath(path.toArray()), index,
                        resource);

                // Reuses the list for the insertion; getResourceNewIndex gives the destination,
                // shifted the same way.
                path.clear();
                path.add(data);

                index = a_event.getResourceNewIndex();
                if (resource instanceof MaterialResource)
                    index += data.getHumanResourcesNumber();
                modelSupport.fireChildAdded(new TreePath(path.toArray()), index,
                        resource);

                // Assignments are reported added again under the resource at its new position.
                for (Iterator it = resource.getAssignments().iterator(); it.hasNext();) {
                    Assignment assignment = (Assignment) it.next();

                    List path2 = new LinkedList();
                    path2.add(data);
                    path2.add(resource);
                    modelSupport.fireChildAdded(new TreePath(path2.toArray()),
                            resource.getAssignmentIndex(assignment), assignment);
                }
            }
        });
    }

    /**
     * Listen to the task and resources.
     */
    private void addResourcesListeners() {
        // Walks every resource present when called, registering resourceHandler on it and
        // taskHandler on the task of each of its assignments.
        for (int i = 0; i < data.getResourcesNumber(); i++) {
            Resource resource = data.getResourceAt(i);
            resource.addResourceListener(resourceHandler);
            for (int j = 0; j < resource.getAssignmentNumber(); j++)
                resource.getAssignmentAt(j).getTask().addTaskListener(taskHandler);
        }
    }

    /**
     * Do no more listen to the task and resources.
     */
    private void removeResourcesListeners() {
        // Mirror of addResourcesListeners, walking the resources and assignments the company holds
        // at the time of the call.
        for (int i = 0; i < data.getResourcesNumber(); i++) {
            Resource resource = data.getResourceAt(i);
            resource.removeResourceListener(resourceHandler);
            for (int j = 0; j < resource.getAssignmentNumber(); j++)
                resource.getAssignmentAt(j).getTask().removeTaskListener(taskHandler);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#isCellEditable(
     *      java.lang.Object, int)
     */
    public boolean isCellEditable(final Object a_node, final int a_column) {
        // Every cell is read-only, matching the empty setValueAt below.
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#getValueAt(
     *      java.lang.Object, int)
     */
    public Object getValueAt(final Object a_node, final int a_column) {
        // The root and Task nodes show no cell values; only resources and assignments have column
        // data.
        if (a_node instanceof Company) {
            return null;
        } else if (a_node instanceof Task) {
            return null;
        } else if (a_node instanceof Resource) {
            Resource resource = (Resource) a_node;
            // For resources, human work columns are Long values and material ones are unit counts
            // as Double; the standard and overtime columns 5, 6, 9 and 10 return null for material
            // resources.
            switch (a_column) {
            case 0:
                // name
                return resource;
            case 1:
                // work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource).getWork(false));
                } else {
                    // For a material resource the work column shows its total units instead of
                    // time.
                    return new Double(((MaterialResource) resource).getTotalUnits());
                }
            case 2:
                // cost
                return resource.getCost(false);
            case 3:
                // actual work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource).getActualWork(false));
                } else {
                    return new Double(((MaterialResource) resource).getActualUnits());
                }
            case 4:
                // remaining work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource).getRemainingWork(false));
                } else {
                    return new Double(((MaterialResource) resource).getRemainingUnits());
                }
            case 5:
                // standard work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource).getStandardWork(false));
                } else {
                    return null;
                }
            case 6:
                // overtime work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource).getOvertimeWork(false));
                } else {
                    return null;
                }
            case 7:
                // actual cost
                if (resource instanceof HumanResource) {
                    // Column 7 returns the actual cost as each resource type gives it, without the
                    // Double wrapping used in columns 8 to 10.
                    return ((HumanResource) resource).getActualCost();
                } else {
                    return ((MaterialResource) resource).getActualCost();
                }
            case 8:
                // remaining cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource).getRemainingCost());
                } else {
                    return new Double(((MaterialResource) resource).getRemainingCost());
                }
            case 9:
                // standard cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource).getStandardCost(false));
                } else {
                    return null;
                }
            case 10:
                // overtime cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource).getOvertimeCost(false));
                } else {
                    return null;
                }
            case 11:
                // A resource row leaves the project column empty; only assignment rows name a
                // project.
                return null;
            }
        } else if (a_node instanceof Assignment) {
            Assignment assignment = (Assignment) a_node;
            // Assignment rows read most values from the owning resource, passing the assignment to
            // get its share; material unit columns read from the assignment itself.
            Resource resource = assignment.getResource();
            switch (a_column) {
            case 0:
                // name
                return assignment;
            case 1:
                // work
                if (resource instanceof HumanResource) {
                    // The result of getWork(assignment) is returned as is, while the other human
                    // work columns wrap theirs in a Long.
                    return ((HumanResource) resource).getWork(assignment);
                } else {
                    return assignment.getUnits();
                }
            case 2:
                // cost
                return resource.getCost(assignment);
            case 3:
                // actual work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource)
                            .getActualWork(assignment));
                } else {
                    return assignment.getActualUnits();
                }
            case 4:
                // remaining work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource)
                            .getRemainingWork(assignment));
                } else {
                    return assignment.getRemainingUnits();
                }
            case 5:
                // standard work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource)
                            .getStandardWork(assignment));
                } else {
                    return null;
                }
            case 6:
                // overtime work
                if (resource instanceof HumanResource) {
                    return new Long(((HumanResource) resource)
                            .getOvertimeWork(assignment));
                } else {
                    return null;
                }
            case 7:
                // actual cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource)
                            .getActualCost(assignment));
                } else {
                    // For a material resource the assignment costs come through the general
                    // Resource methods.
                    return resource.getActualCost(assignment);
                }
            case 8:
                // remaining cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource)
                            .getRemainingCost(assignment));
                } else {
                    return resource.getRemainingCost(assignment);
                }
            case 9:
                // standard cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource)
                            .getStandardCost(assignment));
                } else {
                    return null;
                }
            case 10:
                // overtime cost
                if (resource instanceof HumanResource) {
                    return new Double(((HumanResource) resource)
                            .getOvertimeCost(assignment));
                } else {
                    return null;
                }
            case 11:
                // The project column shows the project task of the assigned task.
                return assignment.getTask().getProjectTask();
            }
        }
        // Reached for any other node type and for any column outside 0 to 11, including custom
        // field columns from DATA_INDEX on, which show an empty string.
        return "";
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#setValueAt(
     *      java.lang.Object, java.lang.Object, int)
     */
    public void setValueAt(Object a_value, Object a_node, int a_column) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#getChild(
     *      java.lang.Object, int)
     */
    public Object getChild(Object a_parent, int a_index) {
        if (a_parent instanceof Company) {
            if (a_index >= ((Company) a_parent).getResourcesNumber()) {
                // Indexes past the resources map to padding rows; for example with 5 resources,
                // index 7 returns emptyTasks element 2.
                return emptyTasks.get(a_index - ((Company) a_parent).getResourcesNumber());
            }
            return ((Company) a_parent).getResourceAt(a_index);
        } else if (a_parent instanceof Resource) {
            // A resource's children are its assignments in the resource's own order.
            return ((Resource) a_parent).getAssignmentAt(a_index);
        }
        // Assignments, padding rows and other nodes have no children.
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#getChildCount(
     *      java.lang.Object)
     */
    public int getChildCount(Object a_parent) {
        if (a_parent instanceof Company) {
            // Always 50 more than the resource count, matching the padding rows that getChild
            // reads; with no resources the root still reports 50 children.
            return ((Company) a_parent).getResourcesNumber() + 50;
        } else if (a_parent instanceof Resource) {
            // Agrees with isLeaf: a resource with zero assignments has no children.
            return ((Resource) a_parent).getAssignmentNumber();
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#getIndexOfChild(
     *      java.lang.Object, java.lang.Object)
     */
    public int getIndexOfChild(Object a_parent, Object a_child) {
        if (a_parent instanceof Company) {
            // Padding rows are checked first, since the cast below expects a Resource; a padding
            // element at position i maps back to row resourcesNumber + i, the inverse of getChild.
            int index = emptyTasks.indexOf(a_child);
            if (index != -1) {
                return ((Company) a_parent).getResourcesNumber() + index;
            } else {
                // Otherwise the child is taken to be a resource, and its company index is the row.
                return ((Company) a_parent).getResourceIndex((Resource) a_child);
            }
        } else if (a_parent instanceof Resource) {
            return ((Resource) a_parent).getAssignmentIndex((Assignment) a_child);
        }
        // Any other parent reports 0.
        return 0;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel#isLeaf(
     *      java.lang.Object)
     */
    public boolean isLeaf(Object a_node) {
        // Padding rows are leaves whatever their type, so this test comes before the type tests.
        if (emptyTasks.indexOf(a_node) != -1) {
            return true;
        } else if (a_node instanceof Company) {
            // The company is never a leaf, which agrees with getChildCount always counting the
            // padding rows.
            return false;
        } else if (a_node instanceof Resource) {
            // A resource shows an expand handle only while it has at least one assignment.
            return (((Resource) a_node).getAssignmentNumber() == 0);
        } else {
            // Assignments and any other node are leaves.
            return true;
        }
    }

    /**
     * Remove the listeners on the root.
     */
    public void removeRootListeners() {
        // Takes off the resource and task handlers on the current resources and assignments; the
        // company listener from the constructor stays attached.
        removeResourcesListeners();
    }

    /**
     * An instance of {@link TaskListener} listening the {@link TaskEvent}.
     */
    class TaskHandler extends TaskAdapter {

        /** 
         * {@inheritDoc}
         * @see com.raltalin.jpm.core.event.TaskAdapter#nameChanged(
         *      com.raltalin.jpm.core.event.TaskEvent)
         */
        public void nameChanged(final TaskEvent a_event) {
            // Name, forced working and data changes of a task all take the same path, refreshing
            // every row that shows one of its assignments.
            fireChanged(a_event);
        }

        /** 
         * {@inheritDoc}
         * @see com.raltalin.jpm.core.event.TaskAdapter#forcedWorkingChanged(
         *      com.raltalin.jpm.core.event.TaskEvent)
         */
        public void forcedWorkingChanged(final TaskEvent a_event) {
            fireChanged(a_event);
        }

        /** 
         * {@inheritDoc}
         * @see com.raltalin.jpm.core.event.TaskAdapter#dataChanged(
         *      com.raltalin.jpm.core.event.TaskEvent)
         */
        public void dataChanged(final TaskEvent a_event) {
            fireChanged(a_event);
        }
        
        /**
         * Fires the changes.
         * 
         * @param a_event the {@link TaskEvent}
         */
        private void fireChanged(final TaskEvent a_event) {
            // The event source is taken to be the task; each of its assignments maps to a row
            // under its resource.
            Task task = (Task) a_event.getSource();

            List path = new LinkedList();
            for (Iterator it = task.getAssignments().iterator(); it.hasNext();) {
                Assignment assignment = (Assignment) it.next();
                Resource resource = assignment.getResource();

                // A resource that no longer lists the assignment gives -1, and no event is fired
                // for that assignment.
                int index = resource.getAssignmentIndex(assignment);
                boolean isAssigned = (index != -1);
                boolean isInCompany;
                // Membership is checked in the company list of the resource's own kind, so a
                // resource that is no longer in the company fires nothing.
                if (resource instanceof MaterialResource) {
                    isInCompany = data.getMaterialResources().contains(resource);
                } else {
                    isInCompany = data.getHumanResources().contains(resource);
                }

                if (isAssigned && isInCompany) {
                    // cindex is the resource row under the root, while index is the assignment row
                    // under the resource.
                    int cindex = data.getResourceIndex(resource);

                    // The one path list is cleared and refilled before each event because each
                    // TreePath is built from its contents at that moment.
                    path.clear();
                    path.add(data);
                    path.add(resource);
                    // The assignment row is refreshed first, then its parent resource row, so both
                    // rows repaint after the task change.
                    modelSupport.fireChildChanged(new TreePath(path.toArray()), index,
                            assignment);
                    path.clear();
                    path.add(data);
                    modelSupport.fireChildChanged(new TreePath(path.toArray()), cindex,
                            resource);
                }
            }
        }
    }

    /**
     * An instance of {@link ResourceListener} listening the {@link ResourceEvent}.
     */
    private class ResourceHandler extends ResourceAdapter {

        /** 
         * {@inheritDoc}
         * @see com.raltalin.jpm.core.event.ResourceAdapter#dataChanged(
         *      com.raltalin.jpm.core.event.ResourceEvent)
         */
        public void dataChanged(final ResourceEvent a_event) {
            // A change to the resource itself refreshes only its own row under the company, at the
            // index getResourceIndex gives.
            Resource changed = (Resource) a_event.getSource();
            List path = new LinkedList();
            path.add(data);
            int resourceIndex = data.getResourceIndex(changed);
            modelSupport.fireChildChanged(new TreePath(path.toArray()), resourceIndex,
                    changed);
        }

        /** 
         * {@inheritDoc}
         * @see com.raltalin.jpm.core.event.ResourceAdapter#assignmentAdded(
         *      com.raltalin.jpm.core.event.ResourceEvent)
         */
        public void assignmentAdded(final ResourceEvent a_event) {
            Resource resource = (Resource) a_event.getSource();
            Assignment assignment = a_event.getAssignment();
            // Registers the task handler on the newly assigned task so its later changes refresh
            // this row; assignmentRemoved undoes this.
            assignment.getTask().addTaskListener(taskHandler);
            List path = new LinkedList();
            path.add(data);
            path.add(resource);

            // The event's assignment index is the position of the new row under the resource.
            int index = a_event.getAssignmentIndex();
            modelSupport.fireChildAdded(new TreePath(path.toArray()), index, assignment);
        }

        /** 
         * {@inheritDoc}
         * @see com.raltalin.jpm.core.event.ResourceAdapter#assignmentRemoved(
         *      com.raltalin.jpm.core.event.ResourceEvent)
         */
        public void assignmentRemoved(final ResourceEvent a_event) {
            Resource resource = (Resource) a_event.getSource();
            Assignment assignment = a_event.getAssignment();
            // Unregisters the task handler before the removal event, mirroring assignmentAdded.
            assignment.getTask().removeTaskListener(taskHandler);
            List path = new LinkedList();
            path.add(data);
            path.add(resource);

            int index = a_event.getAssignmentIndex();
            // The removed row's index comes from the event, not from getAssignmentIndex.
            modelSupport.fireChildRemoved(new TreePath(path.toArray()), index, assignment);
        }
    }
}
