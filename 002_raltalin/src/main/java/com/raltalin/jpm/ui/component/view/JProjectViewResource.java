/*
 * Base Swing view that shows a project's resources in a table with a row header, a toolbar of edit
 * actions, a filter button and an info toggle, and hands every printing call to that table.
 * Subclasses supply the content panels, the popup menu, the actions, the move logic and the
 * info-button updates. `setProject`, `applyFilter` and `resetFilter` all rebind the table to the
 * current project with the active filter. The two filter methods also store the UI settings,
 * reload the configuration and reapply view settings and custom field names. `createToolBar` calls
 * `setPopup` first and then uses the action fields right away.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.ResourceAllFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JResourcesTable;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.filter.JFilterResourcesButton;
import com.raltalin.jpm.ui.component.model.ResourcesTableModel;
import com.raltalin.jpm.ui.images.ImageConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.undo.UndoManager;

public abstract class JProjectViewResource extends JProjectView implements
		CustomPageable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created in `createToolBar`, so it is null until the toolbar exists; the filter methods
	 * dereference it.
	 */
	protected JFilterResourcesButton filterButton;

	// Components
	protected JResourcesTable resourceTable;
	protected JRowHeader rowHeader;
	protected JToggleButton infoButton;

	// Menu items
	protected JCheckBoxMenuItem infoItem;

	protected Action insertAction, newResourceAction, deleteAction, upAction, downAction;
	protected Action cutAction, copyAction, pasteAction, detailsAction;

	// Components
	protected JPopupMenu popupMenu;
	protected JSplitPane splitPane;
	protected JCorner corner;

	/**
	 * Starts on the match-everything filter; the `filter` field itself is inherited.
	 */
	public JProjectViewResource() {
		filter = new ResourceAllFilter();
	}

	@Override
	public void setProject(Task project, UndoManager undoManager) {
		super.setProject(project, undoManager);

		// Before the components exist, only the base class sees the new project; the table and row
		// header are not touched.
		if (!isFullyCreated()) {

			return;
		}

		if (filtered) {

			// Unless the user setting keeps the filter across project changes, the view drops back
			// to the all-resources filter. The company's filter state is reset whenever the view
			// was filtered, whichever branch runs.
			if (!UIManager.getInstance().isFilterOnChangeProject()) {

				filtered = false;
				filterButton.reset();
				filter = new ResourceAllFilter();
			}

			FilterManager.resetFilter(project.getCompany());
		}

		resourceTable.setProject(project, undoManager, filter);
		// Re-pointed after the table is rebound so the header follows the model the table now
		// holds.
		rowHeader.setTableModel(resourceTable.getModel());
	}

	@Override
	public void applyFilter(Filter filter) {
		super.applyFilter(filter);

		// Disable the edit actions
		insertAction.setEnabled(false);
        // Insert, new, delete, cut, paste and move stay disabled while a filter is applied; copy
        // and details are left as they were.
        newResourceAction.setEnabled(false);
		deleteAction.setEnabled(false);
		cutAction.setEnabled(false);
		pasteAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);

		filterButton.setFilter(filter);
		toolBar.revalidate();

		// Settings are stored before the table is rebuilt, then reloaded from the configuration
		// and reapplied to all views afterwards.
		UIManager.getInstance().storeUISettings();

		resourceTable.setProject(project, undoManager, filter);

		ClientConfigurationFileBased config = (ClientConfigurationFileBased) SwingCommon
				.getConfiguration();
		config.loadUISettings();

		JApplication jApplication = SwingCommon.getApplication();
		jApplication.applySettings(jApplication.getApplicationViewsSettings());

		project.getCompany().getFieldManager().setCustomNames();
	}

	@Override
	public void resetFilter() {
		super.resetFilter();

		filter = new ResourceAllFilter();

		// The filter object is always replaced, but the table is rebuilt and settings are
		// refreshed only if a filter was actually active.
		if (filtered) {
			filtered = false;
			filterButton.reset();
			toolBar.revalidate();

			UIManager.getInstance().storeUISettings();

			resourceTable.setProject(project, undoManager, filter);

			ClientConfigurationFileBased config = (ClientConfigurationFileBased) SwingCommon
					.getConfiguration();
			config.loadUISettings();

			JApplication jApplication = SwingCommon.getApplication();
			jApplication.applySettings(jApplication.getApplicationViewsSettings());

			project.getCompany().getFieldManager().setCustomNames();
		}
	}

	protected abstract JPanel createContentsResourceTable();

	protected abstract JPanel createContentsResource();

	protected abstract void resourceMove(List<Resource> movedResources, boolean up);

	protected void resourceMove(boolean up) {
		// These are view row indices; the loop overwrites them in place with model indices, so the
		// array is reused for reselection below.
		int[] selectedRows = resourceTable.getSelectedRows();
		int indexSelected = 0;
		for (int crt : selectedRows) {
			selectedRows[indexSelected++] = resourceTable.convertRowIndexToModel(crt);
		}
		List<Resource> movedResources = new LinkedList<Resource>();
		List<Resource> resources = ((ResourcesTableModel) resourceTable.getModel()).getResources();

		// Moving up collects rows top-down and moving down collects them bottom-up, so the row
		// nearest the destination comes first. For example, model rows 2 and 3 moving down give
		// the list [row 3, row 2].
		if (up) {
			for (int i = 0; i < selectedRows.length; i++) {
				int index = selectedRows[i];
				// Indices past the end of the resource list are skipped, so such rows never reach
				// the subclass.
				if (index < resources.size()) {
					movedResources.add(resources.get(index));
				}
			}
		} else {
			for (int i = selectedRows.length - 1; i >= 0; i--) {
				int index = selectedRows[i];
				if (index < resources.size()) {
					movedResources.add(resources.get(index));
				}
			}
		}
		resourceMove(movedResources, up);

		// Each original index is shifted one step in the move direction and added to the existing
		// selection. For example, rows 2 and 3 moved up select 1 and 2.
		int resourceNo = selectedRows.length;
		for (int i = 0; i < resourceNo; i++) {
			int index = up ? (selectedRows[i] - 1) : (selectedRows[i] + 1);
			resourceTable.getSelectionModel().addSelectionInterval(index, index);
		}
	}

	@Override
	protected void createToolBar() {
		super.createToolBar();

		// Must run before the actions below are used, since the action fields are dereferenced
		// right after it.
		setPopup();

		infoButton = new JToggleButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("info.png"))),
				false);
		infoButton.setAction(detailsAction);
		infoButton.putClientProperty("Quaqua.Button.style", "toolBarTab");
		filterButton = new JFilterResourcesButton(new JButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("filter.png")))),
				this);

		// Edit actions start disabled; `newResourceAction` and `detailsAction` are not changed
		// here.
		insertAction.setEnabled(false);
		deleteAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);

		// In viewer builds the toolbar gets only the filter and info buttons.
		if (!BuildFlags.VIEWER) {
			JButton insertButton = new JButton(insertAction);
			insertButton.setFocusable(false);
			toolBar.add(insertButton);

			JButton deleteButton = new JButton(deleteAction);
			deleteButton.setFocusable(false);

			JButton upButton = new JButton(upAction);
			upButton.setFocusable(false);
			toolBar.add(upButton);

			JButton downButton = new JButton(downAction);
			downButton.setFocusable(false);
			toolBar.add(downButton);

			toolBar.addSeparator();

			JButton cutButton = new JButton(cutAction);
			cutButton.setFocusable(false);

			JButton copyButton = new JButton(copyAction);
			copyButton.setFocusable(false);

			JButton pasteButton = new JButton(pasteAction);
			pasteButton.setFocusable(false);
		}
        filterButton.addToToolBar(toolBar);

		toolBar.add(infoButton);
	}

	protected abstract void setPopup();

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// The row header is painted white for printing, then restored to the look-and-feel's table
		// header background.
		rowHeader.setBackground(Color.WHITE);
		int value = resourceTable.print(graphics, pageFormat, pageIndex);
		rowHeader.setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));
		return value;
	}

	/**
	 * All pageable queries are answered by the resource table.
	 */
	@Override
	public int getNumberOfPages() {
		return resourceTable.getNumberOfPages();
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return resourceTable.getPageFormat(pageIndex);
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return resourceTable.getPrintable(pageIndex);
	}

	@Override
	public int getHorizontalNumberOfPages() {
		return resourceTable.getHorizontalNumberOfPages();
	}

	@Override
	public int getVerticalNumberOfPages() {
		return resourceTable.getVerticalNumberOfPages();
	}

	@Override
	public Dimension getPrintSize() {
		return resourceTable.getPrintSize();
	}

	public JResourcesTable getResourceTable() {
		return resourceTable;
	}

	public JRowHeader getRowHeader() {
		return rowHeader;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	@Override
	public abstract void updateInfoButtons();

	public JToggleButton getInfoButton() {
		return infoButton;
	}

	@Override
	public void updateSettings() {
		// The corner label shows the localized ID column title when IDs are shown, otherwise "#".
		// Nothing happens before the view is fully created.
		if (isFullyCreated()) {
			if (UIManager.getInstance().isShowID()) {
				corner.setLabel(I18nTexts.I18N_RP.getString("column.id"));
			} else {
				corner.setLabel("#");
			}
		}
	}

}
