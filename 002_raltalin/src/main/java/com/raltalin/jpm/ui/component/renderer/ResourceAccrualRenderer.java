/*
 * Cell renderer showing an ItemWhichCanBeEmpty as its Accrual's presentation name from
 * AccrualManager, or blank when empty; other values render as DefaultTableCellRenderer renders
 * them.
 */
package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.ui.component.model.comparator.ItemWhichCanBeEmpty;
import com.raltalin.jpm.ui.component.util.AccrualManager;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the presentation name of a resource's accrual; the rows of empty resources stay blank.
 */
public class ResourceAccrualRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void setValue(Object value)
    {
        if (value instanceof ItemWhichCanBeEmpty)
        {
            ItemWhichCanBeEmpty item = (ItemWhichCanBeEmpty) value;
            // A non-empty item must hold an Accrual, since its object value is cast.
            setText(item.isEmpty() ? "" : AccrualManager.getPresentationName((Accrual) item.getObjectValue()));
        }
        else
        {
            super.setValue(value);
        }
    }
}
