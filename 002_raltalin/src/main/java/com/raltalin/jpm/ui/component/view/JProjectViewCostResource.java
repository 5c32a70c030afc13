/*
 * Builds the cost-resource view of a project: a table of the company's cost resources above a
 * detail panel, in a vertical split pane, with keyboard, popup and toolbar actions to insert,
 * create, delete, move, cut, copy and paste cost resources. createContents makes only the empty
 * outer panel and the popup menu; createFullContent later adds the split pane, builds the toolbar
 * and applies the project and settings, so createContents must run first. Each editing action
 * changes the Company directly, records matching undoable edits (mostly bundled in an
 * ExtendedCompoundEdit) and passes them to fireUndoableEditHappened. updateDetailsAndToolbar
 * enables actions from the selection, the user's rights and the clipboard contents, and shows a
 * lone selected resource in the detail panel. Several actions set the shared
 * JProjectView.BLOCK_UPDATE flag while they work and clear it in a finally block before refreshing
 * the toolbar.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.configuration.client.SplitSettings;
import com.raltalin.jpm.configuration.client.ViewSettings;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.action.CostResourceSelection;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.component.JCResourceDetailView;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JCostResourcesTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.CostResourcesTableModel;
import com.raltalin.jpm.ui.component.model.ResourcesTableModel;
import com.raltalin.jpm.ui.images.ImageConstants;
import com.raltalin.jpm.undo.CResourceNonEmptyEdit;
import com.raltalin.jpm.undo.DeleteEmptyCostResourcesEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ResourceDeleteEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.ResourceMoveEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.util.ExcelAdapter;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

/**
 * Reuses the table, split pane, action and info-button fields of JProjectViewResource, and
 * addresses rows through Company's cost-resource list by model index.
 */
public class JProjectViewCostResource extends JProjectViewResource implements CustomPageable {

	private static final long serialVersionUID = 1L;
	/**
	 * Detail panel for one cost resource; it starts hidden and holds null unless exactly one
	 * existing cost resource is selected.
	 */
	private JCResourceDetailView resourceView;
	/**
	 * Outer BorderLayout panel from createContents; createFullContent adds the split pane to it.
	 */
	private JPanel content;

	@Override
	protected JPanel createContentsResourceTable() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		Insets insets = new Insets(0, 0, 0, 0);
		if (BuildFlags.VIEWER) {
			resourceTable = new JCostResourcesTable() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int row, int col) {
					return false;
				}
			};
		} else {
			resourceTable = new JCostResourcesTable();
		}

		resourceTable.setProjectView(this);
		// The toolbar is refreshed only once the selection settles, not for each intermediate step
		// of a drag-select.
		resourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					updateToolbar();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(resourceTable);
		scrollPane.getViewport().setBackground(resourceTable.getBackground());
		// Backing-store scrolling is requested on every platform except Mac.
		if (!SystemUtilities.isOSMac()) {
			scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		}
		// The row header follows the table's rows; the two corners fill the left gaps beside the
		// column header and beside the horizontal scrollbar.
		rowHeader = new JRowHeader(resourceTable);
		scrollPane.setRowHeaderView(rowHeader);
		corner = new JCorner();
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
		JCorner corner = new JCorner();
		scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, corner);
		panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 9, 0));
		return panel;
	}

	@Override
	protected void resourceMove(List<Resource> movedResources, boolean up) {
		Company company = project.getCompany();
		CompoundEdit compoundEdit = new ExtendedCompoundEdit();
		for (Resource resource : movedResources) {
			// The index is read inside the loop, so each resource moves from its position after
			// the earlier moves.
			int oldIndex = company.getCostResourceIndex(resource);
			int newIndex = up ? (oldIndex - 1) : (oldIndex + 1);
			ResourceMoveEdit edit = new ResourceMoveEdit(company, resource, oldIndex, newIndex,
					"04/05/2011 17:14:01");
			company.moveResource(resource, newIndex);

			compoundEdit.addEdit(edit);

		}
		// Empty resources are removed after the moves; their edit is added last, so undo restores
		// them before it reverses the moves.
		List<CostResource> emptyResources = company.removeEmptyCostResources();
		DeleteEmptyCostResourcesEdit deleteEmptyResourcesEdit = new DeleteEmptyCostResourcesEdit(company,
				emptyResources, "04/05/2011 17:15:01");

		compoundEdit.addEdit(deleteEmptyResourcesEdit);

		// Closing the compound edit lets it be undone and redone as one unit.
		compoundEdit.end();
		UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
		fireUndoableEditHappened(event);
	}

	@Override
	protected JPanel createContentsResource() {
		// The detail panel starts hidden; detailsAction and applySettings decide when it is shown.
		resourceView = new JCResourceDetailView();
		resourceView.setVisible(false);
		return resourceView;
	}

	@Override
	protected JPanel createFullContent() {
		// The table goes on top and takes 70% of extra height; a divider size of 0 keeps the
		// divider hidden while the details are closed.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsResourceTable(), createContentsResource());
		splitPane.setResizeWeight(0.7);
		splitPane.setDividerSize(0);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		if (SystemUtilities.isOSMac()) {
			// The Quaqua client property is set only on Mac.
			splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
		}
		content.add(splitPane, BorderLayout.CENTER);
		// The detail panel starts with no resource until a selection supplies one.
		resourceView.setResource(null);
		// The toolbar exists and the view is marked fully created before setProject and
		// updateSettings run.
		createToolBar();
		setFullyCreated(true);
		setProject(project, undoManager);
		updateSettings();
		return content;
	}

	@Override
	protected JPanel createContents() {
		// Only the empty shell and the popup menu are made here; setPopup fills the menu and
		// createFullContent fills the panel.
		content = new JPanel(new BorderLayout());
		content.setBorder(new EmptyBorder(0, 0, 0, 0));
		popupMenu = new JPopupMenu();
		return content;
	}

	@Override
	protected void setPopup() {

		// Mac shortcuts use the Command key and other platforms use Ctrl; insert is Command+Enter
		// on Mac and the Insert key elsewhere.
		KeyStroke insertTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
		KeyStroke deleteTaskStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		KeyStroke upTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke downTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke cutTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke copyTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke pasteTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke detailsTaskStroke = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);

		// Inserts a new, unnamed cost resource at the single selected row, shifting the rows below
		// down, records one ResourceInsertEdit and keeps the selection on that row. With zero or
		// several selected rows it does nothing.
		insertAction = new AbstractAction(null, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("insertLine.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (resourceTable.getSelectedRowCount() == 1) {
					int index = resourceTable.getSelectedRow();
					Company company = project.getCompany();
					CostResource resource = new CostResource(company.getIdGenerator().getNewId());
					ResourceInsertEdit edit = new ResourceInsertEdit(company, resource, index, false,
							"09/11/09 14:56:03");
					company.addResource(index, resource);
					UndoableEditEvent event = new UndoableEditEvent(this, edit);
					fireUndoableEditHappened(event);
					resourceTable.setRowSelectionInterval(index, index);
				}
			}
		};
		// The HTML tooltip names the shortcut, with Mac key symbols on Mac and key names
		// elsewhere.
		String tooltip = "<html>";
		if (SystemUtilities.isOSMac()) {
			tooltip += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (&#8984;&crarr;)";
		} else {
			tooltip += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (Insert)";
		}
		tooltip = tooltip + "</html>";
		insertAction.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
		insertAction.putValue(AbstractAction.ACCELERATOR_KEY, insertTaskStroke);

		// Creates a named cost resource at the single selected row, which is first converted from
		// view to model index. Inside the company's list a new resource is inserted there; past
		// the end, the table's trailing blank rows are first backed by real empty resources.
		// Example: with 5 cost resources and model row 7 selected, 7 - 5 + 1 = 3 empty resources
		// are added at indices 5 to 7, and index 7 is then renamed.
		newResourceAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("resource.new"), new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("empty.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// BLOCK_UPDATE is held while the company changes; the finally block clears it and
				// refreshes the toolbar even if an exception escapes.
				JProjectView.BLOCK_UPDATE = true;
				try {
					if (resourceTable.getSelectedRowCount() == 1) {
						int index = resourceTable.getSelectedRow();
						index = resourceTable.convertRowIndexToModel(index);
						Company company = project.getCompany();
						CompoundEdit compoundEdit = new ExtendedCompoundEdit();
						if (index < company.getCostResourcesNumber()) {
							CostResource resource = new CostResource(company.getIdGenerator().getNewId());
							ResourceInsertEdit edit = new ResourceInsertEdit(company, resource, index, false,
									"09/11/09 14:56:06");
							String newName = I18nTexts.I18N_ACTIONS.getString("resource.new");
							ResourceNameEdit nameEdit = new ResourceNameEdit(resource, resource.getName(), newName,
									"14/02/10 14:23:01");
							// The insert, non-empty and name edits are grouped in that order, so
							// undo reverses the name first and the insertion last.
							CResourceNonEmptyEdit emptyEdit = new CResourceNonEmptyEdit(resource, "15/02/10 14:23:09");
							company.addResource(index, resource);
							resource.setName(newName);

							compoundEdit.addEdit(edit);
							compoundEdit.addEdit(emptyEdit);
							compoundEdit.addEdit(nameEdit);
							compoundEdit.end();
							UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
							fireUndoableEditHappened(event);
							// The model row is mapped back to a view row because sorting or
							// filtering can reorder rows; convertRowIndexToView gives -1 for a
							// filtered-out row, and then the selection is left unchanged.
							int viewRow = resourceTable.convertRowIndexToView(index);
							if ((viewRow >= 0) && (viewRow < resourceTable.getRowCount())) {
								resourceTable.setRowSelectionInterval(viewRow, viewRow);
							}

						} else {
							((CostResourcesTableModel) resourceTable.getModel()).insertEmptyResources(
									index - company.getCostResourcesNumber() + 1, compoundEdit);
							// insertEmptyResources adds its edits to the same compound edit, so
							// one undo also removes the padding rows.
							Resource selectedResource = company.getCostResourceAt(index);
							String newName = I18nTexts.I18N_ACTIONS.getString("resource.new");
							ResourceNameEdit edit = new ResourceNameEdit(selectedResource, selectedResource.getName(),
									newName, "09/11/09 13:14:04");
							selectedResource.setName(newName);
							CResourceNonEmptyEdit emptyEdit = new CResourceNonEmptyEdit(selectedResource,
									"15/02/10 14:30:09");
							compoundEdit.addEdit(emptyEdit);
							compoundEdit.addEdit(edit);
							compoundEdit.end();
							UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
							fireUndoableEditHappened(event);
							int viewRow = resourceTable.convertRowIndexToView(index);
							if ((viewRow >= 0) && (viewRow < resourceTable.getRowCount())) {
								resourceTable.setRowSelectionInterval(viewRow, viewRow);
							}
						}
					}
				} finally {
					JProjectView.BLOCK_UPDATE = false;
					updateToolbar();
				}
			}

		};
		newResourceAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("resource.new"));

		// Deletes the cost resources behind the selected rows, records a delete edit and an
		// empty-resource cleanup edit for each, and bundles them into one compound edit. It
		// expects a non-empty selection; updateDetailsAndToolbar disables it when nothing is
		// selected.
		deleteAction = new AbstractAction(null, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("delete.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = resourceTable.getSelectedRows();
				int deletedResourceNo = selectedRows.length;
				// The last selected row is taken in view order before the rows are converted,
				// because the new selection below is placed in view coordinates.
				int lastResourceIndex = selectedRows[deletedResourceNo - 1];
				int indexSelected = 0;
				for (int crt : selectedRows) {
					selectedRows[indexSelected++] = resourceTable.convertRowIndexToModel(crt);
				}
				Company company = project.getCompany();
				List<Resource> deletedResources = new LinkedList<Resource>();
				List<Resource> resources = ((ResourcesTableModel) resourceTable.getModel()).getResources();
				for (int i = 0; i < selectedRows.length; i++) {
					int index = selectedRows[i];
					// Selected rows past the end of the model's resource list are blank padding
					// rows and are skipped.
					if (index < resources.size()) {
						deletedResources.add(resources.get(index));
					}
				}

				CompoundEdit compoundEdit = new ExtendedCompoundEdit();
				for (Resource resource : deletedResources) {
					// The index is looked up just before each removal, so it matches the list as
					// the earlier deletions left it.
					int index = company.getCostResourceIndex(resource);
					ResourceDeleteEdit edit = new ResourceDeleteEdit(company, resource, index, "09/11/09 14:59:02");
					company.removeResource(resource);
					List emptyResources = company.removeEmptyCostResources();
					DeleteEmptyCostResourcesEdit deleteEmptyResourcesEdit = new DeleteEmptyCostResourcesEdit(company,
							emptyResources, "06/10/09 18:04:00");

					compoundEdit.addEdit(edit);
					compoundEdit.addEdit(deleteEmptyResourcesEdit);
				}
				compoundEdit.end();
				UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
				fireUndoableEditHappened(event);
				// The new selection is the row that now follows the deleted block. Example: rows 4
				// to 6 selected gives 6 - 3 + 1 = 4; if row 6 is also the table's last row, the
				// selection steps back to 3.
				int newSelectionIndex = lastResourceIndex - deletedResourceNo + 1;
				if ((newSelectionIndex != 0) && (lastResourceIndex == (resourceTable.getRowCount() - 1))) {
					newSelectionIndex--;
				}
				resourceTable.setRowSelectionInterval(newSelectionIndex, newSelectionIndex);
			}

		};
		deleteAction.putValue(AbstractAction.ACCELERATOR_KEY, deleteTaskStroke);
		deleteAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("resource.delete"));

		upAction = new AbstractAction(null, new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("up.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Delegates to the inherited resourceMove(boolean); up is true here.
				resourceMove(true);
			}

		};
		tooltip = "<html>";
		if (SystemUtilities.isOSMac()) {
			tooltip += I18nTexts.I18N_ACTIONS.getString("move.up") + " (&#8984;&uarr;)";
		} else {
			tooltip += I18nTexts.I18N_ACTIONS.getString("move.up") + " (Ctrl-&uarr;)";
		}
		tooltip = tooltip + "</html>";
		upAction.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
		upAction.putValue(AbstractAction.ACCELERATOR_KEY, upTaskStroke);

		downAction = new AbstractAction(null, new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("down.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Delegates to the inherited resourceMove(boolean); up is false here.
				resourceMove(false);
			}

		};
		tooltip = "<html>";
		if (SystemUtilities.isOSMac()) {
			tooltip += I18nTexts.I18N_ACTIONS.getString("move.down") + " (&#8984;&darr;)";
		} else {
			tooltip += I18nTexts.I18N_ACTIONS.getString("move.down") + " (Ctrl-&darr;)";
		}
		tooltip = tooltip + "</html>";
		downAction.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
		downAction.putValue(AbstractAction.ACCELERATOR_KEY, downTaskStroke);

		// Places clones of the selected non-empty cost resources on the system clipboard, both as
		// a cost-resource list and as spreadsheet text, then deletes the originals in one compound
		// edit.
		cutAction = new AbstractAction(null, new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("cut.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Rows are converted to model indices in place; sorting them next makes resources
				// reach the clipboard in company order, whatever order the view shows.
				int[] selectedRows = resourceTable.getSelectedRows();
				int indexSelected = 0;
				for (int crt : selectedRows) {
					selectedRows[indexSelected++] = resourceTable.convertRowIndexToModel(crt);
				}
				if (resourceTable.getSelectedRowCount() == 0) {
					return;
				}
				Company company = project.getCompany();
				Arrays.sort(selectedRows);
				List resources = new LinkedList();
				CompoundEdit compoundEdit = new ExtendedCompoundEdit();
				for (int i = 0; i < selectedRows.length; i++) {
					if (selectedRows[i] < company.getCostResourcesNumber()) {
						Resource resource = company.getCostResourceAt(selectedRows[i]);
						if (!resource.isEmpty()) {
							resources.add(resource);
						}
					}

				}
				// The clipboard receives clones made with the company's id generator, not the
				// objects still held by the company.
				List cloneList = Company.cloneResources(resources, company.getIdGenerator(), false);
				Transferable selection = new CostResourceSelection(cloneList, ExcelAdapter
						.resourcesToString(resourceTable));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);

				JProjectView.BLOCK_UPDATE = true;
				try {
					Iterator it = resources.iterator();
					while (it.hasNext()) {
						Resource resource = (Resource) it.next();
						ResourceDeleteEdit edit = new ResourceDeleteEdit(company, resource, company
								.getCostResourceIndex(resource), "09/11/09 14:59:03");
						company.removeResource(resource);
						compoundEdit.addEdit(edit);
						List emptyResources = company.removeEmptyCostResources();
						compoundEdit.addEdit(new DeleteEmptyCostResourcesEdit(company, emptyResources,
								"06/10/09 18:04:00"));

					}
					compoundEdit.end();
					UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(event);
					// After the cut, rows are added to the selection for the cut resources and the
					// table scrolls to the last index looked up.
					int index = 0;
					Iterator it1 = resources.iterator();
					while (it1.hasNext()) {
						Resource resource = (Resource) it1.next();
						index = company.getCostResourceIndex(resource);
						resourceTable.getSelectionModel().addSelectionInterval(index, index);
					}
					resourceTable.scrollRowToVisible(index);
				} finally {
					JProjectView.BLOCK_UPDATE = false;
					updateToolbar();
				}

			}

		};
		cutAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("cut"));
		cutAction.putValue(AbstractAction.ACCELERATOR_KEY, cutTaskStroke);

		// Uses the same selection and clone rules as cutAction, but changes nothing in the company
		// and records no edit.
		copyAction = new AbstractAction(null, new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("copy.png")))) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = resourceTable.getSelectedRows();
				int indexSelected = 0;
				for (int crt : selectedRows) {
					selectedRows[indexSelected++] = resourceTable.convertRowIndexToModel(crt);
				}
				if (resourceTable.getSelectedRowCount() == 0) {
					return;
				}
				Company company = project.getCompany();
				Arrays.sort(selectedRows);
				List resources = new LinkedList();
				for (int i = 0; i < selectedRows.length; i++) {
					if (selectedRows[i] < company.getCostResourcesNumber()) {
						Resource resource = company.getCostResourceAt(selectedRows[i]);
						if (!resource.isEmpty()) {
							resources.add(resource);
						}
					}

				}
				List cloneList = Company.cloneResources(resources, company.getIdGenerator(), false);
				Transferable selection = new CostResourceSelection(cloneList, ExcelAdapter
						.resourcesToString(resourceTable));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
			}

		};
		copyAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("copy"));
		copyAction.putValue(AbstractAction.ACCELERATOR_KEY, copyTaskStroke);

		// Pastes at the selected row. A cost-resource list on the clipboard is cloned and inserted
		// at consecutive rows; otherwise plain text is passed to ExcelAdapter.stringToResources to
		// be read as spreadsheet rows. Clipboard errors are logged and dropped, and the finally
		// block still clears BLOCK_UPDATE and refreshes the toolbar.
		pasteAction = new AbstractAction(null, new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("paste.png")))) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (resourceTable.getSelectedRowCount() == 0) {
					return;
				}

				JProjectView.BLOCK_UPDATE = true;
				try {
					Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
					List source = null;

					try {
						if (t != null) {
							if (t.isDataFlavorSupported(CustomFlavor.costResourceListFlavor)) {
								CompoundEdit compoundEdit = new ExtendedCompoundEdit();
								int row = resourceTable.getSelectedRow();
								Company company = project.getCompany();
								// Unlike newResourceAction, this pads with row - count empty
								// resources, so the selected row becomes the append position.
								// Example: with 4 resources and row 6 selected, 2 empties fill
								// indices 4 and 5 and the first clone goes to 6.
								if (row >= company.getCostResourcesNumber()) {
									((CostResourcesTableModel) resourceTable.getModel()).insertEmptyResources(
											row - company.getCostResourcesNumber(), compoundEdit);
								}
								source = (List) t.getTransferData(CustomFlavor.costResourceListFlavor);
								// Cloning again for each paste lets the same clipboard content be
								// pasted more than once without two rows sharing one resource
								// object.
								List cloneList = Company.cloneResources(source, company.getIdGenerator(), true);
								// The selection is cleared first so only the pasted rows end up
								// selected.
								resourceTable.getSelectionModel().clearSelection();
								Iterator i = cloneList.iterator();

								while (i.hasNext()) {
									CostResource resource = (CostResource) i.next();
									ResourceInsertEdit edit = new ResourceInsertEdit(company, resource, row, true,
											"09/11/09 14:56:04");
									compoundEdit.addEdit(edit);
									company.addResource(row, resource);
									int viewRow = resourceTable.convertRowIndexToView(row);
									if ((viewRow >= 0) && (viewRow < resourceTable.getRowCount())) {
										resourceTable.getSelectionModel().addSelectionInterval(viewRow, viewRow);
									}
									row++;
								}
								compoundEdit.end();

								UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
								fireUndoableEditHappened(event);
							} else {
								if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
									String trstring = (String) (String) Toolkit.getDefaultToolkit().getSystemClipboard()
											.getContents(null).getTransferData(DataFlavor.stringFlavor);
									ExcelAdapter.stringToResources(resourceTable, trstring);
								}
							}

						}
					} catch (UnsupportedFlavorException ufe) {
						LOGGER.logException("Error:", ufe);
						ufe.printStackTrace();
					} catch (IOException ioe) {
						LOGGER.logException("Error:", ioe);
						ioe.printStackTrace();
					}
				} finally {
					JProjectView.BLOCK_UPDATE = false;
					updateToolbar();
				}

			}

		};
		pasteAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("paste"));
		pasteAction.putValue(AbstractAction.ACCELERATOR_KEY, pasteTaskStroke);

		// Toggles the detail panel and keeps the toolbar button and the menu check item in step. A
		// negative divider location makes the split pane lay out from the components' preferred
		// sizes; a divider size of 5 shows the divider and 0 hides it.
		detailsAction = new AbstractAction(null, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("info.png")))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!resourceView.isVisible()) {
					resourceView.setVisible(true);
					infoButton.setSelected(true);
					infoItem.setSelected(true);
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
		tooltip = "<html>";
		if (SystemUtilities.isOSMac()) {
			tooltip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
		} else {
			tooltip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
		}
		tooltip = tooltip + "</html>";
		detailsAction.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
		detailsAction.putValue(AbstractAction.ACCELERATOR_KEY, detailsTaskStroke);

		// Viewer builds bind only the details action; the editing actions are left out of the
		// action map, the input map and the popup menu.
		ActionMap actionMap = resourceTable.getActionMap();
		if (!BuildFlags.VIEWER) {
			actionMap.put("insert", insertAction);

			actionMap.put("delete", deleteAction);
			actionMap.put("up", upAction);
			actionMap.put("down", downAction);
			actionMap.put("cut", cutAction);
			actionMap.put("copy", copyAction);
			actionMap.put("paste", pasteAction);
		}
		actionMap.put("details", detailsAction);

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps the shortcuts working while a child of the
		// table, such as a cell editor, has focus.
		InputMap inputMap = resourceTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (!BuildFlags.VIEWER) {
			inputMap.put(insertTaskStroke, "insert");
			inputMap.put(deleteTaskStroke, "delete");
			inputMap.put(upTaskStroke, "up");
			inputMap.put(downTaskStroke, "down");
			inputMap.put(cutTaskStroke, "cut");
			inputMap.put(copyTaskStroke, "copy");
			inputMap.put(pasteTaskStroke, "paste");
		}
		inputMap.put(detailsTaskStroke, "details");

		if (!BuildFlags.VIEWER) {
			JMenuItem menuItem = new JMenuItem(insertAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("insertLine"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(newResourceAction);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(deleteAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("resource.delete"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(upAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("move.up"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(downAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("move.down"));
			popupMenu.add(menuItem);
			popupMenu.addSeparator();
			menuItem = new JMenuItem(cutAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("cut"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(copyAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("copy"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(pasteAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("paste"));
			popupMenu.add(menuItem);
			popupMenu.addSeparator();

		}
		// The check item triggers infoButton.doClick, so the menu and the toolbar both toggle the
		// details through the button's path.
		infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.resource"), new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("info.png"))));
		infoItem.setAccelerator(detailsTaskStroke);
		infoItem.setSelected(false);
		infoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				infoButton.doClick();
			}
		});
		popupMenu.add(infoItem);

		// The popup is checked on both press and release because platforms differ in which mouse
		// event is the popup trigger.
		resourceTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					int row = resourceTable.rowAtPoint(e.getPoint());
					int[] selectedRows = resourceTable.getSelectedRows();
					// A right-click on a row that is already selected keeps a multi-row selection;
					// a right-click elsewhere selects only the clicked row.
					boolean keepSelection = false;
					if (selectedRows != null) {
						for (int i = 0; i < selectedRows.length; i++) {
							int selectedRow = selectedRows[i];
							if (selectedRow == row) {
								keepSelection = true;
							}
						}
					}
					if (!keepSelection) {
						resourceTable.getSelectionModel().setSelectionInterval(row, row);
					}
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	@Override
	protected void updateDetailsAndToolbar() {
		resourceView.setResource(null);
		int selectedRowCount = resourceTable.getSelectedRowCount();

		int[] selectedRows = resourceTable.getSelectedRows();
		int indexSelected = 0;
		for (int crt : selectedRows) {
			selectedRows[indexSelected++] = resourceTable.convertRowIndexToModel(crt);
		}

		User user = SessionManager.getInstance().getUser();
		if (!filtered && (selectedRowCount != 0)) {

			Company company = project.getCompany();
			int resourceNo = company.getCostResourcesNumber();
			boolean upEnabled = true;
			boolean downEnabled = true;
			boolean cutEnabled = true;
			boolean copyEnabled = false;

			// Insert needs exactly one selected row that is an existing cost resource, plus the
			// right to add.
			if (selectedRowCount == 1) {
				if (selectedRows[0] < resourceNo) {

					insertAction.setEnabled(Right.canAddCostResources(user));
				} else {
					insertAction.setEnabled(false);
				}
			} else {
				insertAction.setEnabled(false);
			}
			// Any empty resource or padding row in the selection turns off moving and cutting;
			// copy is turned on by a non-empty resource and off by a padding row.
			for (int rawModelIndex : selectedRows) {
				if (rawModelIndex < resourceNo) {
					Resource resource = company.getCostResourceAt(rawModelIndex);

					if (!Right.canDeleteCostResources(user)) {
						cutEnabled = false;
					}

					if (!resource.isEmpty()) {
						copyEnabled = true;
						if (BuildFlags.VIEWER || !Permission.canChangeCostResourcesOtherData(user, resource)) {

							upEnabled = false;
							downEnabled = false;

						}
					} else {
						cutEnabled = false;
						upEnabled = false;
						downEnabled = false;
					}
					int resourceIndex = company.getCostResourceIndex(resource);
					// Example: with 5 resources, a selected resource at index 0 disables moving up
					// and one at index 4 disables moving down.
					upEnabled = upEnabled && (resourceIndex != 0);
					downEnabled = downEnabled && (resourceIndex != (resourceNo - 1));

				} else {

					upEnabled = false;
					downEnabled = false;

					copyEnabled = false;
					cutEnabled = false;
				}
			}

			// Delete and new depend only on the user's rights, not on what the selected rows
			// contain.
			deleteAction.setEnabled(Right.canDeleteCostResources(user));
			newResourceAction.setEnabled(Right.canAddCostResources(user));
			upAction.setEnabled(upEnabled);
			downAction.setEnabled(downEnabled);

			cutAction.setEnabled(cutEnabled);
			copyAction.setEnabled(copyEnabled);
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			// Paste is offered if the clipboard holds either format pasteAction can read and the
			// user may add cost resources.
			if ((t != null)
					&& (t.isDataFlavorSupported(CustomFlavor.costResourceListFlavor) || t
							.isDataFlavorSupported(DataFlavor.stringFlavor))) {
				pasteAction.setEnabled(Right.canAddCostResources(user));
			} else {
				pasteAction.setEnabled(false);
			}

		} else {
			insertAction.setEnabled(false);

			deleteAction.setEnabled(false);
			upAction.setEnabled(false);
			downAction.setEnabled(false);

			cutAction.setEnabled(false);
			copyAction.setEnabled(false);
			pasteAction.setEnabled(false);
		}

		ListSelectionModel selectionModel = resourceTable.getSelectionModel();
		int min = selectionModel.getMinSelectionIndex();
		int max = selectionModel.getMaxSelectionIndex();
		// The detail panel shows a resource only when one row is selected (min equals max and is
		// not -1) and that row maps to an existing cost resource.
		if ((min == max) && (min != -1)) {
			int firstIndex = resourceTable.convertRowIndexToModel(min);
			Company company = project.getCompany();
			if (firstIndex < company.getCostResourcesNumber()) {
				CostResource resource = company.getCostResourceAt(firstIndex);
				resourceView.setResource(resource);

			}

		}
	}

	@Override
	public void updateInfoButtons() {
		infoButton.setSelected(resourceView.isVisible());
		infoItem.setSelected(resourceView.isVisible());
	}

	@Override
	public void applySettings(ViewSettings viewSettings) {
		if (viewSettings == null) {
			resourceTable.resetColumns();
			resourceTable.setHeaderWidths();
			resourceView.setVisible(false);
			infoButton.setSelected(false);
			infoItem.setSelected(false);
			splitPane.setDividerSize(0);
		} else {
			setVisibilityAndOrder(resourceTable, viewSettings);
			SplitSettings splitSettings = viewSettings.getVerticalSplitSettings();
			setSplitSettings(splitPane, splitSettings, true);

		}
		updateInfoButtons();
	}

	@Override
	public void onForeground() {
	}

}
