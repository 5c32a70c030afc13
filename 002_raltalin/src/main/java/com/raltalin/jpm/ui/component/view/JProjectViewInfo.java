/*
 * Shows and edits one project task's general information in a Swing form: name, code, manager,
 * client, estimated start, budget and scope text. setProject moves the view's task and company
 * listeners and its undo handler to the new task, then updateValues fills every field from the
 * task and from the user's permissions. Field listeners write user changes back to the task and,
 * apart from live name and description typing, wrap each change in an undoable edit sent through
 * fireUndoableEditHappened. updateValues detaches the field listeners while it writes into the
 * fields, so only user input produces edits, and task and company events call back into it to keep
 * the form current.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.util.CostFormat;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
import com.raltalin.jpm.undo.ClientInsertEdit;
import com.raltalin.jpm.undo.ClientNameEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ProjectBudgetEdit;
import com.raltalin.jpm.undo.ProjectClientEdit;
import com.raltalin.jpm.undo.ProjectCodeEdit;
import com.raltalin.jpm.undo.ProjectDescriptionEdit;
import com.raltalin.jpm.undo.ProjectManagerEdit;
import com.raltalin.jpm.undo.ProjectManagerSelectEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * setProject touches the fields that createContentsInfo creates, so createContents must have run
 * before the first setProject call.
 */
public class JProjectViewInfo extends JProjectView {
	private static final long serialVersionUID = 1L;
	private JLabel projectScopeLabel;
	private JLabel projectBudgetLabel;
	private JLabel projectStartLabel;
	private JLabel projectClientLabel;
	private JLabel projectManagerLabel;
	private JLabel projectCodeLabel;
	private JLabel projectNameLabel;
	private JTextField projectNameField;
	private JTextField projectCodeField;
	private JFormattedTextField budgetField;
	private JComboBox clientCombo;
	private JComboBox projectManagerSelector;
	private JDatePicker projectStartDatePicker;
	private JTextArea projectDescriptionArea;
	/**
	 * Listeners are held in fields so addListeners and removeListeners can detach and reattach the
	 * very same instances around each updateValues.
	 */
	private DocumentListener projectNameDocumentListener;
	private NameHandler taskNameListener;
	private DescriptionHandler taskDescriptionListener;
	private CodeHandler taskCodeListener;
	private BudgetHandler budgetListener;
	private ClientHandler clientListener;
	private ManagerSelectorHandler projectManagerListener;
	private CompanyListener companyHandler;
	private DateSelectionListener projectStartDateListener;
	private DocumentListener projectDescriptionDocumentListener;
	/**
	 * Formats and parses the budget field through an InternationalFormatter; setProject gives it
	 * the company's root task before any value is shown.
	 */
	private CostFormat budgetFormat;

	/**
	 * Registered on the current project by setProject and removed again before the project is
	 * replaced, so a previous task stops refreshing this view.
	 */
	private TaskListener taskHandler = new TaskHandler();
	
	/**
	 * Only the listeners are built here; the Swing components are created later by
	 * createContentsInfo, and the listeners reach them, like the inherited project, through fields
	 * at event time.
	 */
	public JProjectViewInfo() {
		companyHandler = new CompanyHandler();
		taskNameListener = new NameHandler();
		taskDescriptionListener = new DescriptionHandler();
		taskCodeListener = new CodeHandler();
		budgetListener = new BudgetHandler();
		clientListener = new ClientHandler();
		projectManagerListener = new ManagerSelectorHandler();
		// While the user types, each insert or removal passes the current text to setChangingName
		// without an undo edit; the committed rename and its edit come from NameHandler. The call
		// is queued with invokeLater so it runs after the document has finished notifying its
		// listeners rather than inside that notification. An empty field is skipped, so clearing
		// the name never reaches the task.
		projectNameDocumentListener = new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (!projectNameField.getText().equals("")) {
							project.setChangingName(projectNameField.getText());
						}
					}
				});
			}
			public void insertUpdate(DocumentEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (!projectNameField.getText().equals("")) {
							project.setChangingName(projectNameField.getText());
						}
					}
				});
			}
			// Plain text fields fire changedUpdate only for attribute changes, which carry no new
			// text.
			public void changedUpdate(DocumentEvent e) {
			}
		};
		// Writes the description into the task on every keystroke, with no undo edit;
		// DescriptionHandler records one undoable edit when focus leaves. The equality check makes
		// no call when an insert or removal leaves the text equal to the task's.
		projectDescriptionDocumentListener = new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				if (!projectDescriptionArea.getText().equals( project.getDescription())) {
					project.setDescription(projectDescriptionArea.getText());
				}
			}
			public void insertUpdate(DocumentEvent e) {
				if (!projectDescriptionArea.getText().equals( project.getDescription())) {
					project.setDescription(projectDescriptionArea.getText());
				}
			}
			public void changedUpdate(DocumentEvent e) {
			}
		};
		projectStartDateListener = new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent dateSelectionEvent) {
				// The old constraint is rebuilt as an SNET on its own date whatever kind it was,
				// so the value recorded for undo is always an SNET.
				SNET oldConstraint = new SNET(project.getConstraint()
						.getDate());
				SNET newConstraint = new SNET(dateSelectionEvent.getFirstDate());

				TaskConstraintEdit constraintEdit = new TaskConstraintEdit(
						project, oldConstraint, newConstraint, "09/11/09 12:37:09");
				// The compound reschedule edit is created before setConstraint and rescheduleTree
				// run, so anything it takes from the project reflects the state before the move;
				// the constraint edit is added to it and it is closed before being fired as one
				// event.
				ExtendedCompoundEdit edit = ExtendedCompoundEdit
						.createReschedulSingleEdit(project, constraintEdit);
				project.setConstraint(newConstraint);
				edit.addEdit(constraintEdit);

				edit.end();
				// Reschedules from the project after the new constraint is in place, so dependent
				// dates follow the new start.
				TaskPlanner.rescheduleTree(project);
				// Inside this anonymous listener this is the listener object, so it, not the view,
				// is the event source.
				UndoableEditEvent undoEvent = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(undoEvent);
			}
		};
	}
	
	protected void updateDetailsAndToolbar() {
	}

	/**
	 * The old project and its company lose this view's listeners before super.setProject replaces
	 * this.project, after which the reference to them is gone. The enabled states set below by
	 * build flag are provisional: updateValues, called afterwards, sets them again from the user's
	 * permissions.
	 */
	public void setProject(Task project, boolean firstTime,
			UndoManager undoManager) {
		if (this.project != null) {
			this.project.removeTaskListener(taskHandler);
			this.project.getCompany().removeCompanyListener(companyHandler);
		}
		super.setProject(project, firstTime, undoManager);

		if (this.project != null) {
			if (BuildFlags.VIEWER) {
				projectNameField.setEnabled(false);
				projectCodeField.setEnabled(false);
				clientCombo.setEnabled(false);
				projectManagerSelector.setEnabled(false);
				projectStartDatePicker.setEnabled(false);
				budgetField.setEnabled(false);
				projectDescriptionArea.setEnabled(false);
			} else {
				// Equivalent to !MULTIPROJECT || parent != null: in a multiproject build the top
				// task, which has no parent, cannot be renamed here.
				if(!BuildFlags.MULTIPROJECT || (BuildFlags.MULTIPROJECT && project.getParent() != null)) {
					projectNameField.setEnabled(true);
				} else {
					projectNameField.setEnabled(false);
				}
				projectCodeField.setEnabled(true);
				clientCombo.setEnabled(true);
				projectManagerSelector.setEnabled(true);
				projectStartDatePicker.setEnabled(true);
				budgetField.setEnabled(true);
				projectDescriptionArea.setEnabled(true);
			}

			// The format needs the root task before updateValues puts the budget into the field.
			budgetFormat.setRootTask(project.getCompany().getRootTask());
			updateValues();

			new JTextComponentUndoHandler(projectNameField);
			new JTextComponentUndoHandler(projectCodeField);
			new JTextComponentUndoHandler(budgetField);
			new JTextComponentUndoHandler(projectDescriptionArea);
			// Listeners are attached after the fields are filled, and the view's undo listener is
			// swapped for one bound to the given undoManager so later edits from this view land in
			// that manager's history.
			this.project.addTaskListener(taskHandler);
			this.project.getCompany().addCompanyListener(companyHandler);
			removeUndoableEditListener(undoHandler);
			undoHandler = new UndoHandler(undoManager);
			addUndoableEditListener(undoHandler);
		} else {
			// With no project every editor is disabled and updateValues blanks the fields.
			projectNameField.setEnabled(false);
			projectCodeField.setEnabled(false);
			clientCombo.setEnabled(false);
			projectManagerSelector.setEnabled(false);
			projectStartDatePicker.setEnabled(false);
			budgetField.setEnabled(false);
			projectDescriptionArea.setEnabled(false);

			updateValues();
		}
	}

	/**
	 * Lays out label and editor pairs on a four-column grid: name and code on row 0, manager and
	 * client on row 1, estimated start and budget on row 2, and the scope text on row 3 across the
	 * remaining width. The labels are kept in fields because updateValues enables and disables
	 * them together with their editors.
	 */
	private JPanel createContentsInfo() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		Insets insets = new Insets(5, 5, 5, 5);
		
		// info 1
		JPanel infoPanel1 = new JPanel();
		infoPanel1.setLayout(new GridBagLayout());
		projectNameField = new JTextField(30);
		projectCodeField = new JTextField(30);
		
		clientCombo = new JComboBox();
		// Editable so a name matching no client can be typed; ClientHandler turns such text into a
		// new client. updateValues later narrows this to users who may add clients.
		clientCombo.setEditable(true);
		// A client typed in the Clients view is added empty and named after, so the list is read
		// again each time it opens.
		clientCombo.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				((CompanyHandler) companyHandler).refresh();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		projectManagerSelector = new JComboBox();
		// Editable so a free-text manager name can be entered; ManagerSelectorHandler stores such
		// text as a plain name instead of a user.
		projectManagerSelector.setEditable(true);
		budgetFormat = new CostFormat();
		budgetField = new JFormattedTextField();
		budgetField.setHorizontalAlignment(JTextField.RIGHT);
		// The formatter parses typed text through budgetFormat when commitEdit runs and formats
		// the value set by updateValues.
		budgetField.setFormatterFactory(new DefaultFormatterFactory(
				new InternationalFormatter(budgetFormat)));

		// Project start date DatePicker
		projectStartDatePicker = new JDatePicker(true);
		projectStartDatePicker.setDateFormat(DateFormat.LONG, DateFormat.MEDIUM);
		// A failure in these two settings is only logged, so the rest of the form is still built.
		try {
			projectStartDatePicker.setEmptySelectionText("");
			projectStartDatePicker.setEmptySelectionAllowed(false);
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}

		projectDescriptionArea = new JTextArea(7, 30);
		projectDescriptionArea.setLineWrap(true);
		projectDescriptionArea.setWrapStyleWord(true);

		// Viewer builds start with every editor disabled even before a project is set.
		if (BuildFlags.VIEWER) {
			projectNameField.setEnabled(false);
			projectCodeField.setEnabled(false);
			clientCombo.setEnabled(false);
			projectManagerSelector.setEnabled(false);
			budgetField.setEnabled(false);
			projectStartDatePicker.setEnabled(false);
			projectDescriptionArea.setEnabled(false);
		}

	    projectNameLabel = new JLabel(I18nTexts.I18N_RP.getString("project.name") + ":");
		infoPanel1.add(projectNameLabel , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				insets, 0, 0));
		infoPanel1.add(projectNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		
		projectCodeLabel = new JLabel(I18nTexts.I18N_RP.getString("project.code") + ":");
		infoPanel1.add(projectCodeLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				insets, 0, 0));
		infoPanel1.add(projectCodeField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));

	
		projectManagerLabel = new JLabel(I18nTexts.I18N_RP.getString("project.manager") + ":");
		infoPanel1.add(projectManagerLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				insets, 0, 0));
		infoPanel1.add(projectManagerSelector, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		
		// The client row exists only in multiproject builds; clientCombo and its listeners are
		// still created in every build, just not shown, while projectClientLabel stays null, which
		// is why updateValues guards it with the same flag.
		if (BuildFlags.MULTIPROJECT) {
			projectClientLabel = new JLabel(I18nTexts.I18N_RP.getString("project.client") + ":");
			infoPanel1.add(projectClientLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					insets, 0, 0));
			infoPanel1.add(clientCombo, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					insets, 0, 0));
		}

		projectStartLabel = new JLabel(I18nTexts.I18N_RP.getString("project.estimatedStart") + ":");
		infoPanel1.add(projectStartLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				insets, 0, 0));
		infoPanel1.add(projectStartDatePicker, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));

		projectBudgetLabel = new JLabel(I18nTexts.I18N_RP.getString("project.budget") + ":");
		infoPanel1.add(projectBudgetLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				insets, 0, 0));
		infoPanel1.add(budgetField, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		



		projectScopeLabel = new JLabel(I18nTexts.I18N_RP.getString("project.scope") + ":");
		infoPanel1.add(projectScopeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				insets, 0, 0));
		// The scope area is the only cell in this panel with vertical weight, so all extra height
		// goes to it.
		infoPanel1.add(new JScrollPane(projectDescriptionArea), new GridBagConstraints(1, 3, 4, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
				insets, 0, 0));
		

		// main stuff add
		panel.add(infoPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 0), 9, 0));

		// Sets the picker to the JVM default zone read at the moment of the change, not to
		// anything carried by the event.
		TimeZoneManager.getInstance().addTimeZoneManagerListener(
				new TimeZoneManagerListener() {
			public void timeZoneChanged(TimeZoneManagerEvent e) {
				projectStartDatePicker.setTimeZone(TimeZone
						.getDefault());
			}
		});
		return panel;
	}



	/**
	 * Puts the info panel in the centre; the view itself is made non-focusable so keyboard focus
	 * lands on the editors inside it.
	 */
	protected JPanel createContents() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		panel.add(createContentsInfo(), BorderLayout.CENTER);
		this.setFocusable(false);
		return panel;
	}


	/**
	 * Rebuilds the whole form from this.project. Listeners come off first because setText,
	 * setModel, setSelectedItem and setSelectedDate below would otherwise fire the handlers and
	 * record the program's own writes as user edits; addListeners at the end restores them. Each
	 * editor is enabled only outside viewer builds and when the user holds the matching right:
	 * project info for most fields, task schedule for the start date, project managers for the
	 * manager combo.
	 */
	private void updateValues() {
		removeListeners();
		if (this.project != null) {
			User user = SessionManager.getInstance().getUser();

			// In multiproject builds the name also needs a parent, matching the rule in
			// setProject.
			if (BuildFlags.MULTIPROJECT) {
				projectNameField.setEnabled(!BuildFlags.VIEWER
						&& Permission.canChangeProjectInfo(user, project)
						&& this.project.getParent() != null);
			} else {
				projectNameField.setEnabled(!BuildFlags.VIEWER
						&& Permission
								.canChangeProjectInfo(user, this.project));
			}
			projectNameLabel.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			projectCodeLabel.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			projectCodeField.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			projectScopeLabel.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			projectDescriptionArea.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			projectStartLabel.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeTaskSchedule(user, this.project));
			projectStartDatePicker
					.setEnabled(!BuildFlags.VIEWER
							&& Permission.canChangeTaskSchedule(user,
									this.project));
			if (BuildFlags.MULTIPROJECT) {
				projectClientLabel.setEnabled(!BuildFlags.VIEWER
						&& Permission.canChangeProjectInfo(user, this.project));
				clientCombo.setEnabled(!BuildFlags.VIEWER
						&& Permission.canChangeProjectInfo(user, this.project));
				// Example: a user who may change project info but not add clients gets an enabled,
				// non-editable combo, able to pick a listed client but not type a new one.
				clientCombo.setEditable(!BuildFlags.VIEWER
						&& Permission.canChangeProjectInfo(user, this.project)
						&& Right.canAddClients(user));
			}
			projectBudgetLabel.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			budgetField.setEnabled(!BuildFlags.VIEWER
					&& Permission.canChangeProjectInfo(user, this.project));
			projectManagerLabel.setEnabled(!BuildFlags.VIEWER
					&& Permission.canAssignProjectManagers(user, this.project));
			projectManagerSelector.setEnabled(!BuildFlags.VIEWER
					&& Permission.canAssignProjectManagers(user, this.project));
			projectNameField.setText(this.project.getName());
			projectCodeField.setText(this.project.getCode());
			projectStartDatePicker.setSelectedDate(this.project.getConstraint()
					.getDate());
			
			budgetField.setValue( this.project.getCostBudget() );

			// Clients with empty names are left out of the list.
			clientCombo.setModel(new DefaultComboBoxModel( this.project.getCompany().getNonEmptyClients().toArray() ));
			clientCombo.setSelectedItem(this.project.getClient());
			List pmList = User.getPMList(this.project.getCompany()
					.getUsers());
			projectManagerSelector.setModel(new DefaultComboBoxModel(pmList
					.toArray()));
			// The model holds users while the task supplies a name; because this combo is
			// editable, JComboBox accepts a selection that is not in its list, so a free-text name
			// is still shown.
			projectManagerSelector.setSelectedItem(this.project
					.getManagerName());
			// If this runs while the area's own document is still notifying, as when a keystroke's
			// setDescription leads the task to report projectDescriptionChanged, the document
			// refuses the mutation with IllegalStateException; it is ignored and the typed text
			// stays.
			try {
				projectDescriptionArea.setText(this.project.getDescription());			
			} catch (IllegalStateException e) {
			}
		} else {
			// Without a project every field is blanked and both combos get empty models.
			projectNameField.setText("");
			projectCodeField.setText("");
			projectStartDatePicker.setSelectedDate(null);
			budgetField.setValue( 0 );
			clientCombo.setModel(new DefaultComboBoxModel() );
			projectManagerSelector.setModel(new DefaultComboBoxModel(
					new Object[] {}));
			try {
				projectDescriptionArea.setText("");
			} catch (IllegalStateException e) {
			}
		}

		addListeners();
	}

	/**
	 * Must mirror removeListeners exactly. Swing keeps duplicate registrations, so a listener
	 * added here without a matching removal would be attached once more on every updateValues and
	 * fire that many times, and it would also fire during updateValues itself.
	 */
	private void addListeners() {
		projectNameField.addActionListener(taskNameListener);
		projectNameField.addFocusListener(taskNameListener);
		projectNameField.getDocument().addDocumentListener(
				projectNameDocumentListener);
		projectCodeField.addActionListener(taskCodeListener);
		projectCodeField.addFocusListener(taskCodeListener);
		clientCombo.addItemListener(clientListener);
		projectManagerSelector.addItemListener(projectManagerListener);
		projectStartDatePicker.addDateSelectionListener(projectStartDateListener);
		budgetField.addActionListener(budgetListener);
		budgetField.addFocusListener(budgetListener);
		projectDescriptionArea.addFocusListener(taskDescriptionListener);
		projectDescriptionArea.getDocument().addDocumentListener(
				projectDescriptionDocumentListener);
	}

	private void removeListeners() {
		projectNameField.removeActionListener(taskNameListener);
		projectNameField.removeFocusListener(taskNameListener);
		projectNameField.getDocument().removeDocumentListener(
				projectNameDocumentListener);
		projectCodeField.removeActionListener(taskCodeListener);
		projectCodeField.removeFocusListener(taskCodeListener);
		clientCombo.removeItemListener(clientListener);
		projectManagerSelector.removeItemListener(projectManagerListener);
		projectStartDatePicker.removeDateSelectionListener(projectStartDateListener);
		budgetField.removeActionListener(budgetListener);
		budgetField.removeFocusListener(budgetListener);
		projectDescriptionArea.removeFocusListener(taskDescriptionListener);
		projectDescriptionArea.getDocument().removeDocumentListener(
				projectDescriptionDocumentListener);
	}

	/**
	 * Each of these task events refreshes the whole form; other callbacks are not overridden here.
	 */
	private class TaskHandler extends TaskAdapter {
		public void projectChanged(TaskEvent taskEvent) {
			updateValues();
		}
		public void nameChanged(TaskEvent taskEvent) {
			updateValues();
		}
		public void notesChanged(TaskEvent taskEvent) {
			updateValues();
		}
		public void dataChanged(TaskEvent taskEvent) {
			updateValues();
		}
		public void projectDescriptionChanged(TaskEvent taskEvent) {
			updateValues();
		}
	}
	
	/**
	 * Keeps the client list in step with the company's clients; refresh is also called directly
	 * when the client popup opens.
	 */
	private class CompanyHandler extends CompanyAdapter {
		public void clientAdded(CompanyEvent itemEvent) {
			refresh();
		}

		public void clientRemoved(CompanyEvent itemEvent) {
			refresh();
		}

		/**
		 * clientListener is detached while the model is swapped and the selection restored, so the
		 * refresh is not taken for a user choice that would reassign the client.
		 */
		private void refresh() {
			clientCombo.removeItemListener(clientListener);
			clientCombo.setModel(new DefaultComboBoxModel(project.getCompany().getNonEmptyClients().toArray()));
			clientCombo.setSelectedItem(project.getClient());
			clientCombo.addItemListener(clientListener);
		}
	}

	/**
	 * Handles a manager pick. A User from the list, or a null selection, is assigned as the
	 * project's manager user; any other value, such as typed text, is stored as a manager name.
	 * Each edit also carries the other form, the current name or the assigned user, so undo can
	 * restore both.
	 */
	private class ManagerSelectorHandler implements ItemListener {
		private void doIt() {
			Object value = projectManagerSelector.getSelectedItem();
			if (value == null || value instanceof User) {
				User oldPM = project.getAssignedProjectManager();
				User newPM = (User) value;
				ProjectManagerSelectEdit edit = new ProjectManagerSelectEdit(
						project, oldPM, project.getManagerName(), newPM, "05/10/2009 15:00:02");
				project.assignProjectManager(newPM);
				UndoableEditEvent undoEvent = new javax.swing.event.UndoableEditEvent(
						this, edit);
				fireUndoableEditHappened(undoEvent);
			} else {
				String oldPMName = project.getManagerName();
				String newPMName = value.toString();
				ProjectManagerEdit edit = new ProjectManagerEdit(project,
						oldPMName, project.getAssignedProjectManager(), newPMName, "05/10/2009 15:00:03");
				project.setManager(newPMName);
				UndoableEditEvent undoEvent = new javax.swing.event.UndoableEditEvent(
						this, edit);
				fireUndoableEditHappened(undoEvent);
			}
		}

		/**
		 * JComboBox reports DESELECTED for the old item as well as SELECTED for the new one;
		 * acting on SELECTED alone runs doIt once per change.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				doIt();
			}
		}
	}
	
	/**
	 * Applies a client choice. The selection is a listed Client, non-empty typed text, or the
	 * empty entry, giving three cases: assign, create then assign, or clear. The outer test on the
	 * current client does not change the outcome, since in its first half the current client is
	 * null anyway.
	 */
	private class ClientHandler implements ItemListener {
		private void doIt() {
			if( project.getClient() == null ) {
				Object sel = clientCombo.getSelectedItem();
				if( sel instanceof Client ) {
					Client oldClient = null;
					Client newClient = (Client) sel;
					ProjectClientEdit edit = new ProjectClientEdit(project, oldClient,
							newClient, "05/10/2009 15:00:00");
					project.setClient(newClient);
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, edit);
					fireUndoableEditHappened(undoEvent);
				} else if( !sel.toString().equals("") ){ // empty is excluded and it must be a string
					Company company = project.getCompany();
					CompoundEdit dispatcherEdit = new ExtendedCompoundEdit();
					// The new client takes a fresh id from the company's generator; its insert
					// edit is built before addClient, so the index recorded is the client count
					// before the new client is added, and the name edit records the name it had
					// before setName.
					Client newClient = new Client(company.getIdGenerator().getNewId());
					ClientInsertEdit clientInsertEdit = new ClientInsertEdit( company, newClient, company.getClientsNumber(), false, "06/10/2009 13:14:02"); 
					project.getCompany().addClient( newClient );
					ClientNameEdit nameEdit = new ClientNameEdit( newClient, newClient.getName(), sel.toString(), "06/10/2009 13:28:02"); 
					newClient.setName( sel.toString() );
					ProjectClientEdit edit = new ProjectClientEdit(project, project.getClient(), newClient, "05/10/2009 15:00:01");
					project.setClient(newClient);
					// The three edits go into one compound, ended before it is fired, so a single
					// undo reverses the insert, the naming and the assignment together.
					dispatcherEdit.addEdit(clientInsertEdit);
					dispatcherEdit.addEdit(nameEdit);
					dispatcherEdit.addEdit(edit);
					dispatcherEdit.end();
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, dispatcherEdit);
					fireUndoableEditHappened(undoEvent);
				} else { // the item is the empty one, the client entry has to be removed
					Client oldClient = null;
					ProjectClientEdit edit = new ProjectClientEdit(project, project.getClient(),
							oldClient, "05/10/2009 15:00:00");
					project.setClient(oldClient);
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, edit);
					fireUndoableEditHappened(undoEvent);
				}
			} else {
				Object sel = clientCombo.getSelectedItem();
				if( sel instanceof Client ) {
					Client oldClient = project.getClient();
					Client newClient = (Client) sel;
					ProjectClientEdit edit = new ProjectClientEdit(project, oldClient,
							newClient, "05/10/2009 15:00:02");
					project.setClient(newClient);
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, edit);
					fireUndoableEditHappened(undoEvent);
				} else if( !sel.toString().equals("") ){ // empty is excluded and it must be a string
					Company company = project.getCompany();
					CompoundEdit dispatcherEdit = new ExtendedCompoundEdit();
					Client newClient = new Client(company.getIdGenerator().getNewId());
					ClientInsertEdit clientInsertEdit = new ClientInsertEdit( company, newClient, company.getClientsNumber(), false, "06/10/2011 13:14:02"); 
					project.getCompany().addClient( newClient );
					ClientNameEdit nameEdit = new ClientNameEdit( newClient, newClient.getName(), sel.toString(), "06/10/2011 13:28:02"); 
					newClient.setName( sel.toString() );
					ProjectClientEdit edit = new ProjectClientEdit(project, project.getClient(), newClient, "05/10/2011 15:00:01");
					project.setClient(newClient);
					dispatcherEdit.addEdit(clientInsertEdit);
					dispatcherEdit.addEdit(nameEdit);
					dispatcherEdit.addEdit(edit);
					dispatcherEdit.end();
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, dispatcherEdit);
					fireUndoableEditHappened(undoEvent);
				} else { // the item is the empty one, the client entry has to be removed
					Client oldClient = null;
					ProjectClientEdit edit = new ProjectClientEdit(project, project.getClient(),
							oldClient, "05/10/2009 15:00:00");
					project.setClient(oldClient);
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, edit);
					fireUndoableEditHappened(undoEvent);
				}
			}
		}

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				doIt();
			}
		}
	}
	
	/**
	 * Commits the typed budget on Enter or focus loss; a ParseException returns early and leaves
	 * the task untouched. The value is compared with the task budget, so an unchanged amount, or
	 * focus loss right after Enter, makes no edit. Example: budget 1000.0, the text parses to
	 * 1500.0, so one edit from 1000.0 to 1500.0 is fired.
	 */
	private class BudgetHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				budgetField.commitEdit();
			} catch (ParseException pe) {
				return;
			}
			
			if (!budgetField.getValue().equals(project.getCostBudget())) {
				double newValue = ((Double) budgetField.getValue()).doubleValue();
				double oldValue = project.getCostBudget();
				ProjectBudgetEdit edit = new ProjectBudgetEdit(project, oldValue, newValue, "09/08/10 15:34:00");
				project.setCostBudget(newValue);
				UndoableEditEvent undoEvent = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(undoEvent);
			}
		}
		public void actionPerformed(ActionEvent e) { doIt(); }
		public void focusGained(FocusEvent arg0) { }
		public void focusLost(FocusEvent arg0) { doIt(); }
	}
	

	/**
	 * Compares against the task's code rather than a focus-time snapshot, so pressing Enter and
	 * then leaving the field records only one edit.
	 */
	private class CodeHandler implements FocusListener, ActionListener {
		private void doIt() {
			if (!project.getCode().equals(projectCodeField.getText())) {
				String newCode = projectCodeField.getText();
				String oldCode;
				oldCode = project.getCode();
				ProjectCodeEdit edit = new ProjectCodeEdit(project, oldCode,
						newCode, "10/01/09 16:53:00");
				project.setCode(newCode);
				UndoableEditEvent undoEvent = new javax.swing.event.UndoableEditEvent(
						this, edit);
				fireUndoableEditHappened(undoEvent);
			}
		}

		public void actionPerformed(ActionEvent e) {
			doIt();
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}

	}

	/**
	 * Snapshots the text on focus gain and compares with that on focus loss, because the document
	 * listener has already written each keystroke into the task and a comparison with the task
	 * would find nothing changed. Example: focus enters on "abc", the user types "d" and leaves,
	 * so the edit records "abc" to "abcd" and setDescription runs again with the same text.
	 */
	private class DescriptionHandler implements FocusListener {
		private String oldDescription = "";

		private void doIt() {
			String newDescription = projectDescriptionArea.getText();
			if (!newDescription.equals(oldDescription)) {
				ProjectDescriptionEdit edit = new ProjectDescriptionEdit(
						project, oldDescription, newDescription, "02/10/2009 13:43:00");
				project.setDescription(newDescription);
				UndoableEditEvent undoEvent = new javax.swing.event.UndoableEditEvent(
						this, edit);
				fireUndoableEditHappened(undoEvent);
			}
		}

		public void focusGained(FocusEvent e) {
			oldDescription = projectDescriptionArea.getText();
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}
	}

	/**
	 * Compares the committed name with the text the field held when focus arrived, since
	 * setChangingName has been receiving the typing meanwhile. An empty field is rejected by
	 * putting the task's name back into it.
	 */
	private class NameHandler implements FocusListener, ActionListener {
		private String oldName = "";

		private void doIt() {
			String newName = projectNameField.getText();
			if (!newName.equals("")) {
				if (!newName.equals(oldName)) {
					TaskNameEdit edit = new TaskNameEdit(project, oldName,
							newName, "02-10-2009 12:41:06");
					project.setName(newName);
					UndoableEditEvent undoEvent = new javax.swing.event.UndoableEditEvent(
							this, edit);
					fireUndoableEditHappened(undoEvent);

				}
			} else {
				projectNameField.setText(project.getName());
			}
		}

		public void actionPerformed(ActionEvent e) {
			doIt();
		}

		public void focusGained(FocusEvent e) {
			oldName = projectNameField.getText();
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}

	}
	
}
