package com.raltalin.jpm.ui.component.view;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.Main;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.JApplicationTest;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

import java.awt.event.ActionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copy and paste in the Gantt table of a new project.
 */
public class JProjectViewGanttPasteTest {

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
			first.changeDuration(8 * 3600000L);
			second.changeDuration(8 * 3600000L);
			Dependency link = new Dependency(company.getIdGenerator().getNewId(), Dependency.DEPENDENCY_FINISH_TO_START);
			link.setPredecessor(first);
			link.setSuccessor(second);
			Task.addDependency(link, false);

			ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null);
			table.setRowSelectionInterval(0, 1);
			table.getActionMap().get("copy").actionPerformed(event);
			table.setRowSelectionInterval(1, 1);
			table.getActionMap().get("paste").actionPerformed(event);
			application.dispose();
			Main.splashScreen.destroySplash();
		});

		assertEquals(4, project[0].getChildNumber());
		Task pasted = project[0].getChildAt(3);
		assertEquals(1, pasted.getPredecessorDependencies().size());
		assertEquals(project[0].getChildAt(2), pasted.getPredecessorDependencies().get(0).getPredecessor());
	}
}
