/*
 * Hides leaf or split tasks that are not fully complete. filter records its answer on the task
 * with setFilter and returns it, where true means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-complete-filter")
public class TaskCompleteFilter extends PredefinedFilter
{

    public TaskCompleteFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.completed"); //$NON-NLS-1$
        this.id = FilterContainer.FilterId.COMPLETE;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task task = (Task) object;

            // Summary tasks that are not split skip the completion test. A false isLeaf(true)
            // keeps them; otherwise they are hidden.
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
                // Only an exact completion of 100 is kept. For example, 99 is hidden.
                boolean filter = task.getCompletion() != 100;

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
