/*
 * Modal dialog showing one dependency's predecessor, successor, type and lag, where the type and
 * lag can be edited and the dependency deleted. setDependency must run before the dialog is shown.
 * It moves the model listener to the new dependency, fills the widgets with their listeners
 * detached, and sets what is enabled from the viewer flag, the user's schedule permission and
 * whether the predecessor sits in a split task. It also binds a fresh undo handler to the selected
 * document. Each user change is written straight into the dependency, wrapped in an undoable edit,
 * fired to the registered undo listeners, and then the predecessor's tree is rescheduled. Changes
 * to the type or delay made elsewhere arrive through DependencyHandler and refresh the widgets the
 * same detached way, so a refresh does not turn into a new edit.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.DependencyAdapter;
import com.raltalin.jpm.core.event.DependencyEvent;
import com.raltalin.jpm.core.event.DependencyListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.util.LagFormat;
import com.raltalin.jpm.undo.DependencyLagEdit;
import com.raltalin.jpm.undo.DependencyTypeEdit;
import com.raltalin.jpm.undo.DependencyUnitEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskRemoveDependencyEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;

/**
 * 
 * details dialog for dependencies
 *
 */
public class JDependencyDetails extends JDialog	{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Replaced on every setDependency call; it is null on the first call, when nothing has been
	 * registered yet.
	 */
	private UndoHandler undoHandler;
	
	private EventListenerList listeners = new EventListenerList();
	
	/**
	 * Null until setDependency; all the listeners below dereference it.
	 */
	private Dependency dependency;

	private JLabel 					predecessorNameLabel,
									successorNameLabel,
									predecessorName, 
									successorName, 
									lagLabel, 
									typeLabel;

	private JComboBox 		typeCombo;
	
	private JFormattedTextField		lagField;
	
	private ItemListener		   	typeItemListener;
	
	private DependencyLagHandler 	dependencyLagListener;
	
	/**
	 * Shared by the lag field's formatter and DependencyLagHandler: it is pointed at the current
	 * dependency, and its unit is read back when a lag is applied.
	 */
	private LagFormat lagFormat;
	
	private DependencyListener 		dependencyHandler;

	private JButton deleteButton;
	
	/**
	 * Standard Konstruktor
	 * 
	 * @param parentFrame
	 */
	public JDependencyDetails(Frame parentFrame)	{
		super(parentFrame, I18nTexts.I18N_ACTIONS.getString("details.dependency"), true);
		
		setLayout(new BorderLayout());

		// Must exist before createContents, because createDetailsTab wraps it in the lag field's
		// formatter.
		lagFormat = new LagFormat();
		
		dependencyHandler = new DependencyHandler();
		
		add(createContents(), BorderLayout.CENTER);
		
		dependencyLagListener = new DependencyLagHandler();
		
		typeItemListener = new ItemListener() {
			
			public void itemStateChanged(ItemEvent arg0) {
				// A combo change fires DESELECTED for the old item and SELECTED for the new one;
				// acting only on SELECTED records one edit per change.
				if ( arg0.getStateChange() == ItemEvent.SELECTED)	{
					// The old type is captured before setType so the undo edit can restore it.
					int oldValue = dependency.getType(),
						newValue = DependencyManager.getDependencyType( (String)arg0.getItem() );
					dependency.setType(newValue);
					
					UndoableEditEvent evt = new UndoableEditEvent(this,
							ExtendedCompoundEdit.createReschedulSingleEdit(dependency.getPredecessor(),
									new DependencyTypeEdit(dependency, oldValue, newValue, "15-09-09 12:26:02")));
					
					fireUndoableEditHappened( evt );
					// Rescheduling starts from the predecessor, after the edit has been fired.
					TaskPlanner.rescheduleTree(dependency.getPredecessor());
				}
			}
		};
	}

	/**
	 * Init dialog after dependency set or changed
	 * 
	 * @param d
	 */
	public void setDependency(Dependency d)	{
		// Detaches from the previous dependency so its later events no longer refresh this dialog.
		if (dependency != null)
			dependency.removeDependencyListener(this.dependencyHandler);
		
		this.dependency = d;

		if (dependency != null)
			d.addDependencyListener(this.dependencyHandler);
		
		// Widget listeners come off while the fields are filled programmatically; otherwise
		// setValue and setSelectedItem would be taken as user edits. addListeners restores them at
		// the end.
		removeListeners();
		
		// d must be non-null from here on, because it is dereferenced without a check.
		predecessorName.setText(d.getPredecessor().getName());
		successorName.setText(d.getSuccessor().getName());
		
		// The shared format is pointed at d before d's delay is put into the field.
		lagFormat.setDependency(d);
		
		lagField.setValue(d.getTaskDelay());
		
		// A new model is built each time, and the type is then selected by its display name.
		typeCombo.setModel(new DefaultComboBoxModel<Object>(DependencyManager.getDependencyList()));
		typeCombo.setSelectedItem( DependencyManager.getDependencyType(d) );
		
		// check permission
		User user = SessionManager.getInstance().getUser();
		// With no logged-in user, editing stays allowed.
		boolean editAllowed = true;

		if (user != null) {
			if (Permission.canChangeTaskSchedule(user, d.getSuccessor()) == false) {
				editAllowed = false;
			}
		}

		if (BuildFlags.VIEWER) {
			typeCombo.setEnabled(false);
			lagField.setEnabled(false);
			
			predecessorNameLabel.setEnabled(false);
			successorNameLabel.setEnabled(false);
			lagLabel.setEnabled(false);
			typeLabel.setEnabled(false);
		} else {
			// is the predecessor part of a split task
			Task parent = d.getPredecessor().getParent();
			
			// When the predecessor's parent is split, type and delete are disabled whatever the
			// permission, while the lag still follows editAllowed.
			if (parent != null && parent.isSplitted() == true) {
				typeCombo.setEnabled(false);
				// a sub dependency can't be deleted if split
				deleteButton.setEnabled(false);
			} else {
				typeCombo.setEnabled(editAllowed);
				deleteButton.setEnabled(editAllowed);
			}
			
			// changing the lag is allowed for split tasks too
			lagField.setEnabled(editAllowed);
			
			predecessorNameLabel.setEnabled(true);
			successorNameLabel.setEnabled(true);
			lagLabel.setEnabled(editAllowed);
			typeLabel.setEnabled(editAllowed);
		}

		
		addListeners();
		
		// Setup undo handling.
		removeUndoableEditListener(undoHandler);
		
		// A new handler on the undo manager of the currently selected document, so edits land in
		// that document's history; the cast requires that document to be a CompanyDocument.
		undoHandler = new UndoHandler(((CompanyDocument) SwingCommon
				.getProjectDocumentManager().getSelectedDocument())
				.getUndoManager());
		
		addUndoableEditListener(undoHandler);
	}
	
	private void addListeners()	{
		lagField.addActionListener(dependencyLagListener);
		lagField.addFocusListener( dependencyLagListener);
		typeCombo.addItemListener( typeItemListener );
	}
	
	private void removeListeners() {
		lagField.removeActionListener(dependencyLagListener);
		lagField.removeFocusListener(dependencyLagListener);
		typeCombo.removeItemListener(typeItemListener);
	}
	
	private JPanel createDetailsTab()	{
		JPanel details = new JPanel();
		details.setLayout( new GridBagLayout() );
		
		Insets ins = new Insets(2, 2, 2, 2);
		
		predecessorName = new JLabel("");
		successorName = new JLabel("");
		
		predecessorNameLabel = new JLabel( I18nTexts.I18N_RP.getString("dependency.predecessor") + ": ");
		successorNameLabel = new JLabel( I18nTexts.I18N_RP.getString("dependency.successor") + ": ");
		
		lagLabel = new JLabel( I18nTexts.I18N_RP.getString("dependency.lag") + ":");
		typeLabel = new JLabel( I18nTexts.I18N_RP.getString("dependency.type") + ":");
		
		lagField = new JFormattedTextField();
		lagField.setColumns(3);
		lagField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Text typed in the field is parsed and displayed through lagFormat.
		lagField.setFormatterFactory(new DefaultFormatterFactory( new InternationalFormatter(lagFormat) ) );
		
		typeCombo = new JComboBox<Object>();
		
		// setup close button
		final JButton close = new JButton( I18nTexts.I18N_RP.getString("other.close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		// setup delete button
		deleteButton = new JButton( I18nTexts.I18N_RP.getString("other.delete"));
		// Removes the dependency, reschedules from its predecessor, fires the undoable removal and
		// closes; the field still refers to the removed dependency until the next setDependency.
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Task.removeDependency(dependency);
				TaskPlanner.rescheduleTree(dependency.getPredecessor());
				
				UndoableEditEvent evt = new UndoableEditEvent(this,
						TaskRemoveDependencyEdit.createRescheduleEdit(dependency));
				
				fireUndoableEditHappened(evt);
				
				setVisible(false);
			}
		});
		
		JPanel buttons = new JPanel(new GridLayout());
		
		buttons.add( deleteButton );
		buttons.add(close);
		
		details.add(predecessorNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		details.add(predecessorName, new GridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		
		details.add(successorNameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		details.add(successorName, new GridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		
		details.add( typeLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		details.add( typeCombo, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		
		details.add(lagLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, ins, 0, 0) );
		details.add(lagField, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, ins, 0, 0) );

		details.add(buttons, new GridBagConstraints(0, 3, 4, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0) );
		
		return details;
	}
	
	private JComponent createContents()	{
		return createDetailsTab();
	}
	
	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}
	
	/**
	 * Notifies every registered listener with the same event, iterating over the array
	 * EventListenerList returns.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		Object[] listeners = this.listeners.getListeners(UndoableEditListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((UndoableEditListener) listeners[i]).undoableEditHappened(event);
		}
	}
	
	/**
	 * Same detach, fill, reattach pattern as setDependency, so the refresh fires no edits.
	 */
	private void updateValues() {
		removeListeners();

		predecessorName.setText(dependency.getPredecessor().getName());
		successorName.setText(dependency.getSuccessor().getName());
		lagField.setValue(dependency.getTaskDelay());
		typeCombo.setSelectedItem( DependencyManager.getDependencyType(dependency) );
		
		addListeners();
	}
	
	/**
	 * Listens on focus lost or action events on the lag field to update the task
	 * 
	 *
	 */
	private class DependencyLagHandler implements FocusListener, ActionListener	{
		
		/**
		 * Forces a commit so text typed without pressing Enter still counts; on a parse error the
		 * field keeps its last committed value, and the comparison below then normally finds no
		 * change.
		 */
		private void doIt()	{
			// force commit for entering values without hitting ENTER before
			try {
				lagField.commitEdit();
			} catch (ParseException e) {
			}
			
			// Acts only when the committed value differs from the current delay.
			if (! lagField.getValue().equals(dependency.getTaskDelay()) )	{
				Task parent = dependency.getPredecessor().getParent();
				long oldTaskDelay = dependency.getTaskDelay();
				long taskDelay = (Long)lagField.getValue();
				
				// a negative delay isn't applied to a dependency inside a split task
				if (parent != null && parent.isSplitted() && taskDelay < 0) {
					return;
				}

				// The lag edit and the unit edit go into one compound edit that carries the
				// predecessor's reschedule, so a single undo reverts both; end() closes it before
				// it is fired.
				CompoundEdit evt = ExtendedCompoundEdit.createRescheduleMultipleEdit(dependency.getPredecessor());
				DependencyLagEdit lagEdit = new DependencyLagEdit(dependency, oldTaskDelay,
						taskDelay, "15-09-09 12:31:02");

				// unit entered in the lag field
				String formatterUnit = lagFormat.getUnit();
				
				// This local shadows the field; it is the dependency lagFormat was pointed at in
				// setDependency. The old unit is read before setUnit overwrites it.
				Dependency dependency = lagFormat.getDependency();
				DependencyUnitEdit unitEdit = new DependencyUnitEdit(dependency, dependency.getUnit(), formatterUnit, "12-11-2011 14:46:06");

				// apply the new unit and delay
				dependency.setUnit(formatterUnit);
				dependency.setTaskDelay(taskDelay);
				
				evt.addEdit(lagEdit);
				evt.addEdit(unitEdit);
				evt.end();
				
				UndoableEditEvent e = new UndoableEditEvent(this, evt);
				
				fireUndoableEditHappened(e);

				// The tree is rescheduled after the edit has been fired.
				TaskPlanner.rescheduleTree(dependency.getPredecessor());
			}
		}
		
		/**
		 * Pressing Enter and then leaving the field calls doIt twice; the second call sees equal
		 * values and does nothing.
		 */
		public void actionPerformed(ActionEvent arg0) {
			doIt();
		}

		public void focusGained(FocusEvent arg0) {
			
		}

		public void focusLost(FocusEvent arg0) {
			doIt();
		}
	}
	
	/**
	 * listens on external dependency changes
	 */
	private class DependencyHandler extends DependencyAdapter {
		
		/**
		 * Type or delay changes made outside the dialog refresh all the widgets.
		 */
		@Override
		public void typeChanged(DependencyEvent evt) {
			updateValues();
		}
		
		@Override
		public void taskDelayChanged(DependencyEvent evt) {
			updateValues();
		}
	}
}
