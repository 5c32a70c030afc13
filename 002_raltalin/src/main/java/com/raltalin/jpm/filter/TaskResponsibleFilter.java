/*
 * Keeps tasks whose responsible user equals a chosen user. With no user chosen, filter returns
 * false and leaves the task's flag untouched. getDetails shows the user's complete name. clone
 * shares the same User object rather than copying it.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-responsible-filter")
public class TaskResponsibleFilter extends PredefinedFilter
{
    private User user;

    public TaskResponsibleFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.forResponsible") + "..."; //$NON-NLS-1$ //$NON-NLS-2$
        this.id = FilterContainer.FilterId.RESPONSIBLE;
    }

    public User getUser()
    {
        return this.user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            // A null user turns the filter off for every task.
            if(this.user != null)
            {
                final Task task = (Task) object;
                if(task.isLeaf())
                {
                    // equals is called on the chosen user, so a task with no responsible user
                    // compares unequal and is hidden.
                    boolean filter = !this.user.equals(task.getResponsibleUsed());
                    task.setFilter(filter);

                    return filter;
                }
                else
                {
                    // For a task that is not a leaf, a false isLeaf(true) keeps it. Otherwise the
                    // task is compared with the user in the same way as a leaf.
                    if(!task.isLeaf(true))
                    {
                        task.setFilter(false);
                        return false;
                    }
                    boolean filter = !this.user.equals(task.getResponsibleUsed());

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
        if(this.user == null)
        {
            return ""; //$NON-NLS-1$
        }
        return this.user.getCompleteName();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        TaskResponsibleFilter clone = (TaskResponsibleFilter)super.clone();
        // The clone refers to the same User instance as this filter.
        clone.user = this.user;

        return clone;
    }

    @Override
    public Filter.FilterType getType()
    {
        return Filter.FilterType.TASK;
    }
}
