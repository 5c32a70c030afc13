// Stand-in for the month view of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A month grid with a title that moves between months and buttons that select today or clear
 * the selection.
 */
public class JMonthView extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JMonth month;
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JButton previous = new JButton("<");
	private final JButton next = new JButton(">");
	private final JButton today = new JButton("Today");
	private final JButton none = new JButton("None");
	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));

	public JMonthView() {
		this(new DefaultDateSelectionModel());
	}

	public JMonthView(DateSelectionModel model) {
		super(new BorderLayout());
		month = new JMonth(model);
		JPanel header = new JPanel(new BorderLayout());
		header.add(previous, BorderLayout.WEST);
		header.add(title, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		buttons.add(today);
		buttons.add(none);
		add(header, BorderLayout.NORTH);
		add(month, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				month.setMonth(month.getYear(), month.getMonth() - 1);
			}
		});
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				month.setMonth(month.getYear(), month.getMonth() + 1);
			}
		});
		today.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Date now = new Date();
				ensureDateVisible(now);
				if (month.getDateSelectionModel().isDateAllowed(now))
					month.selectDay(now);
			}
		});
		none.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				month.getDateSelectionModel().clearSelection();
			}
		});
		month.addPropertyChangeListener("month", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateTitle();
			}
		});
		updateTitle();
	}

	private void updateTitle() {
		SimpleDateFormat f = new SimpleDateFormat("MMMM yyyy", getLocale());
		f.setTimeZone(month.getTimeZone());
		title.setText(f.format(month.getCalendar().getTime()));
	}

	/** The day grid shown by this view. */
	public JMonth getMonthComponent() {
		return month;
	}

	public DateSelectionModel getDateSelectionModel() {
		return month.getDateSelectionModel();
	}

	public void setDateSelectionModel(DateSelectionModel model) {
		month.setDateSelectionModel(model);
		updateTitle();
	}

	public DateRenderer getDateRenderer() {
		return month.getDateRenderer();
	}

	public void setDateRenderer(DateRenderer renderer) {
		month.setDateRenderer(renderer);
	}

	/** Selects date alone (null clears the selection) and shows its month. */
	public void setSelectedDate(Date date) {
		getDateSelectionModel().setSelectedDate(date);
		if (date != null)
			ensureDateVisible(date);
	}

	public Date getSelectedDate() {
		return getDateSelectionModel().getFirstSelectedDate();
	}

	public Date[] getSelectedDates() {
		return getDateSelectionModel().getSelectedDates();
	}

	public void setSelectionMode(DateSelectionModel.SelectionMode mode) {
		getDateSelectionModel().setSelectionMode(mode);
	}

	/** Shows the month that holds date. */
	public void ensureDateVisible(Date date) {
		Calendar c = Calendar.getInstance(month.getTimeZone());
		c.setTime(date);
		month.setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
	}

	public TimeZone getTimeZone() {
		return month.getTimeZone();
	}

	public void setTimeZone(TimeZone timeZone) {
		month.setTimeZone(timeZone);
		updateTitle();
	}

	public boolean isNoneButtonVisible() {
		return none.isVisible();
	}

	public void setNoneButtonVisible(boolean visible) {
		none.setVisible(visible);
	}

	public boolean isTodayButtonVisible() {
		return today.isVisible();
	}

	public void setTodayButtonVisible(boolean visible) {
		today.setVisible(visible);
	}

	public void setWeekNumbersVisible(boolean visible) {
		month.setWeekNumbersVisible(visible);
	}

	public boolean isWeekNumbersVisible() {
		return month.isWeekNumbersVisible();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		month.setEnabled(enabled);
		previous.setEnabled(enabled);
		next.setEnabled(enabled);
		today.setEnabled(enabled);
		none.setEnabled(enabled);
		month.repaint();
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		getDateSelectionModel().addDateSelectionListener(listener);
	}

	public void removeDateSelectionListener(DateSelectionListener listener) {
		getDateSelectionModel().removeDateSelectionListener(listener);
	}
}
