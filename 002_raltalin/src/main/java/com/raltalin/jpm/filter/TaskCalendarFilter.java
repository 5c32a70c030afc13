/*
 * Hides leaf or split tasks that have no calendar of their own. filter stores its result on the
 * task with setFilter and returns it, where true means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-calendar-filter")
public class TaskCalendarFilter extends PredefinedFilter
{

    public TaskCalendarFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.withCalendar"); //$NON-NLS-1$
        this.id = FilterContainer.FilterId.CALENDAR;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task task = (Task) object;

            // Summary tasks that are not split skip the calendar test. If isLeaf(true) is false
            // they are kept; otherwise they are hidden.
            if(!task.isLeaf() && !task.isSplitted())
            {
                if(!task.isLeaf(true))
                {
                    task.setFilter(false);
                    return false;
                }
                task.setFilter(true);
                return true;
            }
            else
            {
                // The task is hidden only when no calendar is set on it.
                boolean filter = task.getCalendar() == null;

                task.setFilter(filter);

                return filter;
            }
        }
        return false;
    }

    @Override
    public Filter.FilterType getType()
    {
        return Filter.FilterType.TASK;
    }

}
