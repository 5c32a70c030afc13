/*
 * Hides every task whose project task differs from the company's current task. Unlike the other
 * task filters, this one makes no leaf or summary distinction. filter writes its result on the
 * task with setFilter and returns it, where true means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-currentproject-filters")
public class TaskCurrentProjectFilter extends PredefinedFilter
{
    public TaskCurrentProjectFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.project.current"); //$NON-NLS-1$
        this.id = FilterContainer.FilterId.CURRENT_PROJECT;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task task = (Task) object;

            // The current task is looked up from the company on every call, so a change of the
            // current project takes effect on the next run.
            final Task project = task.getCompany().getCurrentTask();

            // The comparison calls equals on the task's own project task, so only tasks whose
            // project equals the current one are kept.
            if(!task.getProjectTask().equals(project))
            {
                task.setFilter(true);
                return true;
            }
            else
            {
                task.setFilter(false);
                return false;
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
