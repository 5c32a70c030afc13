package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.HumanResource;

/**
 * a composite renderer that render trailing days, week days, special days,
 * resource days, disabled days, selected days and the current day
 */
public class ResourceSpecialDateRenderer extends CompositeDateRenderer
{

    /**
     * The version identifier
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new ResourceSpecialDateRenderer object.
     * 
     * @param calendarManager
     * @param resource
     */
    public ResourceSpecialDateRenderer(final CalendarManager calendarManager, final HumanResource resource)
    {
        // The order of addition is the order the composite holds the renderers; later entries such
        // as selection and today come after resource and special days.
        super();
        this.renderers.add(new TrailingDateRenderer());
        this.renderers.add(new WeekDateRenderer(calendarManager));
        this.renderers.add(new SpecialDateRenderer(calendarManager));
        this.renderers.add(new ResourceDateRenderer(resource));
        this.renderers.add(new DisabledDateRenderer());
        this.renderers.add(new SelectedDateRenderer());
        this.renderers.add(new TodayDateRenderer());
    }
}
