/*
 * Hides tasks that lie entirely outside a start–finish date range. filter returns true for a task
 * that is filtered out and records the same flag on the task via setFilter. Both dates must be set
 * before any task is judged. getDetails renders the range in the application's date format, and
 * clone copies the dates so the copy can be edited on its own.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "task-daterange-filter")
public class TaskDateRangeFilter extends PredefinedFilter {

    private Date startDate;

    private Date finishDate;

    public TaskDateRangeFilter() {
        super();

        name = I18nTexts.I18N_RP.getString("filter.task.dateRange") + "...";
        id = FilterContainer.FilterId.DATE_RANGE;
    }

    @XmlElement(name = "start-date")
    public Date getStartDate() {
        return startDate;
    }

    @XmlElement(name = "finish-date")
    public Date getFinishDate() {
        return finishDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    /**
     * @see com.raltalin.jpm.filter.Filter#filter(Object)
     */
    @Override
    public boolean filter(Object object) {
        if (object instanceof Task) {
            // With either date unset, every task returns false and keeps its previous flag, since
            // setFilter is not called.
            if ((startDate != null) && (finishDate != null)) {
                Task task = (Task) object;

                if (task.isLeaf() || task.isSplitted()) {
                    // Because after and before are strict, any overlap keeps a task. For a range
                    // of Mar 1 to Mar 10, a task running Mar 12–15 starts after the finish and is
                    // hidden. A task running Feb 25 to Mar 2 is kept, and so is one that starts
                    // exactly on Mar 10.
                    boolean filter = ((task.getStartDate().after(finishDate)) || (task.getEndDate()
                            .before(startDate)));
                    task.setFilter(filter);
                    return filter;
                } else {
                    // Other summary tasks get no date check: they are hidden when isLeaf(true)
                    // holds and kept otherwise.
                    if (task.isLeaf(true)) {
                        task.setFilter(true);
                        return true;
                    } else {
                        task.setFilter(false);
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @see com.raltalin.jpm.filter.Filter#getDetails()
     */
    @Override
    public String getDetails() {
        if ((startDate == null) && (finishDate == null)) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            SimpleDateFormat sdf = new SimpleDateFormat(Common.getDateFormat());
            // When only the start is set, the text ends right after the separator: a formatted
            // start followed by " - ".
            sb.append(startDate != null ? sdf.format(startDate) : "");
            sb.append(" - ");
            sb.append(finishDate != null ? sdf.format(finishDate) : "");
            return sb.toString();
        }
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TaskDateRangeFilter clone = (TaskDateRangeFilter) super.clone();
        clone.startDate = startDate != null ? (Date)startDate.clone() : null;
        clone.finishDate = finishDate != null ? (Date)finishDate.clone() : null;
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
