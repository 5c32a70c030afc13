/*
 * Shows a company's material resources in a table with a row header, and a detail panel below it
 * in a vertical split that stays hidden until toggled. Toolbar buttons, a context menu and key
 * bindings drive shared actions (insert, new, delete, move, cut, copy, paste, details). Each
 * action changes the Company behind the table model, records the change as edits inside one
 * compound edit, and fires it as a single undoable event. Selection changes call updateToolbar,
 * and updateDetailsAndToolbar turns each action on or off from the selection and the user's
 * rights. createContents must run before createToolBar, because setPopup, called from
 * createToolBar, builds the actions on the table and popup menu that createContents creates.
 */
package com.raltalin.jpm.ui.component.view;

import static com.raltalin.jpm.i18n.I18nTexts.I18N_ACTIONS;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.action.MaterialResourceSelection;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JMResourceDetailView;
import com.raltalin.jpm.ui.component.JMaterialResourcesTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.MaterialResourcesTableModel;
import com.raltalin.jpm.undo.DeleteEmptyMaterialResourcesEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.HResourceNonEmptyEdit;
import com.raltalin.jpm.undo.MResourceNonEmptyEdit;
import com.raltalin.jpm.undo.ResourceDeleteEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.ResourceMoveEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.util.ExcelAdapter;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Panel for the material resource view.
 */

public class JProjectViewMaterialResource extends JProjectView implements CustomPageable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every action reads its rows from this table and gets the Company from its
	 * MaterialResourcesTableModel. Rows at or past getMaterialResourcesNumber() hold no resource
	 * and are treated as empty placeholder rows.
	 */
	private JMaterialResourcesTable resourceTable;
	/**
	 * Shows one resource at a time, and only when exactly one real resource row is selected.
	 */
	private JMResourceDetailView resourceView;
	private JRowHeader rowHeader;
	/**
	 * The toolbar toggle and the popup check item mirror whether resourceView is visible;
	 * detailsAction and updateInfoButtons keep them in step.
	 */
	private JToggleButton infoButton;
	private JCheckBoxMenuItem infoItem;
	
	// actions which can be performed on resources.
	private Action insertAction;
	/**
	 * Reached only through the popup menu: it has no key binding and no toolbar button.
	 */
	private Action newResourceAction;
	private Action deleteAction;
	private Action upAction;
	private Action downAction;
	private Action cutAction;
	private Action copyAction;
	private Action pasteAction;
	private Action detailsAction;
	private JPopupMenu popupMenu;
	/**
	 * When the details are hidden the divider size is set to 0, so no empty bar is left under the
	 * table.
	 */
	private JSplitPane splitPane;
	
	/**
	 * Builds the scrollable table. In viewer builds an anonymous subclass makes every cell
	 * read-only, and the same table instance is shared with all actions through the resourceTable
	 * field.
	 */
	private JPanel createContentsResourceTable() {
		JPanel panelResource = new JPanel();
		panelResource.setLayout(new GridBagLayout());
		Insets insets = new Insets(0, 0, 0, 0);
		if (BuildFlags.VIEWER) {
			resourceTable = new JMaterialResourcesTable() {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
		} else {
			resourceTable = new JMaterialResourcesTable();
		}
		resourceTable.setProjectView(this);
		
		// Any change to the selection can change which actions apply, so the toolbar is refreshed
		// from here.
		resourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag or shift-extend are skipped, so the toolbar
				// updates once per finished selection gesture.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateToolbar();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane(resourceTable);
		// Paints the viewport in the table's background colour, so the area below the last row
		// does not stand out.
		scrollPane.getViewport().setBackground(resourceTable.getBackground());
		rowHeader = new JRowHeader(resourceTable);
		scrollPane.setRowHeaderView(rowHeader);
		
		// Corner pieces fill the gaps beside the column header and the horizontal scrollbar, next
		// to the row header.
		scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
		scrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
		
		// The single grid cell takes all extra space in both directions (weights 1.0, fill BOTH),
		// so the scroll pane fills the panel.
		panelResource.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 9, 0));
		
		return panelResource;
	}
	
	/**
	 * Move the currently selected resources up or down
	 * 
	 * @param up true, if the resources are to be moved up, otherwise they are
	 *          moved down
	 */
	private void resourceMove(boolean up) {
		// The selected row count is kept so the selection can be restored later, one row shifted
		// for each originally selected row.
		int[] selectedRows = resourceTable.getSelectedRows();
		int rows = selectedRows.length;
		Company company = ((MaterialResourcesTableModel)resourceTable.getModel()).getCompany();
		
		List<MaterialResource> resources = new LinkedList<MaterialResource>();
		for (int i=0; i<selectedRows.length; i++) {
			int row = selectedRows[i];
			// Placeholder rows have no resource and are not moved, but their selection is still
			// shifted when it is restored below.
			if (row < company.getMaterialResourcesNumber()) {
				// Moving up keeps the list in ascending row order; moving down reverses it by
				// inserting at the front. Selected rows 2 and 3 moving down are handled as 3 to 4
				// first, then 2 to 3, so each resource's target slot is cleared before it moves
				// there.
				resources.add(up ? resources.size() : 0, company.getMaterialResourceAt(row));
			}
		}
		CompoundEdit compoundEdit = new ExtendedCompoundEdit();
		
		for (MaterialResource resource : resources) {
			// The index is looked up again on each pass because earlier moves in this loop have
			// already shifted positions. The target can't be out of range through the actions: up
			// is disabled at index 0 and down at the last index.
			int current = company.getMaterialResourceIndex(resource);
			int target = (up)? current - 1 : current + 1;
			
			// The edit is built before moveResource so it captures the pre-move index along with
			// the target.
			ResourceMoveEdit edit = new ResourceMoveEdit(company, resource,
					current, target, "04/05/2011 17:14:00");
			
			company.moveResource(resource, target);
		
			compoundEdit.addEdit(edit);
		}
		// Empty resources are pruned after the moves, and the pruned list goes into the same
		// compound edit so one undo restores them too.
		List<MaterialResource> emptyResources = company.removeEmptyMaterialResources();
		compoundEdit.addEdit(new DeleteEmptyMaterialResourcesEdit(company, emptyResources,
				"04/05/2011 17:15:00"));

		// end() closes the compound edit so the undo manager treats it as one step.
		compoundEdit.end();
		UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
		fireUndoableEditHappened(event);
		//restore the selection
		for(int i=0;i<rows;i++) {
			// For example, rows 4 and 5 moved up are reselected as 3 and 4. addSelectionInterval
			// adds to the table's current selection.
			int row = (up)? selectedRows[i]-1 : selectedRows[i]+1;
			resourceTable.getSelectionModel().addSelectionInterval(row,row);
		}	
	}
	
	/**
	 * Creates the detail panel hidden; detailsAction makes it visible later.
	 */
	private JPanel createContentsResource() {
		resourceView = new JMResourceDetailView();
		resourceView.setVisible(false);
		return resourceView;
	}
	
	@Override
	protected JPanel createContents() {		
		JPanel panel = new JPanel(new BorderLayout());	
		popupMenu = new JPopupMenu();
		
		// The table sits on top and the detail view below. A resize weight of 0.7 gives the table
		// 70% of any extra height.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsResourceTable(), createContentsResource());
		splitPane.setResizeWeight(0.7);
		splitPane.setDividerSize(5);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The client property only affects the split pane's look on macOS.
		if (SystemUtilities.isOSMac()) {
			splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
		}
		panel.add(splitPane, BorderLayout.CENTER);
		// Starts with no resource in the detail view until a single row is selected.
		resourceView.setResource(null);

		return panel;
	}
	
	/**
	 * The superclass gets the project first, then the table. The row header is then pointed at the
	 * table's current model, which follows the table's setProject call.
	 */
	public void setProject(Task project, boolean bottomUp, UndoManager undoManager) {
		super.setProject(project, bottomUp, undoManager);
		resourceTable.setProject(project, bottomUp, undoManager);
		
		rowHeader.setTableModel(resourceTable.getModel());
	}
	
	/**
	 * setPopup builds every action, so it must run before the action fields are used below.
	 * Without it, infoButton.setAction would receive null.
	 */
	protected void createToolBar() {
		super.createToolBar();
		setPopup();
		
		infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
		infoButton.setAction(detailsAction);
		
		// All editing actions start disabled; the first selection change enables them through
		// updateDetailsAndToolbar.
		insertAction.setEnabled(false);
		deleteAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		
		// Viewer builds get only the info toggle on the toolbar.
		if (!BuildFlags.VIEWER) {
			JButton insertButton = new JButton(insertAction);
			// Toolbar buttons are not focusable, so clicking one leaves keyboard focus, and the
			// table's key bindings, where they were.
			insertButton.setFocusable(false);

			
			toolBar.add(insertButton);
			
			JButton deleteButton = new JButton(deleteAction);
			deleteButton.setFocusable(false);
			toolBar.add(deleteButton);
			
			
			toolBar.addSeparator();
			
			JButton cutButton = new JButton(cutAction);
			cutButton.setFocusable(false);
			toolBar.add(cutButton);
			
			
			JButton copyButton = new JButton(copyAction);
			copyButton.setFocusable(false);
			toolBar.add(copyButton);
			
			
			JButton pasteButton = new JButton(pasteAction);
			pasteButton.setFocusable(false);
			toolBar.add(pasteButton);
			
		}
		toolBar.add(infoButton);
	
	}
	
	/**
	 * Creates the actions, binds their shortcuts on the table, fills the popup menu and installs
	 * the right-click handler. Shortcuts use the Meta (command) key on macOS and Ctrl elsewhere.
	 * Insert is Meta-Enter on macOS and the Insert key elsewhere.
	 */
	private void setPopup() {
		// accelerators for actions on resources
		KeyStroke insertKeyStroke = SystemUtilities.isOSMac()? KeyStroke
				.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.META_DOWN_MASK) : KeyStroke
				.getKeyStroke(KeyEvent.VK_INSERT, 0);
		KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		KeyStroke upKeyStroke = SystemUtilities.isOSMac()? KeyStroke.getKeyStroke(
				KeyEvent.VK_UP, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		KeyStroke downKeyStroke = SystemUtilities.isOSMac()? KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		KeyStroke cutKeyStroke = SystemUtilities.isOSMac()? 
				KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK)
				: KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		KeyStroke copyKeyStroke = SystemUtilities.isOSMac()? KeyStroke.getKeyStroke(
				KeyEvent.VK_C, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		KeyStroke pasteKeyStroke = SystemUtilities.isOSMac()? 
				KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK)
				: KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		KeyStroke detailsKeyStroke = SystemUtilities.isOSMac()? 
				KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK)
				: KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		
		// The insert action has no name, only an icon; menu items that use it set their own text.
		insertAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/insertLine.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Acts only with exactly one row selected, and updateDetailsAndToolbar enables it
				// only when that row holds a real resource.
				if (resourceTable.getSelectedRowCount() == 1) {
					int row = resourceTable.getSelectedRow();
					Company company = (((MaterialResourcesTableModel) resourceTable
							.getModel())).getCompany();
					
					// The new, blank resource gets its id from the company's generator.
					MaterialResource resource = new MaterialResource(company.getIdGenerator().getNewId());

					// The edit is built before addResource, matching the order the other actions
					// use. Inside the anonymous action, this in the event below refers to the
					// action object, not the panel.
					ResourceInsertEdit edit = new ResourceInsertEdit(company,
							resource, row, false, "09/11/09 14:56:03");
					// Inserts at the selected row, pushing the existing resource and everything
					// below it down by one.
					company.addResource(row, resource);
					
					UndoableEditEvent event = new UndoableEditEvent(this, edit);
					fireUndoableEditHappened(event);
					// Keeps the selection on the same row index, which now holds the inserted
					// resource.
					resourceTable.setRowSelectionInterval(row, row);
				}
			}
		};
		// The tooltip is HTML so the platform's shortcut can be shown after the localized label.
		String ins = "<html>";
		if (SystemUtilities.isOSMac()) {
			ins += I18N_ACTIONS.getString("insertLine") + " (&#8984;&crarr;)";
		} else {
			ins += I18N_ACTIONS.getString("insertLine") + " (Insert)";
		}
		ins += "</html>";
		insertAction.putValue(Action.SHORT_DESCRIPTION, ins);
		insertAction.putValue(Action.ACCELERATOR_KEY, insertKeyStroke);
		
		newResourceAction = new AbstractAction(I18N_ACTIONS.getString("resource.new"), new ImageIcon(getClass().getResource(
		"/com/raltalin/jpm/ui/images/empty.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// BLOCK_UPDATE stays raised while the model changes and is cleared in finally. The
				// single updateToolbar call that follows runs even if an edit throws.
				BLOCK_UPDATE = true;
				try {
					if (resourceTable.getSelectedRowCount() == 1) {
						int row = resourceTable.getSelectedRow();
						Company company = (((MaterialResourcesTableModel) resourceTable
								.getModel())).getCompany();
						
						CompoundEdit compoundEdit = new ExtendedCompoundEdit();
						
						// A real resource row gets a new resource inserted before it. A
						// placeholder row is turned into a resource in place.
						if (row < company.getMaterialResourcesNumber()) { // insert
													// before non-empty resource
							MaterialResource resource = new MaterialResource(company.getIdGenerator().getNewId());

							ResourceInsertEdit insertEdit = new ResourceInsertEdit(company,
									resource, row, false, "09/11/09 14:56:06");
							
							String newName = I18N_ACTIONS.getString("resource.new");
							// The name edit records the resource's current name before setName
							// changes it.
							ResourceNameEdit nameEdit = new ResourceNameEdit(resource, resource.getName(),
									newName, "14/02/10 14:23:01");

							MResourceNonEmptyEdit nonEmptyEdit = new MResourceNonEmptyEdit(resource,
						                                 "15/02/10 14:23:09");

							company.addResource(row, resource);
							resource.setName(newName);
							// The edits are added in the order insert, non-empty mark, rename.
							compoundEdit.addEdit(insertEdit);
							compoundEdit.addEdit(nonEmptyEdit);
							compoundEdit.addEdit(nameEdit);
							compoundEdit.end();
							UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
							fireUndoableEditHappened(event);

							resourceTable.setRowSelectionInterval(row, row);
						} else {
							// replace empty resource by a new one
							((MaterialResourcesTableModel) resourceTable.getModel())
									.insertEmptyResources(row
											- company.getMaterialResourcesNumber() + 1, compoundEdit);
							
							// After padding, the placeholder row resolves to an empty resource,
							// which is then named and marked non-empty.
							Resource resource = company.getMaterialResourceAt(row);
							String newName = I18N_ACTIONS.getString("resource.new");
							ResourceNameEdit nameEdit = new ResourceNameEdit(resource, resource.getName(),
									newName, "09/11/09 13:14:04");
							resource.setName(newName);
							
							compoundEdit.addEdit(new HResourceNonEmptyEdit(resource,
									"15/02/10 14:30:09"));
							compoundEdit.addEdit(nameEdit);
							compoundEdit.end();
							UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
							fireUndoableEditHappened(event);
						}
					}
				} finally {
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		newResourceAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("resource.new"));
		
		deleteAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/delete.png"))) {
			private static final long serialVersionUID = 1L;

			// Needs at least one selected row, since it reads selectedRows[rows-1].
			// updateDetailsAndToolbar disables the action when nothing is selected.
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = resourceTable.getSelectedRows();
				int rows = selectedRows.length;
				int row = selectedRows[rows-1];
				
				Company company = (((MaterialResourcesTableModel)resourceTable.getModel()))
						.getCompany();
				
				// Resources are collected before any removal, so later index shifts can't change
				// which ones are deleted.
				List<Resource> resources = new LinkedList<Resource>();
				for (int i=0; i<selectedRows.length; i++) {
					int selectedRow = selectedRows[i];
					if (selectedRow < company.getMaterialResourcesNumber()) {
						resources.add(company.getMaterialResourceAt(selectedRow));
					}
				}
				
				CompoundEdit compoundEdit = new ExtendedCompoundEdit();
				for (Resource resource : resources) {
					// The index is recomputed for each resource because earlier removals in this
					// loop shift it.
					int current = company.getMaterialResourceIndex(resource);
					
					ResourceDeleteEdit resourceDeleteEdit = new ResourceDeleteEdit(
							company, resource, current, "09/11/09 14:59:02");

					company.removeResource(resource);
					// Empty resources are pruned after every removal, and each pruned batch gets
					// its own edit right after the delete edit.
					List<MaterialResource> emptyResources = company.removeEmptyMaterialResources();	
					DeleteEmptyMaterialResourcesEdit edit = new DeleteEmptyMaterialResourcesEdit(
							company, emptyResources, "06/10/09 18:04:00");
					
					compoundEdit.addEdit(resourceDeleteEdit);
					compoundEdit.addEdit(edit);
				}
				compoundEdit.end();
				UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
				fireUndoableEditHappened(event);

				// Selects where the block started: selected rows 4, 5, 6 give row 6 and rows 3, so
				// i is 4. The row count is read after the deletion, so if the old last selected
				// row now equals the last row index, the selection steps back one. Row 0 is never
				// stepped back.
				int i = row-rows+1;
				if (i!=0 && row == resourceTable.getRowCount()-1) {
					i--;
				}
				resourceTable.setRowSelectionInterval(i, i);
			}
		};
		deleteAction.putValue(Action.ACCELERATOR_KEY, deleteKeyStroke);
		deleteAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("resource.delete"));
		
		upAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/up.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				resourceMove(true);
			}
		};
		String up = "<html>";
		if (SystemUtilities.isOSMac()) {
			up += I18N_ACTIONS.getString("move.up") + " (&#8984;&uarr;)";
		} else {
			up += I18N_ACTIONS.getString("move.up") + " (Ctrl-&uarr;)";
		}
		up += "</html>";
		upAction.putValue(Action.SHORT_DESCRIPTION, up);
		upAction.putValue(Action.ACCELERATOR_KEY, upKeyStroke);
		
		downAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/down.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				resourceMove(false);
			}
		};
		String down = "<html>";
		if (SystemUtilities.isOSMac()) {
			down += I18N_ACTIONS.getString("move.down") + " (&#8984;&darr;)";
		} else {
			down += I18N_ACTIONS.getString("move.down") + " (Ctrl-&darr;)";
		}
		down += "</html>";
		downAction.putValue(Action.SHORT_DESCRIPTION, down);
		downAction.putValue(Action.ACCELERATOR_KEY, downKeyStroke);
		
		cutAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/cut.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = resourceTable.getSelectedRows();
				// An empty selection does nothing.
				if (resourceTable.getSelectedRowCount() == 0) {
					return;
				}
				Company company= (((MaterialResourcesTableModel)
						resourceTable.getModel())).getCompany();
				// Sorting keeps clipboard order and deletion order the same as top-to-bottom table
				// order.
				Arrays.sort(selectedRows);
				
				List<Resource> resources = new LinkedList<Resource>();

				// All resources which were cut, are put into the resources
				//   list, so that these resources can be removed afterwards.
				for (int i=0; i<selectedRows.length; i++) {
					if (selectedRows[i]< company.getMaterialResourcesNumber()) {
						Resource selectedResource = company.getMaterialResourceAt(selectedRows[i]);
						// Empty resources are neither copied nor removed.
						if (!selectedResource.isEmpty()) {
							resources.add(selectedResource);
						}
					}
				}
				
				// Clones get ids from the project's company generator with the flag false. The
				// text form is built from the table before anything is removed, so it still shows
				// the cut rows.
				List<Resource> clonedResources = Company.cloneResources(resources,
						project.getCompany().getIdGenerator(), false);
				
				MaterialResourceSelection resourceSelection = new MaterialResourceSelection(
						clonedResources, ExcelAdapter.resourcesToString(resourceTable));
				// No clipboard owner is registered.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						resourceSelection, null);
				BLOCK_UPDATE = true;
				try {
					CompoundEdit compoundEdit = new ExtendedCompoundEdit();

					for (Resource resource : resources) {

						ResourceDeleteEdit resourceEdit = new ResourceDeleteEdit(company, resource,
								company.getMaterialResourceIndex(resource), "09/11/09 14:59:03");
						company.removeResource(resource);
						compoundEdit.addEdit(resourceEdit);
						// Empties are cleared after each removal and recorded in compoundEdit.
						compoundEdit.addEdit(new DeleteEmptyMaterialResourcesEdit(company,
								company.removeEmptyMaterialResources(), "06/10/09 18:04:00"));
					}
					
					compoundEdit.end();
					UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(event);
			
					int i = 0;
					for (Resource resource : resources) {
						// Looks up each cut resource's index in the company again and adds it to
						// the selection. i keeps the last index found, which is then scrolled into
						// view.
						i = company.getMaterialResourceIndex(resource);
						resourceTable.getSelectionModel().addSelectionInterval(i, i);
					}	
					
					resourceTable.scrollRowToVisible(i);
				} finally {
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		cutAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("cut"));
		cutAction.putValue(Action.ACCELERATOR_KEY, cutKeyStroke);
		
		copyAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/copy.png"))) {
			private static final long serialVersionUID = 1L;

			// Same collection and clipboard step as cut, but the company is untouched, so no edit
			// is fired and BLOCK_UPDATE is not raised.
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = resourceTable.getSelectedRows();
				if (resourceTable.getSelectedRowCount() == 0) {
					return;
				}
				Company company= (((MaterialResourcesTableModel)
						resourceTable.getModel())).getCompany();
				Arrays.sort(selectedRows);
				List<Resource> resources = new LinkedList<Resource>();
				for (int i=0; i<selectedRows.length; i++) {
					if (selectedRows[i]<company.getMaterialResourcesNumber()) {
						Resource selectedResource = company.getMaterialResourceAt(selectedRows[i]);
						if (!selectedResource.isEmpty()) {
							resources.add(selectedResource);
						}
					}
				}
				
				List<Resource> clonedResources = Company.cloneResources(resources,
						project.getCompany().getIdGenerator(), false);
				
				MaterialResourceSelection resourceSelection = new MaterialResourceSelection(
						clonedResources, ExcelAdapter.resourcesToString(resourceTable));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						resourceSelection, null);
			}
		};
		copyAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("copy"));
		copyAction.putValue(Action.ACCELERATOR_KEY, copyKeyStroke);
		
		pasteAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/paste.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Pasting needs a target row; with no selection nothing happens.
				if (resourceTable.getSelectedRowCount() == 0) {
					return;
				}
				BLOCK_UPDATE = true;
				try {
					Transferable clipboardContent = Toolkit
							.getDefaultToolkit().getSystemClipboard().getContents(null);
					@SuppressWarnings("unchecked")
					String excelResourceBlock = null;

					try {
						if (clipboardContent != null) {

							// The custom resource-list flavor wins over plain text when the
							// clipboard offers both.
							if (clipboardContent.isDataFlavorSupported(CustomFlavor.materialResourceListFlavor)) {
								CompoundEdit compoundEdit = new ExtendedCompoundEdit();

								int row = resourceTable.getSelectedRow();
								Company company = (((MaterialResourcesTableModel) resourceTable.getModel()))
										.getCompany();

								// replace empty resource by a new one
								if (row >= company.getMaterialResourcesNumber()) {
									((MaterialResourcesTableModel) resourceTable.getModel())
									.insertEmptyResources(
											row - company.getMaterialResourcesNumber(), compoundEdit);
								}

								List<Resource> clonedResources = (List<Resource>) clipboardContent
										.getTransferData(CustomFlavor.materialResourceListFlavor);

								// Clones the clipboard list again through the project's id
								// generator, this time with the flag true, before inserting.
								clonedResources = Company.cloneResources(clonedResources,
										project.getCompany().getIdGenerator(), true);
								
								// After the paste, only the pasted rows are selected.
								resourceTable.getSelectionModel().clearSelection();
								
								for (Resource clonedResource : clonedResources) {
									// Every item in the list must be a MaterialResource, or this
									// cast throws.
									MaterialResource resource = (MaterialResource) clonedResource;
									compoundEdit.addEdit(new ResourceInsertEdit(company,
											resource, row, true, "09/11/09 14:56:04"));
									// Each item goes one row below the previous one, so the pasted
									// block keeps its clipboard order.
									company.addResource(row, resource);

									resourceTable.getSelectionModel().addSelectionInterval(row, row);
									row++;
								}
								compoundEdit.end();
								UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
								fireUndoableEditHappened(event);
							} else if (clipboardContent
									.isDataFlavorSupported(DataFlavor.stringFlavor)) {

								// Text from a spreadsheet is handed to ExcelAdapter, which writes
								// it into the table.
								excelResourceBlock = (String) Toolkit.getDefaultToolkit()
								.getSystemClipboard().getContents(null).getTransferData(
										DataFlavor.stringFlavor);
								ExcelAdapter.stringToResources(
										resourceTable, excelResourceBlock);
							}
						}
					} catch (UnsupportedFlavorException ufe) {
						// A clipboard that changes flavor or fails to deliver data is logged, and
						// the paste is abandoned.
						LOGGER.logException("Error:", ufe);
						ufe.printStackTrace();
					} catch (IOException ioe) {
						LOGGER.logException("Error:", ioe);
						ioe.printStackTrace();
					}
					
				} finally {
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		pasteAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("paste"));
		pasteAction.putValue(Action.ACCELERATOR_KEY, pasteKeyStroke);
		
		detailsAction = new AbstractAction(null,new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/info.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Toggles the detail view and keeps both the toolbar button and the menu check
				// item matching its visibility.
				if (!resourceView.isVisible()) {
					resourceView.setVisible(true);
					infoButton.setSelected(true);
					infoItem.setSelected(true);
					// A negative location lets the split pane place the divider from the
					// components' preferred sizes, and the divider is made visible again.
					splitPane.setDividerLocation(-1);
					splitPane.setDividerSize(5);
				} else {
					resourceView.setVisible(false);
					infoButton.setSelected(false);
					infoItem.setSelected(false);
					splitPane.setDividerSize(0);
				}
			}
		};
		String det = "<html>";
		if (SystemUtilities.isOSMac()) {
			det += I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
		} else {
			det += I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
		}
		det += "</html>";
		detailsAction.putValue(Action.SHORT_DESCRIPTION, det);
		detailsAction.putValue(Action.ACCELERATOR_KEY, detailsKeyStroke);
		
		// Viewer builds bind only the details toggle. The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map
		// makes the keys work while the table or any component inside it has focus.
		ActionMap m = resourceTable.getActionMap();
		if (!BuildFlags.VIEWER) {
			m.put("insert", insertAction);
			m.put("delete", deleteAction);
			m.put("up", upAction);
			m.put("down", downAction);
			m.put("cut", cutAction);
			m.put("copy", copyAction);
			m.put("paste", pasteAction);
		}
		m.put("details", detailsAction);
		
		InputMap im = resourceTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (!BuildFlags.VIEWER) {
			im.put(insertKeyStroke, "insert");
			im.put(deleteKeyStroke, "delete");
			im.put(upKeyStroke, "up");
			im.put(downKeyStroke, "down");
			im.put(cutKeyStroke, "cut");
			im.put(copyKeyStroke, "copy");
			im.put(pasteKeyStroke, "paste");
		}
		im.put(detailsKeyStroke, "details");
		
		// add actions to the gui
		if (!BuildFlags.VIEWER) {
			JMenuItem insertItem = new JMenuItem(insertAction);
			// Explicit text is needed because these actions were created without names;
			// newResourceAction has a name, so its item does not set one.
			insertItem.setText(I18N_ACTIONS.getString("insertLine"));
			popupMenu.add(insertItem);
			JMenuItem newResourceItem = new JMenuItem(newResourceAction);
			popupMenu.add(newResourceItem);
			JMenuItem deleteItem = new JMenuItem(deleteAction);
			deleteItem.setText(I18N_ACTIONS.getString("resource.delete"));
			popupMenu.add(deleteItem);
			popupMenu.addSeparator();
			JMenuItem cutItem = new JMenuItem(cutAction);
			cutItem.setText(I18N_ACTIONS.getString("cut"));
			popupMenu.add(cutItem);
			JMenuItem copyItem = new JMenuItem(copyAction);
			copyItem.setText(I18N_ACTIONS.getString("copy"));
			popupMenu.add(copyItem);
			JMenuItem pasteItem = new JMenuItem(pasteAction);
			pasteItem.setText(I18N_ACTIONS.getString("paste"));
			popupMenu.add(pasteItem);
			popupMenu.addSeparator();
		}
		infoItem = new JCheckBoxMenuItem(I18N_ACTIONS.getString("details.resource"),
				new ImageIcon(this.getClass().getResource(
						"/com/raltalin/jpm/ui/images/info.png")));
		infoItem.setAccelerator(detailsKeyStroke);
		infoItem.setSelected(false);
		// Routes through infoButton.doClick, so the toggle logic lives only in detailsAction,
		// which the button is bound to.
		infoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				infoButton.doClick();
			}
		});
		popupMenu.add(infoItem);
		
		// The popup check runs on both press and release because platforms differ on which mouse
		// event counts as the popup trigger.
		resourceTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					int row = resourceTable.rowAtPoint(e.getPoint());
					boolean isRowSelected = false;
					int[] selectedRows = resourceTable.getSelectedRows();
					if (selectedRows != null) {
						for (int i = 0; i < selectedRows.length; i++) {
							if (selectedRows[i] == row) {
								isRowSelected = true;
							}
						}
					}
					// Right-clicking a row outside the selection selects just that row.
					// Right-clicking inside a multi-row selection keeps it, so the menu acts on
					// all those rows.
					if (!isRowSelected) // Do not change selection when popup appears on a selected row
						resourceTable.getSelectionModel().setSelectionInterval(row, row);

					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}
	
	@Override
	protected void updateDetailsAndToolbar() {
		// enable actions on resources if the selection is not empty
		resourceView.setResource(null);
		int selectionCount = resourceTable.getSelectedRowCount();
		int[] selectedRows = resourceTable.getSelectedRows();
		
		
		User u = SessionManager.getInstance().getUser();
		
		if (selectionCount != 0) {
			Company company = (((MaterialResourcesTableModel)resourceTable.getModel())).getCompany();
			int resourceCount = company.getMaterialResourcesNumber();
			// Insert needs exactly one selected row that holds a real resource, plus the add
			// right.
			if (selectionCount == 1) {
				if (selectedRows[0] < resourceCount) {
					this.insertAction.setEnabled(Right.canAddMaterialResources(u));
				} else {
					this.insertAction.setEnabled(false);
				}
			} else {
				this.insertAction.setEnabled(false);
			}
			
			// enable the up and down actions only if all the selected rows can
			//   be moved
			boolean effectivlyUp = true;
			boolean effectivlyDown = true;
			// enable the cut action only if the user may delete resources and
			//   the copy action only if a non-empty resource is selected
			boolean effectivlyCut = true;
			boolean effectivlyCopy = false;
			// JTable returns selected rows in ascending order, so placeholder rows always come
			// after the resource rows. Any placeholder in the selection therefore leaves copy
			// disabled, even if a non-empty resource was seen earlier.
			for (int i=0; i<selectedRows.length; i++) {
				if (selectedRows[i] < resourceCount) {
					Resource selectedResource = company.getMaterialResourceAt(selectedRows[i]);
					
					if (!Right.canDeleteMaterialResources(u)) {
						effectivlyCut = false;
					} 
					
					// Copy is allowed once any non-empty resource is selected. An empty resource
					// blocks moving in either direction.
					if (!selectedResource.isEmpty()) {
						effectivlyCopy = true;
					} else {
						effectivlyDown = false;
						effectivlyUp = false;
					}
					
					int resourceIndex = company.getMaterialResourceIndex(selectedResource);
					// The first resource can't move up and the last one can't move down, which
					// keeps resourceMove's targets inside the list.
					if (resourceIndex == 0) {
						effectivlyUp = false;
					}
					if (resourceIndex == resourceCount - 1) {
						effectivlyDown = false;
					}
				}
				else {
					// A placeholder row blocks moving down and copying but not moving up.
					effectivlyDown = false;
					effectivlyCopy = false;
				}

			}
			// Delete and new depend only on the user's rights once anything is selected.
			this.deleteAction.setEnabled(Right.canDeleteMaterialResources(u));
			
			this.newResourceAction.setEnabled(Right.canAddMaterialResources(u));
			
			this.upAction.setEnabled(effectivlyUp);
			this.downAction.setEnabled(effectivlyDown);
			this.cutAction.setEnabled(effectivlyCut);
			this.copyAction.setEnabled(effectivlyCopy);

			Transferable clipboardContent = Toolkit.getDefaultToolkit()
			.getSystemClipboard().getContents(null);

			// Paste is enabled when the clipboard offers either flavor that pasteAction can handle
			// and the user may add resources.
			if (clipboardContent != null) {
				if (clipboardContent.isDataFlavorSupported(CustomFlavor.materialResourceListFlavor)
						|| clipboardContent.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					this.pasteAction.setEnabled(Right.canAddMaterialResources(u));
				} else {
					this.pasteAction.setEnabled(false);
				}
			} else {
				this.pasteAction.setEnabled(false);
			}
		} else {
			this.insertAction.setEnabled(false);
			this.deleteAction.setEnabled(false);
			this.upAction.setEnabled(false);
			this.downAction.setEnabled(false);
			this.cutAction.setEnabled(false);
			this.copyAction.setEnabled(false);
			this.pasteAction.setEnabled(false);
		}
		
		ListSelectionModel lsm = resourceTable.getSelectionModel();
		int minIndex = lsm.getMinSelectionIndex();
		int maxIndex = lsm.getMaxSelectionIndex();
		
		// Equal minimum and maximum indices other than -1 mean exactly one row is selected. The
		// detail view is filled only when that row is a real resource.
		if (minIndex == maxIndex && minIndex != -1) {
			Company company = (((MaterialResourcesTableModel)resourceTable.getModel())).getCompany();
			if (minIndex < company.getMaterialResourcesNumber()) {
				MaterialResource resource = company.getMaterialResourceAt(minIndex);
				// display the resource properties panel
				resourceView.setResource(resource);
			}
		}
	}
	
	/**
	 * Paints the row header white while the table prints the page, then restores the look-and-feel
	 * header colour. The table's return value is passed through unchanged.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		rowHeader.setBackground(Color.WHITE);
		int r = resourceTable.print(g, pageFormat, pageIndex);
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		return r;
	}
	
	/**
	 * Page counts, formats and printables all come from the table, matching what print renders.
	 */
	public int getNumberOfPages() {
		return resourceTable.getNumberOfPages();
	}
	
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return resourceTable.getPageFormat(pageIndex);
	}
	
	public Printable getPrintable(int startPageIndex)
	throws IndexOutOfBoundsException {
		return resourceTable.getPrintable(startPageIndex);
	}
	
	public int getHorizontalNumberOfPages() {
		return resourceTable.getHorizontalNumberOfPages();
	}

	public int getVerticalNumberOfPages() {
		return resourceTable.getVerticalNumberOfPages();
	}
	
	public Dimension getPrintSize() {
		return resourceTable.getPrintSize();
	}

	public JMaterialResourcesTable getResourceTable() {
		return resourceTable;
	}

	public JRowHeader getRowHeader() {
		return rowHeader;
	}

	public JSplitPane getSplitPane() {
		return this.splitPane;
	}

	/**
	 * Re-syncs both toggles with the detail view's actual visibility, for when it changes without
	 * going through detailsAction.
	 */
	public void updateInfoButtons() {
		infoButton.setSelected(resourceView.isVisible());
		infoItem.setSelected(resourceView.isVisible());		
	}

	public JToggleButton getInfoButton() {
		return infoButton;
	}
	
}
