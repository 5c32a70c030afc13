/*
 * Marks tasks as hidden or shown by resource assignment. filter returns true for a task that is
 * filtered out, and it also stores that flag on the task through setFilter. With resources chosen,
 * a task stays only when getAssignmentIndex finds at least one of them. With none chosen, only
 * tasks without assignments stay. clone gives the copy its own resource list.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "task-assignment-filter")
public class TaskAssignmentFilter extends PredefinedFilter {

    private List<Resource> resources;

    /**
     * Reads I18nTexts.I18N_RP, so I18nTexts.initI18N must have run first; until then that field is
     * null and construction throws a NullPointerException.
     */
    public TaskAssignmentFilter() {
        super();

        resources = new LinkedList<Resource>();
        name = I18nTexts.I18N_RP.getString("filter.task.forResource") + "...";
        id = FilterContainer.FilterId.ASSIGNMENT;
    }

    /**
     * Marked transient for XML binding, so the resource list is not written or read through this
     * property.
     */
    @XmlTransient
    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resource) {
        this.resources = resource;
    }

    /**
     * @see com.raltalin.jpm.filter.Filter#filter(Object)
     */
    @Override
    public boolean filter(Object object) {
        // Objects that are not tasks return false and leave every task flag untouched.
        if (object instanceof Task) {
            Task task = (Task) object;
            boolean filter, assigned;

            if (!resources.isEmpty()) {
                if (task.isLeaf()) {
                    filter = true;

                    for (Resource resource : resources) {
                        assigned = (task.getAssignmentIndex(resource) != -1);

                        if (assigned) {
                            filter = false;
                            break;
                        }
                    }
                } else {
                    // A non-leaf task for which isLeaf(true) is false is kept at once, without its
                    // assignments being checked.
                    if (!task.isLeaf(true)) {
                        task.setFilter(false);
                        return false;
                    }

                    filter = true;

                    for (Resource resource : resources) {
                        assigned = (task.getAssignmentIndex(resource) != -1);

                        if (assigned) {
                            filter = false;
                            break;
                        }
                    }
                }

                task.setFilter(filter);
                return filter;
            } else {
                // An empty selection inverts the test: a task with two assignments is hidden
                // (true), and a task with zero is kept (false).
                filter = !(task.getAssignmentNumber() == 0);
                task.setFilter(filter);
                return filter;
            }
        }

        return false;
    }

    /**
     * @see com.raltalin.jpm.filter.Filter#getDetails()
     */
    @Override
    public String getDetails() {
        // Names are joined with commas, the last comma is dropped, and a space is appended:
        // resources A and B give "A,B ", and no resources give " ".
        StringBuffer sb = new StringBuffer();

        for (Resource r : resources) {
            sb.append(r.getName() + ",");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append(" ");
        return sb.toString();
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TaskAssignmentFilter clone = (TaskAssignmentFilter) super.clone();
        // The copy holds the same Resource objects in a new LinkedList, so adding or removing
        // entries on one filter does not change the other.
        List<Resource> resources = new LinkedList<Resource>();

        for (Resource resource : this.resources) {
            resources.add(resource);
        }

        clone.resources = resources;
        return clone;
    }

    /**
     * @see com.raltalin.jpm.filter.Filter#getType()
     */
    @Override 
    public Filter.FilterType getType() {
        return Filter.FilterType.TASK;
    }

}
