/*
 * A Swing panel base that shows and edits the properties of a selection of tasks, with subclasses
 * supplying the contents, listeners and value loading. setTasks detaches task and company
 * listeners from the previous selection, works out flags for the new one, and either blanks the
 * view or builds a fresh undo handler from the selected document's undo manager before loading
 * values and reattaching listeners.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public abstract class JTaskAbstractView extends JPanel {
	private static final long serialVersionUID = 1L;

	protected UndoHandler undoHandler;
	protected EventListenerList listeners;
	protected List<Task> tasks = new LinkedList<Task>();
	protected TaskListener taskHandler;
	protected CompanyListener companyHandler;

	/**
	 * Each flag is true when at least one task in the list last passed to setTasks has that
	 * property; all are reset at every call.
	 */
	protected boolean isProject;
	protected boolean isPhase;
	protected boolean isSplitted;
	protected boolean isParentSplitted;
	protected boolean isEmpty;
	protected boolean isExternal;

	/**
	 * The abstract factories run from this constructor, before any subclass field initializers, so
	 * implementations cannot rely on their own fields yet; createContents also runs before both
	 * handlers are assigned.
	 */
	public JTaskAbstractView() {
		listeners = new EventListenerList();
		setLayout(new BorderLayout());
		add(createContents(), BorderLayout.CENTER);
		taskHandler = createTaskHandler();
		companyHandler = createCompanyHandler();
	}

	protected abstract JComponent createContents();

	protected abstract TaskListener createTaskHandler();

	protected abstract CompanyListener createCompanyHandler();

	public void setTasks(List<Task> tasks) {

		// remove listeners.
		if (!this.tasks.isEmpty()) {
			for (Task task : this.tasks) {
				task.removeTaskListener(taskHandler);
			}
			// The company listener is attached and removed through the first task's company only.
			this.tasks.get(0).getCompany().removeCompanyListener(companyHandler);
		}

		isProject = false;
		isPhase = false;
		isEmpty = false;
		isExternal = false;
		isSplitted = false;
		isParentSplitted = false;

		for (Task task : tasks) {
			if (task.isEmpty())
				isEmpty = true;
			if (task.isExternal())
				isExternal = true;
			// A task counts as a phase when it has children and is not split.
			if (!task.isLeaf() && !task.isSplitted())
				isPhase = true;
			if (task.isProject())
				isProject = true;
			if (task.isSplitted())
				isSplitted = true;
			if (task.isParentSplitted())
				isParentSplitted = true;
		}

		// A single empty task blanks the whole view; in this branch this.tasks is not replaced and
		// the old list keeps its listeners removed.
		if (tasks.isEmpty() || isEmpty) {
			setEmptyValues();
		} else {
			this.tasks = tasks;
			removeUndoableEditListener(undoHandler);
			removeUndoListeners();
			CompanyDocument selectedDocument = (CompanyDocument) SwingCommon.getProjectDocumentManager()
					.getSelectedDocument();
			undoHandler = new UndoHandler(selectedDocument.getUndoManager());
			// Values are loaded before the new undo handler is registered, so edits fired while
			// loading are not recorded by it.
			initValues();
			updateValues();
			addUndoableEditListener(undoHandler);
			addUndoListeners();
			updateEnableState();

			// add listeners
			for (Task task : this.tasks) {
				task.addTaskListener(taskHandler);
			}
			tasks.get(0).getCompany().addCompanyListener(companyHandler);
		}
	}

	protected abstract void setEmptyValues();

	protected abstract void updateEnableState();

	protected abstract void addListeners();

	protected abstract void removeListeners();

	protected abstract void addUndoListeners();

	protected abstract void removeUndoListeners();

	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	protected void fireUndoableEditHappened(UndoableEditEvent event) {

		// Guaranteed to return a non-null array
		EventListener[] registered = listeners.getListeners(UndoableEditListener.class);
		// Notify the listeners in registration order
		for (EventListener listener : registered) {
			((UndoableEditListener) listener).undoableEditHappened(event);
		}
	}

	protected abstract void initValues();

	protected abstract void updateValues();

}
