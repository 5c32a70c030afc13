/*
 * Compares one task column against a text value with an operator, and hides each task that does
 * not match. The column is an index into TaskTreeTableModel. Indexes from DATA_INDEX upward
 * address task fields by offset, and getDetails resolves their names through the workspace's
 * FieldManager. filter writes its result onto the task with setFilter and returns it, where true
 * means hidden.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-column-filter")
public class TaskColumnFilter extends ColumnFilter
{
    public TaskColumnFilter()
    {
        // Defaults to the first data field, the lowest index that getColumn allows.
        column = TaskTreeTableModel.DATA_INDEX;
        name = I18nTexts.I18N_RP.getString("filter.dataColumns") + "..."; //$NON-NLS-1$ //$NON-NLS-2$
        id = FilterContainer.FilterId.COLUMN;
    }

    @Override
    public int getColumn()
    {
        // Raises any index below DATA_INDEX to DATA_INDEX and writes that back into the field, so
        // the change persists.
        if(column < TaskTreeTableModel.DATA_INDEX)
        {
            column = TaskTreeTableModel.DATA_INDEX;
        }
        return column;
    }

    @Override
    public String getDetails()
    {
        // With no value set, the details are empty.
        if(value != null)
        {
            final JApplication jApplication = SwingCommon.getApplication();
            final Company company = jApplication.getWorkspace().getJProject().getCompany();
            final FieldManager fm = company.getFieldManager();
            // The field name comes from the offset. For example, column DATA_INDEX + 2 gives the
            // name of field 2, so the result reads "<field name> <operator> <value>". This reads
            // the column field directly, so an index below DATA_INDEX leaves out the name prefix.
            return (column >= TaskTreeTableModel.DATA_INDEX ? fm.getTaskFieldNameAt(column - TaskTreeTableModel.DATA_INDEX) + " " : "") + operator.toString() + " " + value; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public boolean filter(Object object)
    {
        if(object instanceof Task)
        {
            final Task t = (Task) object;

            // Summary tasks that are not split are never compared. A false isLeaf(true) keeps
            // them; otherwise they are hidden.
            if(!t.isLeaf() && !t.isSplitted())
            {
                if(!t.isLeaf(true))
                {
                    t.setFilter(false);
                    return false;
                }
                t.setFilter(true);
                return true;
            }

            String taskValue = ""; //$NON-NLS-1$
            // Reads this.column without the clamp in getColumn, so indexes below DATA_INDEX reach
            // the branches that follow. Only data fields and the task name supply a value; every
            // other listed column leaves taskValue as initialised.
            if(this.column >= TaskTreeTableModel.DATA_INDEX)
            {
                taskValue = t.getFieldAt(this.column - TaskTreeTableModel.DATA_INDEX);
            }
            else if(this.column == TaskTreeTableModel.INFO_INDEX)
            {
            }
            else if(this.column == TaskTreeTableModel.ID_INDEX || this.column == TaskTreeTableModel.UID_INDEX)
            {
            }
            else if(this.column == TaskTreeTableModel.TASK_NAME_INDEX)
            {
                taskValue = t.getName();
            }
            else if(this.column == TaskTreeTableModel.DURATION_INDEX || this.column == TaskTreeTableModel.ACTUAL_DURATION_INDEX
                    || this.column == TaskTreeTableModel.REMAINING_DURATION_INDEX || this.column == TaskTreeTableModel.START_INDEX
                    || this.column == TaskTreeTableModel.ACTUAL_START_INDEX || this.column == TaskTreeTableModel.END_INDEX
                    || this.column == TaskTreeTableModel.ACTUAL_END_INDEX || this.column == TaskTreeTableModel.CALENDAR_INDEX
                    || this.column == TaskTreeTableModel.PERCENT_COMPLETE_INDEX || this.column == TaskTreeTableModel.PERCENT_WORK_COMPLETE_INDEX
                    || this.column == TaskTreeTableModel.DEADLINE_INDEX || this.column == TaskTreeTableModel.FIXED_COST_INDEX
                    || this.column == TaskTreeTableModel.ACCRUAL_INDEX || this.column == TaskTreeTableModel.SLACK_INDEX || this.column == TaskTreeTableModel.WORK_INDEX
                    || this.column == TaskTreeTableModel.ACTUAL_WORK_INDEX || this.column == TaskTreeTableModel.REMAINING_WORK_INDEX || this.column == TaskTreeTableModel.COST_INDEX
                    || this.column == TaskTreeTableModel.ACTUAL_COST_INDEX || this.column == TaskTreeTableModel.ACWP_INDEX || this.column == TaskTreeTableModel.BCWP_INDEX
                    || this.column == TaskTreeTableModel.BCWS_INDEX || this.column == TaskTreeTableModel.REMAINING_COST_INDEX || this.column == TaskTreeTableModel.PREDECESSORS_INDEX
                    || this.column == TaskTreeTableModel.SUCCESSORS_INDEX || this.column == TaskTreeTableModel.RESPONSIBLE_INDEX
                    || this.column == TaskTreeTableModel.RESOURCE_NAME_INDEX || this.column == TaskTreeTableModel.RESOURCE_CODE_INDEX
                    || this.column == TaskTreeTableModel.PROJECT_CODE_INDEX || this.column == TaskTreeTableModel.CV_INDEX || this.column == TaskTreeTableModel.SV_INDEX
                    || this.column == TaskTreeTableModel.CPI_INDEX || this.column == TaskTreeTableModel.SPI_INDEX)
            {
            }

            // Each operator hides the task when the text does not satisfy the test, and a null
            // taskValue is always hidden. Example: CONTAINS with value "ab" keeps a task whose
            // text is "cabd". Any operator not listed leaves filter false, so the task is kept.
            boolean filter = false;
            switch(this.operator)
            {
            case EQUALS:
                filter = taskValue == null ? true : !taskValue.equals(this.value);
                break;
            case CONTAINS:
                filter = taskValue == null ? true : !taskValue.contains(this.value);
                break;
            case STARTS_WITH:
                filter = taskValue == null ? true : !taskValue.startsWith(this.value);
                break;
            case ENDS_WITH:
                filter = taskValue == null ? true : !taskValue.endsWith(this.value);
                break;
            default:
                break;
            }

            t.setFilter(filter);

            return filter;
        }
        return false;
    }

    @Override
    public Filter.FilterType getType()
    {
        return Filter.FilterType.TASK;
    }
}
