package com.raltalin.jpm.ui.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.Main;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.JApplicationTest;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JPredecessorsTable;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.undo.UndoableEdit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The task details panel of a new project's Gantt view, with its pages built as the panel builds
 * them.
 */
public class JTaskViewTest {

	/**
	 * Milliseconds in an hour. 8 * HOUR = 28,800,000 ms is used below as one day of duration.
	 */
	private static final long HOUR = 3600000L;

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** The project of a new main window, with two one-day tasks. */
	private static Task[] projectWithTwoTasks() throws Exception {
		JApplication application = JApplicationTest.openMainWindowWithNewProject();
		Task project = ((JProjectViewGantt) application.getWorkspace().getJProject().getAreaView()
				.getViewComponent(JAreaView.GANTT)).getGantt().getTreeTable().getProject();
		Company company = project.getCompany();
		Task first = new Task(company.getIdGenerator().getNewId());
		Task second = new Task(company.getIdGenerator().getNewId());
		project.addChild(first, false);
		project.addChild(second, false);
		first.changeDuration(8 * HOUR);
		second.changeDuration(8 * HOUR);
		application.dispose();
		Main.splashScreen.destroySplash();
		return new Task[] { first, second };
	}

	/** A lag typed on the successor's Predecessors page and ended with Return moves the successor. */
	@Test
	public void lagEndedWithReturnMovesTheSuccessor() throws Exception {
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			Task[] tasks = projectWithTwoTasks();
			Dependency link = new Dependency(tasks[0].getCompany().getIdGenerator().getNewId(),
					Dependency.DEPENDENCY_FINISH_TO_START);
			link.setPredecessor(tasks[0]);
			link.setSuccessor(tasks[1]);
			Task.addDependency(link, true);
			// The start is read after linking, so a later start can only come from the typed lag.
			Date start = tasks[1].getStartDate();
			// the panel shows the task on its Predecessors page and then on its Successors page
			JTaskPredecessorsView predecessors = new JTaskPredecessorsView();
			predecessors.setTasks(Arrays.asList(tasks[1]));
			new JTaskSuccessorsView().setTasks(Arrays.asList(tasks[1]));

			JPredecessorsTable table = predecessors.getPredecessorsTable();
			// Row 0 is the only predecessor; column 3 is its lag.
			table.editCellAt(0, 3);
			JFormattedTextField lag = (JFormattedTextField) table.getEditorComponent();
			lag.setText("2d");
			// This stands in for Return. It must commit the lag and end editing.
			lag.postActionEvent();

			assertFalse(table.isEditing());
			assertTrue(tasks[1].getStartDate().after(start));
		});
	}

	/**
	 * Focus that leaves the Notes page after the selection has moved on leaves the notes of the
	 * newly selected task as they were.
	 */
	@Test
	public void notesOfTheNextTaskAreLeftAsTheyWere() throws Exception {
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			Task[] tasks = projectWithTwoTasks();
			tasks[0].setNotes("<p>first</p>");
			JTaskNotesView notes = new JTaskNotesView();
			notes.setTasks(Arrays.asList(tasks[0]));
			// The same listener instances get both events, and the task switch falls between them.
			FocusListener[] listeners = notes.getEditor().getFocusListeners();
			for (FocusListener listener : listeners)
				listener.focusGained(new FocusEvent(notes.getEditor(), FocusEvent.FOCUS_GAINED));
			// The selection moves on while the editor still has focus.
			notes.setTasks(Arrays.asList(tasks[1]));
			for (FocusListener listener : listeners)
				listener.focusLost(new FocusEvent(notes.getEditor(), FocusEvent.FOCUS_LOST));

			// The second task's notes were never set. Any other value means the editor text was
			// written to the wrong task.
			assertEquals("", tasks[1].getNotes());
		});
	}

	/** Focus that comes to the notes editor and leaves it with nothing typed records no undo step. */
	@Test
	public void notesLeftWithoutTypingRecordNoUndoStep() throws Exception {
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			Task[] tasks = projectWithTwoTasks();
			JTaskNotesView notes = new JTaskNotesView();
			notes.setTasks(Arrays.asList(tasks[0]));
			List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
			notes.addUndoableEditListener(e -> edits.add(e.getEdit()));
			// Gain and loss arrive in pairs with no typing in between.
			for (FocusListener listener : notes.getEditor().getFocusListeners()) {
				listener.focusGained(new FocusEvent(notes.getEditor(), FocusEvent.FOCUS_GAINED));
				listener.focusLost(new FocusEvent(notes.getEditor(), FocusEvent.FOCUS_LOST));
			}

			assertTrue(edits.isEmpty());
		});
	}

	/** The undo step of notes typed for a task before the selection moves on belongs to that task. */
	@Test
	public void undoingNotesTypedBeforeTheSelectionMovesOnGivesTheTaskItsOldNotes() throws Exception {
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			Task[] tasks = projectWithTwoTasks();
			tasks[0].setNotes("<p>first</p>");
			tasks[1].setNotes("<p>second</p>");
			JTaskNotesView notes = new JTaskNotesView();
			notes.setTasks(Arrays.asList(tasks[0]));
			List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
			notes.addUndoableEditListener(e -> edits.add(e.getEdit()));
			FocusListener[] listeners = notes.getEditor().getFocusListeners();
			for (FocusListener listener : listeners)
				listener.focusGained(new FocusEvent(notes.getEditor(), FocusEvent.FOCUS_GAINED));
			// The typing happens while the first task is shown.
			notes.getEditor().setText("<p>typed</p>");
			notes.setTasks(Arrays.asList(tasks[1]));
			for (FocusListener listener : listeners)
				listener.focusLost(new FocusEvent(notes.getEditor(), FocusEvent.FOCUS_LOST));
			// The text was stored on the task that was shown when it was typed.
			assertTrue(tasks[0].getNotes().contains("typed"));
			// Undoing every recorded edit must restore only the first task's notes.
			for (UndoableEdit edit : edits)
				edit.undo();

			assertEquals("<p>second</p>", tasks[1].getNotes());
			assertEquals("<p>first</p>", tasks[0].getNotes());
		});
	}

	/** Work typed in weeks on the Details page sets the task's work unit and leaves its duration unit. */
	@Test
	public void workTypedInWeeksLeavesTheDurationUnit() throws Exception {
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			Task[] tasks = projectWithTwoTasks();
			// The duration unit is read before the edit, for comparison afterwards.
			String durationUnit = tasks[0].getDurationUnit();
			JTaskDetailsView details = new JTaskDetailsView();
			details.setTasks(Arrays.asList(tasks[0]));
			JFormattedTextField work = workField(details);
			// The number is followed by the week unit symbol, for example "3" plus the WEEK
			// symbol.
			work.setText("3" + DurationManager.WEEK);
			work.postActionEvent();

			assertEquals(DurationManager.WEEK, tasks[0].getWorkUnit());
			assertEquals(durationUnit, tasks[0].getDurationUnit());
		});
	}

	/** The field of the Details page that the work handler listens to. */
	private static JFormattedTextField workField(Container container) {
		// The field is found by the simple class name of its listener, so renaming WorkHandler
		// makes this return null.
		for (Component component : container.getComponents()) {
			if (component instanceof JFormattedTextField)
				for (ActionListener listener : ((JFormattedTextField) component).getActionListeners())
					if (listener.getClass().getSimpleName().equals("WorkHandler"))
						return (JFormattedTextField) component;
			if (component instanceof Container) {
				JFormattedTextField field = workField((Container) component);
				if (field != null)
					return field;
			}
		}
		return null;
	}
}
