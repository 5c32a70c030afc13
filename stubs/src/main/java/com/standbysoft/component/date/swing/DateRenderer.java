// Stand-in for the date renderer of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.swing;

import java.awt.Component;
import java.util.Date;

/**
 * Gives the component that paints one day cell of a month; null lets the month paint the day itself.
 */
public interface DateRenderer {

	Component getDateRendererComponent(JMonth month, Date date);
}
