/*
 * Keeps leaf or split tasks whose deadline falls within a start-to-finish window. filter needs
 * both bounds to be set: if either is missing, it returns false and leaves the task's flag
 * untouched. getDetails formats the window with the user interface date format. clone copies both
 * Date objects, so later changes to one filter's dates do not reach the other.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-deadline-filter")
public class TaskDeadlineFilter extends PredefinedFilter
{
    /**
     * Lower bound of the window. The getter returns this object itself rather than a copy.
     */
    private Date startDate;
    /**
     * Upper bound of the window, with the same sharing as startDate.
     */
    private Date finishDate;

    public TaskDeadlineFilter()
    {
        this.name = I18nTexts.I18N_RP.getString("filter.task.withDeadlines") + "..."; //$NON-NLS-1$ //$NON-NLS-2$
        this.id = FilterContainer.FilterId.DEADLINES;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    public Date getFinishDate()
    {
        return this.finishDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public void setFinishDate(Date finishDate)
    {
        this.finishDate = finishDate;
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            if(this.startDate != null && this.finishDate != null)
            {
                final Task task = (Task) object;

                // Summary tasks that are not split are not checked against the window. A false
                // isLeaf(true) keeps them; otherwise they are hidden.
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
                    boolean filter = false;

                    Date deadline = task.getDeadlineDate();
                    // Tasks without a deadline are always hidden.
                    if(deadline == null)
                    {
                        filter = true;
                    }
                    else if(deadline.after(this.finishDate) || deadline.before(this.startDate))
                    {
                        filter = true;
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
        // Both bounds must be missing to get empty details. If only one is set, the other side of
        // " - " stays blank.
        if(this.startDate == null && this.finishDate == null)
        {
            return ""; //$NON-NLS-1$
        }
        else
        {
            final StringBuffer sb = new StringBuffer();
            final SimpleDateFormat sdf = new SimpleDateFormat(UIManager.getInstance().getDateFormat());

            sb.append(this.startDate != null ? sdf.format(this.startDate) : ""); //$NON-NLS-1$
            sb.append(" - "); //$NON-NLS-1$
            sb.append(this.finishDate != null ? sdf.format(this.finishDate) : ""); //$NON-NLS-1$

            return sb.toString();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        TaskDeadlineFilter clone = (TaskDeadlineFilter)super.clone();

        // New Date instances keep the clone's bounds independent of this filter's bounds.
        clone.startDate = this.startDate != null ? (Date)this.startDate.clone() : null;
        clone.finishDate = this.finishDate != null ? (Date)this.finishDate.clone() : null;

        return clone;
    }

    @Override
    public Filter.FilterType getType()
    {
        return Filter.FilterType.TASK;
    }
}
