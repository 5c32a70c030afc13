// Stand-in for the date selection adapter of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.event;

public abstract class DateSelectionAdapter implements DateSelectionListener {

	public void dateSelectionChanged(DateSelectionEvent event) {
	}
}
