/*
 * Keeps only leaf or split tasks that are milestones. filter stores its answer on the task with
 * setFilter and returns it, where true means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-milestone-filter")
public class TaskMilestoneFilter extends PredefinedFilter
{
    public TaskMilestoneFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.milestones"); //$NON-NLS-1$
        this.id = FilterContainer.FilterId.MILESTONE;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task task = (Task) object;

            // Summary tasks that are not split skip the milestone test. A false isLeaf(true) keeps
            // them; otherwise they are hidden.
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
                // Any task that is not a milestone is hidden.
                boolean filter = !task.isMilestone();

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
