/*
 * Hides tasks that are not assigned to any resource in a chosen list. A true result from filter
 * means the task is filtered out; filter stores that result on the task with setFilter and also
 * returns it. getDetails joins the resource names into a label, and clone gives the copy its own
 * list.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="task-assignment-filter")
public class TaskAssignmentFilter extends PredefinedFilter
{
    /**
     * Starts empty, and an empty list turns the filter off.
     */
    private List<Resource> resources = new LinkedList<Resource>();

    public TaskAssignmentFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.forResource") + "..."; //$NON-NLS-1$ //$NON-NLS-2$
        this.id = FilterContainer.FilterId.ASSIGNMENT;
    }

    /**
     * @return the resources
     */
    @XmlTransient
    public List<Resource> getResources()
    {
        return this.resources;
    }

    /**
     * @param resource the resources to set
     */
    public void setResources(List<Resource> resource)
    {
        // Stores the caller's list itself rather than a copy, so later changes to that list affect
        // the next filter run.
        this.resources = resource;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            // With no resources chosen, filter returns false and leaves the task's flag untouched.
            if(!this.resources.isEmpty())
            {
                final Task task = (Task) object;
                if(task.isLeaf())
                {
                    boolean filter = true;
                    for(Resource resource : this.resources)
                    {
                        // A result of -1 means the task has no assignment for this resource. One
                        // match is enough to keep the task, so the loop stops at the first one.
                        boolean assigned = task.getAssignmentIndex(resource) != -1;
                        if(assigned)
                        {
                            filter = false;
                            break;
                        }
                    }

                    task.setFilter(filter);

                    return filter;
                }
                else
                {
                    // For a task that is not a leaf, a false isLeaf(true) marks the task as kept
                    // without checking assignments. Otherwise the task goes through the same
                    // resource check as a leaf.
                    if(!task.isLeaf(true))
                    {
                        task.setFilter(false);
                        return false;
                    }
                    boolean filter = true;
                    for(Resource resource : this.resources)
                    {
                        boolean assigned = task.getAssignmentIndex(resource) != -1;
                        if(assigned)
                        {
                            filter = false;
                            break;
                        }
                    }

                    task.setFilter(filter);

                    return filter;
                }
            }
        }
        return false;
    }

    @Override
    public String getDetails()
    {
        final StringBuffer sb = new StringBuffer();
        // Example: resources named A and B give "A,B" once the trailing comma is removed, followed
        // by a space. An empty list yields only the space.
        for(Resource r : this.resources)
        {
            sb.append(r.getName() + ","); //$NON-NLS-1$
        }
        if(sb.length() > 0)
        {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(" "); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        TaskAssignmentFilter clone = (TaskAssignmentFilter)super.clone();

        // The copy holds the same Resource objects in a new list, so editing the clone's list
        // leaves this filter's list unchanged.
        List<Resource> resources = new LinkedList<Resource>();
        for(Resource resource : this.resources)
        {
            resources.add(resource);
        }
        clone.resources = resources;
        return clone;
    }

    @Override
    public Filter.FilterType getType()
    {
        return Filter.FilterType.TASK;
    }
}
