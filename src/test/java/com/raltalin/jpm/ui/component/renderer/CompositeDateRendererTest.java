/*
 * Builds a CompositeDateRenderer with trailing, disabled and selected renderers added to its
 * renderers list. It checks which days of March 2000 in a JMonth it renders: the composite returns
 * itself for a day that one of its renderers takes, and null otherwise.
 */
package com.raltalin.jpm.ui.component.renderer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.standbysoft.component.date.swing.JMonth;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CompositeDateRendererTest {

    /**
     * clear resets every field, time included, so the Date is local midnight of that day; months
     * are zero-based, as the Calendar constants are.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTime();
    }

    private static CompositeDateRenderer renderer() {
        CompositeDateRenderer r = new CompositeDateRenderer();
        r.renderers.add(new TrailingDateRenderer());
        r.renderers.add(new DisabledDateRenderer());
        r.renderers.add(new SelectedDateRenderer());
        return r;
    }

    @Test
    public void selectedAndTrailingDaysAreRenderedOthersAreLeftToTheMonth() {
        JMonth month = new JMonth();
        month.setMonth(2000, Calendar.MARCH);
        month.getDateSelectionModel().setSelectedDate(day(2000, Calendar.MARCH, 15));
        CompositeDateRenderer r = renderer();

        // 15 March is the selected date and 1 April a trailing day outside the shown month, so
        // both return the composite. 16 March is neither and gets null.
        assertSame(r, r.getDateRendererComponent(month, day(2000, Calendar.MARCH, 15)));
        assertSame(r, r.getDateRendererComponent(month, day(2000, Calendar.APRIL, 1)));
        assertNull(r.getDateRendererComponent(month, day(2000, Calendar.MARCH, 16)));
    }

    @Test
    public void everyDayOfADisabledMonthIsRendered() {
        JMonth month = new JMonth();
        month.setMonth(2000, Calendar.MARCH);
        // With the month disabled, even an unselected day such as 16 March gets a component.
        month.setEnabled(false);

        assertNotNull(renderer().getDateRendererComponent(month, day(2000, Calendar.MARCH, 16)));
    }
}
