/*
 * A date picker UI delegate whose factory builds a new delegate for each component. Its popup
 * calendar is a custom month view whose updateUI does nothing, so look-and-feel updates leave the
 * built view unchanged.
 */
package com.raltalin.jpm.ui.plaf;

import com.raltalin.jpm.ui.component.JCustomMonthView;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class DatePickerCustomCalendarUI extends BasicDatePickerUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new DatePickerCustomCalendarUI();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected JMonthView createMonthView()
    {
        return new JCustomMonthView() {
            @Override
            public void updateUI()
            {
                // keeps the custom month view from being reset by look and feel updates
            }
        };
    }
}
