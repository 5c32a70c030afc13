package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.calendar.event.DayWorkingPatternEvent;
import com.raltalin.jpm.calendar.event.DayWorkingPatternListener;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * This table model will handle the addition and modification of periods in
 * Patterns.
 * 
 */
public abstract class AbstractPeriodTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final String FROM = I18nTexts.I18N_RP.getString("column.from");
    public static final String TO = I18nTexts.I18N_RP.getString("column.to");
    /**
     * Strings of columns name from this table
     */
    protected static String columns[] = new String[] { FROM, TO };
    /**
     * Classes of columns from this table
     */
    protected static Class columnsType[] = new Class[] { Long.class, Long.class };

    /**
     * List containing all the DayPatterns to edit
     */
    protected List<DayWorkingPattern> days;

    /**
     * Listening DayPatterns for changes
     */
    protected PatternHandler patternHandler;

    /**
     * map to convert a row index between the view and the model.
     */
    protected Map<Integer, Integer> viewToModelMap;

    /**
     * calendar
     */
    protected CalendarManager calendar;

    public CalendarManager getCalendar() {
        return this.calendar;
    }

    public AbstractPeriodTableModel(CalendarManager calendar) {
        this(new LinkedList<DayWorkingPattern>(), calendar);
    }

    /**
     * Builds this model with the specified list of DayPattern.
     * 
     * @param days a list of DayPattern
     */
    public AbstractPeriodTableModel(List<DayWorkingPattern> days, CalendarManager calendar) {
        // The list is shared with the caller, not copied. refresh must run before getRowCount is
        // first called so the view map is filled.
        this.days = days;
        this.calendar = calendar;
        this.viewToModelMap = new HashMap<Integer, Integer>();
        this.refresh();
        this.patternHandler = new PatternHandler();
        this.addPatternsListeners();
    }

    /**
     * The map is rebuilt only when every day is equal and the list is not empty. In any other case
     * the previous mapping is left in place.
     */
    private void refresh() {
        if (!this.hasIdenticalDays()) {
            return;
        }
        if (this.days.isEmpty()) {
            return;
        }
        PeriodInDay alt[] = this.days.get(0).getPeriodsInDay();
        this.viewToModelMap.clear();

        int viewIndex = 0;
        // Only working periods become rows. For example, periods [off, work, off, work] give the
        // map {0→1, 1→3}.
        for (int i = 0; i < alt.length; i++) {
            // We will work only with workable alternances
            if (alt[i].isWorking()) {
                this.viewToModelMap.put(viewIndex++, i);
            }
        }
    }

    public int convertRowIndexToModel(int row) {
        // An unmapped row, such as the extra add row, returns null here, and unboxing it throws
        // NullPointerException.
        return this.viewToModelMap.get(row);
    }

    private void addPatternsListeners() {
        for (DayWorkingPattern day : this.days) {
            day.addDayWorkingPatternListener(this.patternHandler);
        }
    }

    /**
     * This method is not for clients.
     * 
     * @return the patterns in this Model.
     */
    public List<DayWorkingPattern> getDayPatterns() {
        return this.days;
    }

    /**
     * 
     * @return true if all DayPatterns are identical, false otherwise
     */
    private boolean hasIdenticalDays() {
        // This compares neighbouring days only, relying on equals being transitive. Zero or one
        // day counts as identical.
        for (int i = 0; i < this.days.size() - 1; i++) {
            if (!this.days.get(i).equals(this.days.get(i + 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return the number of rows + 1 displayed, knowing that the last row is to
     * add a new period
     */
    public int getRowCount() {
        // One more row is displayed to add a new alternance
        return this.viewToModelMap.size() + 1;
    }

    /**
     * Every cell is editable except the end column of the last row
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // On the add row only the start column can be set; the end is derived as start plus 60000,
        // which is one minute in milliseconds.
        if (this.viewToModelMap.size() == row) {
            if (column == 1) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns value for a specific cell
     */
    public Object getValueAt(int row, int column) {
        // When the days differ, every cell shows blank, because no single set of periods
        // represents all of them.
        if (this.hasIdenticalDays()) {
            if (this.days.isEmpty()) {
                return null;
            }

            if (this.viewToModelMap.size() == row) {
                return null;
            }

            int rowModel = this.viewToModelMap.get(row);
            PeriodInDay[] periodsInDay = this.days.get(0).getPeriodsInDay();
            if (column == 0) {
                return periodsInDay[rowModel].getStartPeriod();
            }
            return periodsInDay[rowModel].getEndPeriod();
        }
        return null;
    }

    /**
     * A table cell has changed.
     */
    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        if (value == null) {
            return;
        }

        if (this.days.isEmpty()) {
            return;
        }

        // The Patterns are not identical
        if (!this.hasIdenticalDays()) {
            // Days that differ are reset: all working periods are switched off, and an edit of
            // column 0 then adds a single one-minute period to each day. An edit of column 1 just
            // leaves them non-working.
            if (this.calendar != null) {
                this.calendar.beginTransaction();
            }
            for (int i = 0; i < this.days.size(); i++) {
                DayWorkingPattern day = this.days.get(i);
                // Delete all active alternances
                day.setWorking(false);

                if (column == 0) {
                    try {
                        day.addAlternance(new PeriodInDay(true, (Long) value, ((Long) value + 60000)));
                    } catch (InvalidOperationException e) {
                        // The calendar transaction is closed before this early return.
                        if (this.calendar != null) {
                            this.calendar.endTransaction();
                        }
                        return;
                    }
                }
            }
            this.refresh();
            this.fireTableDataChanged();
            if (this.calendar != null) {
                this.calendar.endTransaction();
            }
            return;
        }

        // Is this the last row, used to add a new period?
        if (this.viewToModelMap.size() == row) {
            // We have to add a new alternance to all the patterns
            if (this.calendar != null) {
                this.calendar.beginTransaction();
            }
            for (int i = 0; i < this.days.size(); i++) {
                DayWorkingPattern day = this.days.get(i);
                if (column == 0) {

                    try {
                        day.addAlternance(new PeriodInDay(true, (Long) value, (Long) value + 60000));
                    } catch (Exception e) {
                        if (this.calendar != null) {
                            this.calendar.endTransaction();
                        }
                        return;
                    }
                }
            }
            this.refresh();
            this.fireTableDataChanged();
            if (this.calendar != null) {
                this.calendar.endTransaction();
            }
        } else {
            int rowModeled = this.viewToModelMap.get(row);

            if (this.calendar != null) {
                this.calendar.beginTransaction();
            }

            for (int i = 0; i < this.days.size(); i++) {
                DayWorkingPattern day = this.days.get(i);

                // Change start time
                if (column == 0) {
                    // rowModeled indexes the first day's periods. Since all days are equal, the
                    // same index fits each day.
                    PeriodInDay original = day.getPeriodInDayAt(rowModeled);
                    // We will replace the alternances in the DayPattern only if
                    // values are different
                    if (!value.equals(original.getStartPeriod())) {
                        PeriodInDay pid;
                        try {
                            pid = new PeriodInDay(true, (Long) value, original.getEndPeriod());
                        } catch (Exception e) {
                            LOGGER.logException("Error:", e);
                            if (this.calendar != null) {
                                this.calendar.endTransaction();
                            }
                            return;
                        }
                        try {
                            // Update the alternance
                            day.replaceAlternance(original, pid);
                        } catch (Exception e) {
                            LOGGER.logException("Error:", e);
                            // If the replacement fails, the original period is put back so the day
                            // keeps its period. This add is itself unguarded.
                            day.addAlternance(original);
                        }
                    }
                    // Change end time
                } else {
                    PeriodInDay original = day.getPeriodInDayAt(rowModeled);
                    // We will replace the alternance in each DayPattern only if
                    // old value is different from new one
                    if (!value.equals(original.getEndPeriod())) {
                        PeriodInDay pid;
                        try {
                            pid = new PeriodInDay(true, original.getStartPeriod(), (Long) value);
                        } catch (Exception e) {
                            LOGGER.logException("Error:", e);
                            if (this.calendar != null) {
                                this.calendar.endTransaction();
                            }
                            return;
                        }
                        try {
                            day.replaceAlternance(original, pid);
                        } catch (Exception e) {
                            LOGGER.logException("Error:", e);
                            day.addAlternance(original);
                        }
                    }
                }
            }
            this.refresh();
            this.fireTableDataChanged();
            if (this.calendar != null) {
                this.calendar.endTransaction();
            }
        }
    }

    @Override
    public Class getColumnClass(int column) {
        return columnsType[column];
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    /**
     * Returns number of columns
     */
    public int getColumnCount() {
        return columns.length;
    }

    // Listening class for Pattern changes
    protected class PatternHandler implements DayWorkingPatternListener {
        public void dayWorkingPatternChanged(DayWorkingPatternEvent event) {
            // Any change in a pattern rebuilds the view map and redraws the whole table, since
            // rows may be added or removed.
            AbstractPeriodTableModel.this.refresh();
            AbstractPeriodTableModel.this.fireTableDataChanged();
        }
    }
}
