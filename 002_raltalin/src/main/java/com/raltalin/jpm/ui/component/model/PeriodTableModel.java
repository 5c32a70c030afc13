package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.calendar.DayWorkingPattern;

import java.util.LinkedList;
import java.util.List;

/**
 * This class stores information about the period definitions.
 */
public class PeriodTableModel extends AbstractPeriodTableModel {

    /** Serial version id. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new period table model.
     */
    public PeriodTableModel() {
        // The default form starts with an empty, modifiable list of day patterns.
        this(new LinkedList<DayWorkingPattern>());
    }

    /**
     * Instantiates a new period table model.
     *
     * @param dayPatternList the day pattern list
     */
    public PeriodTableModel(List<DayWorkingPattern> dayPatternList) {
        // The second argument to the superclass is left as null for plain period definitions.
        super(dayPatternList, null);
    }

}
