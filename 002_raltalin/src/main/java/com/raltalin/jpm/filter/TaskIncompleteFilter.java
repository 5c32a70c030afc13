/*
 * Hides leaf or split tasks that are fully complete, which makes it the reverse of the
 * completed-task test. filter records the result on the task with setFilter and returns it, where
 * true means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-incomplete-filter")
public class TaskIncompleteFilter extends PredefinedFilter
{
    public TaskIncompleteFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.incomplete"); //$NON-NLS-1$
        this.id = FilterContainer.FilterId.INCOMPLETE;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task task = (Task) object;

            // Summary tasks that are not split skip the completion check. A false isLeaf(true)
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
                // Only a completion of exactly 100 is hidden. For example, a task at 99 stays
                // visible.
                boolean filter = task.getCompletion() == 100;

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
