/*
 * Builds a small company model in UTC directly, shows a JGanttChart for it in a real frame on the
 * event thread, and checks what the chart produces. One test checks that task bars leave bluish
 * pixels at each zoom level the loop visits. The other checks that the calendar column editor
 * gives back the task's own calendar when committed unchanged. Each chart test creates its frame
 * inside invokeAndWait and disposes it in finally, so a failed assertion still closes the window.
 */
package com.raltalin.jpm.ui.treetablechart;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.remoteClient.ClientIdGenerator;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.undo.UndoManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Gantt chart draws a linked project at every zoom level.
 */
public class JGanttChartTest {

	/**
	 * Loads the text bundles once for the whole class, before either test builds chart components.
	 */
	@BeforeClass
	public static void bundles() {
		I18nTexts.initI18N();
	}

	/**
	 * Takes a new id from the company's generator, adds the task under the current task, names it
	 * after its unique id and gives it the duration in milliseconds.
	 */
	private static Task addTask(Company company, long duration) {
		Task task = new Task(company.getIdGenerator().getNewId());
		company.getCurrentTask().addChild(task, false);
		task.setName("task " + task.getUniqueId());
		task.changeDuration(duration);
		return task;
	}

	/** Counts the bluish pixels (the task bars) in the visible part of the chart. */
	private static int barPixels(JComponent chart) {
		// Only the visible rectangle is painted. The image has that rectangle's size, and
		// translating by its negative origin moves its top-left corner to pixel 0,0.
		Rectangle visible = chart.getVisibleRect();
		BufferedImage image = new BufferedImage(visible.width, visible.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(-visible.x, -visible.y);
		g.setClip(visible);
		chart.paint(g);
		g.dispose();
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel counts when its blue exceeds its red by more than 40. For example,
				// (70,130,200) gives 130 and counts, while white or gray gives 0 and does not.
				if (c.getBlue() - c.getRed() > 40)
					count++;
			}
		return count;
	}

	@Test
	public void linkedTasksAreDrawnAtEveryZoomLevel() throws Exception {
		Company company = new Company(TimeZone.getTimeZone("UTC"));
		company.setIdGenerator(new ClientIdGenerator());
		company.setLoaded(true);
		GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the fields that set leaves alone, seconds and milliseconds, so the
		// project starts exactly on the hour.
		start.clear();
		start.set(2030, Calendar.JANUARY, 7, 8, 0);
		company.getCurrentTask().setProjectStartDate(start.getTime());
		Task first = addTask(company, 8 * 3600000L);
		Task second = addTask(company, 16 * 3600000L);
		// the successor starts where the predecessor ends, so at the coarse levels the link is
		// shorter than a bend and is drawn round
		Dependency link = new Dependency(company.getIdGenerator().getNewId(), Dependency.DEPENDENCY_FINISH_TO_START);
		link.setPredecessor(first);
		link.setSuccessor(second);
		Task.addDependency(link, false);
		// The tree is rescheduled after the link is added, so the planned dates take the link into
		// account before the chart is drawn.
		TaskPlanner.rescheduleTree(company.getRootTask());

		SwingUtilities.invokeAndWait(() -> {
			JGanttChart chart = new JGanttChart();
			JFrame frame = new JFrame();
			frame.getContentPane().add(chart);
			frame.setSize(1000, 400);
			frame.setVisible(true);
			try {
				chart.setProject(company.getCurrentTask(), false, new UndoManager());
				TimeScaleManager scale = chart.getArea().getTimeScaleManager();
				// The loop begins at cursor 0. The do-while checks the current level before each
				// zoomOut and stops once canZoomOut reports false after a zoom.
				scale.setCurrentScaleCursor(0);
				JChartArea area = chart.getArea().getChartArea();
				do {
					// validate lays the chart out again after each zoom change, before it is
					// scrolled and painted.
					frame.validate();
					// Brings into view a 300-pixel strip that starts 100 pixels before the project
					// start, the area where the bars are drawn.
					area.scrollRectToVisible(new Rectangle((int) scale.getX(start.getTimeInMillis()) - 100, 0, 300, 10));
					// The bottom renderer's name is the failure message, so a failure names the
					// zoom level that drew no bar.
					assertTrue(scale.getCurrentScaleCombination().getBottomRenderer().getName(), barPixels(area) > 0);
					scale.zoomOut();
				} while (scale.canZoomOut());
			} finally {
				frame.dispose();
			}
		});
	}

	@Test
	public void calendarEditorKeepsTheTasksCalendar() throws Exception {
		Company company = new Company(TimeZone.getTimeZone("UTC"));
		company.setIdGenerator(new ClientIdGenerator());
		company.setLoaded(true);
		Task task = addTask(company, 8 * 3600000L);
		// Index 1 is used so the task's calendar is not the first one in the company's list.
		CalendarManager calendar = company.getCalendarList().get(1);
		task.setCalendar(calendar);

		SwingUtilities.invokeAndWait(() -> {
			JGanttChart chart = new JGanttChart();
			JFrame frame = new JFrame();
			frame.getContentPane().add(chart);
			frame.setSize(1000, 400);
			frame.setVisible(true);
			try {
				chart.setProject(company.getCurrentTask(), false, new UndoManager());
				JTreeTable table = chart.getTreeTable();
				TableCellEditor editor = table.getColumnExt(TaskTreeTableModel.CALENDAR).getCellEditor();
				// Starts editing row 0 with the task's calendar as the value, then reads the value
				// back without choosing another calendar.
				editor.getTableCellEditorComponent(table, task.getCalendar(), true, 0, 0);
				// committing without a choice must give back the task's own calendar
				assertSame(calendar, editor.getCellEditorValue());
			} finally {
				frame.dispose();
			}
		});
	}
}
