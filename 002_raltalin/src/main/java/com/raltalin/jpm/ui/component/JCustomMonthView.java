package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.component.renderer.CompositeDateRenderer;
import com.raltalin.jpm.ui.component.renderer.DisabledDateRenderer;
import com.raltalin.jpm.ui.component.renderer.RegularDateRenderer;
import com.raltalin.jpm.ui.component.renderer.SelectedDateRenderer;
import com.raltalin.jpm.ui.component.renderer.TodayDateRenderer;
import com.raltalin.jpm.ui.component.renderer.TrailingDateRenderer;
import com.standbysoft.component.date.swing.JMonthView;

/**
 * Month view of the date pickers: no week numbers, days of other months and days that cannot be
 * picked in the trailing color, the selected day filled and today circled.
 */
public class JCustomMonthView extends JMonthView {

	private static final long serialVersionUID = 1L;

	public JCustomMonthView() {
		// Hides week numbers. The rest of the look comes from the renderers set below.
		setWeekNumbersVisible(false);
		setDateRenderer(new CompositeDateRenderer() {
			private static final long serialVersionUID = 1L;
			{
				// Given to the composite in this order, from regular days through to today last.
				renderers.add(new RegularDateRenderer());
				renderers.add(new TrailingDateRenderer());
				renderers.add(new DisabledDateRenderer());
				renderers.add(new SelectedDateRenderer());
				renderers.add(new TodayDateRenderer());
			}
		});
	}
}
