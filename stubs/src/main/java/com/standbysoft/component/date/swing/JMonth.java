// Stand-in for the month grid of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.MonthModel;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The day grid of one month: a row of week day names and six weeks of days, with an optional
 * column of week numbers. Days are picked with the mouse: click selects a day, shift-click or
 * drag an interval, control-click adds or removes a day.
 */
public class JMonth extends JComponent {
	private static final long serialVersionUID = 1L;

	private DateSelectionModel dateSelectionModel;
	private final MonthModel monthModel = new MonthModel();
	private DateRenderer dateRenderer;
	private final DateRenderer defaultRenderer = new DefaultDateRenderer();
	private final CellRendererPane rendererPane = new CellRendererPane();
	private boolean weekNumbersVisible = true;
	private Color monthBackground = Color.WHITE;
	private Color titleBackground = UIManager.getColor("List.selectionBackground") != null ? UIManager.getColor("List.selectionBackground") : new Color(10, 36, 106);
	private Color titleForeground = UIManager.getColor("List.selectionForeground") != null ? UIManager.getColor("List.selectionForeground") : Color.WHITE;
	private Color trailingForeground = Color.GRAY;
	private Date anchor;
	private final DateSelectionListener repainter = new DateSelectionListener() {
		public void dateSelectionChanged(DateSelectionEvent event) {
			repaint();
		}
	};

	public JMonth() {
		this(new DefaultDateSelectionModel());
	}

	public JMonth(DateSelectionModel model) {
		setDateSelectionModel(model);
		setOpaque(true);
		add(rendererPane);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pick(e, false);
			}

			public void mouseDragged(MouseEvent e) {
				pick(e, true);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public DateSelectionModel getDateSelectionModel() {
		return dateSelectionModel;
	}

	public void setDateSelectionModel(DateSelectionModel model) {
		if (dateSelectionModel != null)
			dateSelectionModel.removeDateSelectionListener(repainter);
		dateSelectionModel = model;
		model.addDateSelectionListener(repainter);
		monthModel.setTimeZone(model.getTimeZone());
		repaint();
	}

	public MonthModel getMonthModel() {
		return monthModel;
	}

	public DateRenderer getDateRenderer() {
		return dateRenderer;
	}

	public void setDateRenderer(DateRenderer renderer) {
		dateRenderer = renderer;
		repaint();
	}

	public TimeZone getTimeZone() {
		return dateSelectionModel.getTimeZone();
	}

	public void setTimeZone(TimeZone timeZone) {
		dateSelectionModel.setTimeZone(timeZone);
		monthModel.setTimeZone(timeZone);
		repaint();
	}

	public int getYear() {
		return monthModel.getYear();
	}

	public int getMonth() {
		return monthModel.getMonth();
	}

	/** Shows the given month. */
	public void setMonth(int year, int month) {
		int oldYear = getYear(), oldMonth = getMonth();
		monthModel.setMonth(year, month);
		repaint();
		firePropertyChange("month", oldYear * 12 + oldMonth, getYear() * 12 + getMonth());
	}

	/** A new calendar in the month's time zone, set to the first day of the shown month. */
	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance(getTimeZone(), getLocale());
		c.clear();
		c.set(getYear(), getMonth(), 1);
		return c;
	}

	public boolean isWeekNumbersVisible() {
		return weekNumbersVisible;
	}

	public void setWeekNumbersVisible(boolean visible) {
		weekNumbersVisible = visible;
		revalidate();
		repaint();
	}

	public Color getMonthBackground() {
		return monthBackground;
	}

	public void setMonthBackground(Color color) {
		monthBackground = color;
		repaint();
	}

	public Color getTitleBackground() {
		return titleBackground;
	}

	public void setTitleBackground(Color color) {
		titleBackground = color;
		repaint();
	}

	public Color getTitleForeground() {
		return titleForeground;
	}

	public void setTitleForeground(Color color) {
		titleForeground = color;
		repaint();
	}

	public Color getTrailingForeground() {
		return trailingForeground;
	}

	public void setTrailingForeground(Color color) {
		trailingForeground = color;
		repaint();
	}

	private int columns() {
		return weekNumbersVisible ? 8 : 7;
	}

	private Calendar firstShownDay() {
		Calendar c = getCalendar();
		int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		c.add(Calendar.DATE, -offset);
		return c;
	}

	/** The day under point p, or null outside the day cells. */
	public Date getDateAt(Point p) {
		int cw = getWidth() / columns(), ch = getHeight() / 7;
		if (cw == 0 || ch == 0)
			return null;
		int col = p.x / cw - (weekNumbersVisible ? 1 : 0), row = p.y / ch - 1;
		if (col < 0 || col > 6 || row < 0 || row > 5)
			return null;
		Calendar c = firstShownDay();
		c.add(Calendar.DATE, row * 7 + col);
		return c.getTime();
	}

	private void pick(MouseEvent e, boolean drag) {
		if (!isEnabled() || !javax.swing.SwingUtilities.isLeftMouseButton(e))
			return;
		Date day = getDateAt(e.getPoint());
		if (day == null || !dateSelectionModel.isDateAllowed(day))
			return;
		DateSelectionModel.SelectionMode mode = dateSelectionModel.getSelectionMode();
		if (!drag)
			requestFocusInWindow();
		if ((drag || e.isShiftDown()) && anchor != null && mode != DateSelectionModel.SelectionMode.SINGLE) {
			if (!e.isControlDown())
				dateSelectionModel.setSelectedDate(anchor);
			dateSelectionModel.addSelectionInterval(anchor, day);
		} else if (drag) {
			return;
		} else if (e.isControlDown() && mode == DateSelectionModel.SelectionMode.MULTIPLE_INTERVAL) {
			if (dateSelectionModel.isDateSelected(day))
				dateSelectionModel.removeSelectedDate(day);
			else
				dateSelectionModel.addSelectionInterval(day, day);
			anchor = day;
		} else {
			selectDay(day);
			anchor = day;
		}
		Calendar c = Calendar.getInstance(getTimeZone());
		c.setTime(day);
		if (!drag && (c.get(Calendar.MONTH) != getMonth() || c.get(Calendar.YEAR) != getYear()))
			setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
	}

	/**
	 * Selects the day of date alone, keeping the time of day of the date selected before.
	 */
	public void selectDay(Date date) {
		Date old = dateSelectionModel.getFirstSelectedDate();
		Calendar c = Calendar.getInstance(getTimeZone());
		c.setTime(date);
		if (old != null) {
			Calendar o = Calendar.getInstance(getTimeZone());
			o.setTime(old);
			for (int f : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
				c.set(f, o.get(f));
		}
		dateSelectionModel.setSelectedDate(c.getTime());
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		int cw = fm.stringWidth("000") + 6, ch = fm.getHeight() + 6;
		return new Dimension(cw * columns(), ch * 7);
	}

	protected void paintComponent(Graphics g) {
		int cols = columns(), cw = getWidth() / cols, ch = getHeight() / 7;
		g.setColor(monthBackground);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int first = weekNumbersVisible ? 1 : 0;
		Calendar c = firstShownDay();
		String[] names = new DateFormatSymbols(getLocale()).getShortWeekdays();
		g.setColor(titleBackground);
		g.fillRect(0, 0, getWidth(), ch);
		g.setColor(titleForeground);
		for (int i = 0; i < 7; i++) {
			String s = names[(c.getFirstDayOfWeek() - 1 + i) % 7 + 1];
			s = s.length() > 2 ? s.substring(0, 2) : s;
			g.drawString(s, (first + i) * cw + (cw - fm.stringWidth(s)) / 2, (ch - fm.getHeight()) / 2 + fm.getAscent());
		}
		for (int row = 0; row < 6; row++) {
			int y = (row + 1) * ch;
			if (weekNumbersVisible) {
				String w = String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
				g.setColor(trailingForeground);
				g.drawString(w, (cw - fm.stringWidth(w)) / 2, y + (ch - fm.getHeight()) / 2 + fm.getAscent());
			}
			for (int col = 0; col < 7; col++) {
				Date date = c.getTime();
				Component comp = dateRenderer == null ? null : dateRenderer.getDateRendererComponent(this, date);
				if (comp == null)
					comp = defaultRenderer.getDateRendererComponent(this, date);
				rendererPane.paintComponent(g, comp, this, (first + col) * cw, y, cw, ch, true);
				c.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Paints a day when no renderer is set or the set renderer leaves the day: selected days on
	 * the title colours, days of other months and days that cannot be selected in the trailing
	 * colour, today with a border.
	 */
	private static class DefaultDateRenderer extends JLabel implements DateRenderer {
		private static final long serialVersionUID = 1L;

		DefaultDateRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getDateRendererComponent(JMonth month, Date date) {
			Calendar c = Calendar.getInstance(month.getTimeZone());
			c.setTime(date);
			setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
			setFont(month.getFont());
			boolean selected = month.getDateSelectionModel().isDateSelected(date);
			setOpaque(selected);
			setBackground(month.getTitleBackground());
			if (selected)
				setForeground(month.getTitleForeground());
			else if (!month.isEnabled() || c.get(Calendar.MONTH) != month.getMonth() || !month.getDateSelectionModel().isDateAllowed(date))
				setForeground(month.getTrailingForeground());
			else
				setForeground(month.getForeground());
			setBorder(month.getMonthModel().isToday(date) ? BorderFactory.createLineBorder(Color.RED) : null);
			return this;
		}
	}
}
