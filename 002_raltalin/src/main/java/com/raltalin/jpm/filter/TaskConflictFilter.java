/*
 * Keeps only leaf tasks that report a conflict. Non-leaf tasks are decided by isLeaf(true) alone.
 * filter stores the result on the task with setFilter and returns it, where true means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-conflict-filter")
public class TaskConflictFilter extends PredefinedFilter
{
    public TaskConflictFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.conflicting"); //$NON-NLS-1$
        this.id = FilterContainer.FilterId.CONFLICT;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task task = (Task) object;
            // Unlike several sibling filters, this check ignores isSplitted: any non-leaf task
            // takes the summary path.
            if(task.isLeaf())
            {
                boolean filter = !task.isConflict();

                task.setFilter(filter);

                return filter;
            }
            else
            {
                // A false isLeaf(true) keeps the summary task; otherwise it is hidden.
                if(!task.isLeaf(true))
                {
                    task.setFilter(false);
                    return false;
                }
                task.setFilter(true);
                return true;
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
