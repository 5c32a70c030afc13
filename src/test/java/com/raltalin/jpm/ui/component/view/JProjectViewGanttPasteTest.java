/*
 * Drives the Gantt table and the portfolio table of a newly opened main window through their
 * action-map actions (copy, paste, unlink), then checks the resulting tasks, links, undo history
 * and trial messages. Each test runs its body through JApplicationTest.onEventThread or
 * inTrialOnEventThread, with the temporary folder as home, and builds its tasks directly on the
 * model. It fires the actions with a plain ActionEvent, then disposes the window and destroys the
 * splash screen. Results are written into one-element arrays inside the lambda, because a lambda
 * can only capture effectively final locals, and are asserted after the block returns.
 */
package com.raltalin.jpm.ui.component.view;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.Main;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.JApplicationTest;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.undo.ExtendedUndoManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copy and paste in the Gantt table of a new project, and of projects in the portfolio.
 */
public class JProjectViewGanttPasteTest {

	/**
	 * TemporaryFolder gives each test a fresh directory, used as the home root, and deletes it
	 * after the test.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** A copied pair of linked tasks is pasted with its link between the two new tasks. */
	@Test
	public void pastedLinkedTasksKeepTheirLink() throws Exception {
		final Task[] project = new Task[1];
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			JApplication application = JApplicationTest.openMainWindowWithNewProject();
			JProjectViewGantt view = (JProjectViewGantt) application.getWorkspace().getJProject().getAreaView()
					.getViewComponent(JAreaView.GANTT);
			JTreeTable table = view.getGantt().getTreeTable();
			project[0] = table.getProject();
			Company company = project[0].getCompany();
			Task first = new Task(company.getIdGenerator().getNewId());
			Task second = new Task(company.getIdGenerator().getNewId());
			project[0].addChild(first, false);
			project[0].addChild(second, false);
			// 8 * 3600000L is eight hours in milliseconds.
			first.changeDuration(8 * 3600000L);
			second.changeDuration(8 * 3600000L);
			Dependency link = new Dependency(company.getIdGenerator().getNewId(), Dependency.DEPENDENCY_FINISH_TO_START);
			link.setPredecessor(first);
			link.setSuccessor(second);
			Task.addDependency(link, false);

			ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null);
			// Rows 0 and 1 are the two tasks just added, so the copy takes both of them together
			// with the link between them.
			table.setRowSelectionInterval(0, 1);
			table.getActionMap().get("copy").actionPerformed(event);
			// The paste runs with row 1 selected. The assertions below expect the two copies at
			// child indexes 2 and 3, after both originals.
			table.setRowSelectionInterval(1, 1);
			table.getActionMap().get("paste").actionPerformed(event);
			application.dispose();
			Main.splashScreen.destroySplash();
		});

		// Two originals plus two copies make 4 children.
		assertEquals(4, project[0].getChildNumber());
		Task pasted = project[0].getChildAt(3);
		assertEquals(1, pasted.getPredecessorDependencies().size());
		// The copy's predecessor must be the other copy at index 2, not the original first task,
		// so the link was rewired between the pasted tasks.
		assertEquals(project[0].getChildAt(2), pasted.getPredecessorDependencies().get(0).getPredecessor());
	}

	/** Unlinking two linked tasks is one undo step, which brings the link back once. */
	@Test
	public void unlinkIsOneUndoStep() throws Exception {
		final Task[] project = new Task[1];
		// edits[0] and edits[1] hold the size of the undo history before and after the unlink.
		final int[] edits = new int[2];
		JApplicationTest.onEventThread(home.getRoot(), () -> {
			JApplication application = JApplicationTest.openMainWindowWithNewProject();
			JProjectViewGantt view = (JProjectViewGantt) application.getWorkspace().getJProject().getAreaView()
					.getViewComponent(JAreaView.GANTT);
			JTreeTable table = view.getGantt().getTreeTable();
			project[0] = table.getProject();
			Company company = project[0].getCompany();
			JApplicationTest.addTasks(project[0], 2);
			Dependency link = new Dependency(company.getIdGenerator().getNewId(), Dependency.DEPENDENCY_FINISH_TO_START);
			link.setPredecessor(project[0].getChildAt(0));
			link.setSuccessor(project[0].getChildAt(1));
			Task.addDependency(link, false);
			ExtendedUndoManager undoManager = (ExtendedUndoManager) company.getUndoManager();
			// The count is read after the link exists, so only edits made by the unlink itself are
			// measured.
			edits[0] = undoManager.getEdits().size();

			table.setRowSelectionInterval(0, 1);
			table.getActionMap().get("unlink").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
			edits[1] = undoManager.getEdits().size();
			// The undo runs inside the event-thread block, so the assertion after it sees the
			// restored state.
			undoManager.undo();
			application.dispose();
			Main.splashScreen.destroySplash();
		});

		// Exactly one new edit means the unlink was recorded as a single undo step.
		assertEquals(edits[0] + 1, edits[1]);
		// Exactly one predecessor link after one undo means the link came back once, neither
		// missing nor doubled.
		assertEquals(1, project[0].getChildAt(1).getPredecessorDependencies().size());
	}

	/** In the trial, the tasks pasted past 20 are refused with the trial message; the ones before stay. */
	@Test
	public void pastedTasksStopAtTheTrialLimit() throws Exception {
		final List<Object> messages = new ArrayList<Object>();
		final Task[] project = new Task[1];
		JApplicationTest.inTrialOnEventThread(home.getRoot(), () -> {
			JApplication application = JApplicationTest.openMainWindowWithNewProject();
			JProjectViewGantt view = (JProjectViewGantt) application.getWorkspace().getJProject().getAreaView()
					.getViewComponent(JAreaView.GANTT);
			JTreeTable table = view.getGantt().getTreeTable();
			project[0] = table.getProject();
			JApplicationTest.addTasks(project[0], 18);

			ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null);
			// Rows 0 to 2 copy three tasks into a project that already holds 18, which would take
			// it past the 20-task trial limit.
			table.setRowSelectionInterval(0, 2);
			table.getActionMap().get("copy").actionPerformed(event);
			table.setRowSelectionInterval(17, 17);
			// The timer returned by answerDialogs is stopped right after the paste, and the
			// messages list it fills is compared at the end.
			Timer timer = JApplicationTest.answerDialogs(null, messages);
			table.getActionMap().get("paste").actionPerformed(event);
			timer.stop();
			application.dispose();
			Main.splashScreen.destroySplash();
		});

		// A total of 20 means the paste stopped at the limit and kept the copies made before it.
		// The list holding one trial message means the refusal was reported once.
		assertEquals(20, project[0].getTaskList(true).size());
		assertEquals(Arrays.<Object>asList(I18nTexts.I18N_MESSAGES.getString("task.trial.message")), messages);
	}

	/** In the trial, a pasted project whose tasks would take the portfolio past 20 is refused. */
	@Test
	public void pastedProjectPastTheTrialLimitIsRefused() throws Exception {
		final List<Object> messages = new ArrayList<Object>();
		final Task[] root = new Task[1];
		JApplicationTest.inTrialOnEventThread(home.getRoot(), () -> {
			JApplication application = JApplicationTest.openMainWindowWithNewProject();
			JProjectViewPortfolio view = (JProjectViewPortfolio) application.getWorkspace().getJProject()
					.getAreaView().getViewComponent(JAreaView.PORTFOLIO);
			Company company = view.getEps().getProject().getCompany();
			root[0] = company.getRootTask();
			// The current project gets 11 tasks. A second copy of that project would bring 11
			// more, past 20.
			JApplicationTest.addTasks(company.getCurrentTask(), 11);

			ActionEvent event = new ActionEvent(view.getEps(), ActionEvent.ACTION_PERFORMED, null);
			// Row 0 of the portfolio table is copied as the project that holds those tasks.
			view.getEps().setRowSelectionInterval(0, 0);
			view.getEps().getActionMap().get("copy").actionPerformed(event);
			Timer timer = JApplicationTest.answerDialogs(null, messages);
			view.getEps().getActionMap().get("paste").actionPerformed(event);
			timer.stop();
			application.dispose();
			Main.splashScreen.destroySplash();
		});

		// the project and its 11 tasks
		assertEquals(12, root[0].getTaskList(true).size());
		// A single trial message, together with the unchanged count of 12 above, shows the whole
		// project was refused rather than pasted in part.
		assertEquals(Arrays.<Object>asList(I18nTexts.I18N_MESSAGES.getString("task.trial.message")), messages);
	}
}
