package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.calendar.CalendarManager;

/**
 * a composite renderer that render trailing days, week days, special days,
 * disabled days, selected days and the current day of a calendar
 */
public class CustomSpecialDateRenderer extends CompositeDateRenderer
{

    /**
     * The version identifier
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new CustomSpecialDateRenderer object.
     * 
     * @param calendarManager
     */
    public CustomSpecialDateRenderer(final CalendarManager calendarManager)
    {
        super();
        // The order added is the layer order: later renderers paint over earlier ones. So today
        // and the selection are drawn on top of disabled, special, week and trailing days.
        this.renderers.add(new TrailingDateRenderer());
        this.renderers.add(new WeekDateRenderer(calendarManager));
        this.renderers.add(new SpecialDateRenderer(calendarManager));
        this.renderers.add(new DisabledDateRenderer());
        this.renderers.add(new SelectedDateRenderer());
        this.renderers.add(new TodayDateRenderer());
    }
}
