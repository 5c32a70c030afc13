// Stand-in for the date selection listener of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.event;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener {

	void dateSelectionChanged(DateSelectionEvent event);
}
