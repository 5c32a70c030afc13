/*
 * Abstract base for project views built around a resources table. It passes the current project
 * and filter to the JResourcesTable, keeps the row header bound to that table's model, and
 * delegates all printing and paging to the table. Applying or dropping a filter runs one sequence:
 * update the filter button, store the UI settings, reload the table, reload and reapply the saved
 * view settings, then restore custom field names. Subclasses supply the table and detail panels,
 * the popup menu and actions, and the actual reordering of resources. The components exist only
 * once the view is fully created, so an earlier setProject or updateSettings stops after the
 * superclass work.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.Common;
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

public abstract class JProjectViewResource extends JProjectView implements CustomPageable {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Toolbar filter control, created in createToolBar; it is told of each applied filter and
	 * reset when a filter is dropped.
	 */
	protected JFilterResourcesButton filterButton;
	
	protected JResourcesTable resourceTable;
	 
	protected JRowHeader rowHeader;
	
	protected JToggleButton infoButton;
	
	protected JCheckBoxMenuItem infoItem;
	
	/**
	 * These actions are not created in this class, yet createToolBar and applyFilter call
	 * setEnabled on them, so they must be non-null by then.
	 */
	protected Action insertAction;
	protected Action newResourceAction;
	protected Action deleteAction;
	protected Action upAction;
	protected Action downAction;
	protected Action cutAction;
	protected Action copyAction;
	protected Action pasteAction;
	protected Action detailsAction;
	
	protected JPopupMenu popupMenu;
		
	protected JSplitPane splitPane;
	
	/**
	 * Table corner cell whose label updateSettings switches between the ID column title and "#".
	 */
	protected JCorner corner;	
		
	public JProjectViewResource() {	
		
		// The view starts unfiltered: the all-resources filter stays until applyFilter replaces
		// it.
		filter = new ResourceAllFilter();		
	}
	
	@Override
	public void setProject(Task project, UndoManager undoManager) {
		
		super.setProject(project, undoManager);
		
		// Before the view's components exist, the table, row header and filter button cannot be
		// used, so only the superclass state is updated.
		if (!isFullyCreated()) return;
						
		if(filtered) {
			
			// If the user setting keeps filters across project changes, the current filter object
			// is kept and handed to the new project's table below; otherwise the view drops back
			// to the all-resources filter.
			if (!UIManager.getInstance().isFilterOnChangeProject()) {
				
				filtered = false;			
				filterButton.reset();			
				filter = new ResourceAllFilter();
			}
			
			// Runs in both branches whenever a filter was active, resetting the filter state for
			// the new project's company.
			FilterManager.resetFilter(project.getCompany());
		}
				
		resourceTable.setProject(project, undoManager, filter);
		
		// Rebinds the row header after the table has loaded the project, so its rows follow the
		// table's current model.
		rowHeader.setTableModel(resourceTable.getModel());
	}
	
	@Override
	public void applyFilter(Filter filter) {
		
		super.applyFilter(filter);
		
		// While a filter is active the insert, new, delete, cut, paste and move actions are
		// disabled; copy is left as it was, and resetFilter does not re-enable any of them.
		insertAction.setEnabled(false);
		newResourceAction.setEnabled(false);
		deleteAction.setEnabled(false);
		cutAction.setEnabled(false);
		pasteAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		filterButton.setFilter(filter);	
		toolBar.revalidate();		
		
		// Settings are stored before the table is rebuilt with the new filter, then reloaded from
		// the file-based configuration and reapplied to the application views, so what was stored
		// applies again after the rebuild. The cast requires the active configuration to be a
		// ClientConfigurationFileBased.
		UIManager.getInstance().storeUISettings();
		
		resourceTable.setProject(project, undoManager, filter);			
						
		ClientConfigurationFileBased config = (ClientConfigurationFileBased)Common.getConfiguration();
		config.loadUISettings();
		
		JApplication jApplication = SwingCommon.getApplication();
		jApplication.applySettings(jApplication.getApplicationViewsSettings());
		
		// Custom field names are restored after the settings reload.
		project.getCompany().getFieldManager().setCustomNames();
	}
	
	@Override
	public void resetFilter() {
		
		super.resetFilter();
		
		// The filter object is reset even when no filter was active; the early return below only
		// skips the rebuild and settings reload.
		filter = new ResourceAllFilter();
		
		if(!filtered) return;
		
		filtered = false;	
		
		filterButton.reset();		

		toolBar.revalidate();
		
		UIManager.getInstance().storeUISettings();
		
		resourceTable.setProject(project, undoManager, filter);		
				
		ClientConfigurationFileBased config = (ClientConfigurationFileBased)Common.getConfiguration();
		config.loadUISettings();
		
		JApplication jApplication = SwingCommon.getApplication();
		jApplication.applySettings(jApplication.getApplicationViewsSettings());
		
		project.getCompany().getFieldManager().setCustomNames();
	}
	
	protected abstract JPanel createContentsResourceTable();
	
	protected abstract JPanel createContentsResource();
	
	protected abstract void resourceMove(List<Resource> resources, boolean up);
	
	/**
	 * Moves the selected resources one position up or down. View rows are converted to model
	 * indices in place, the matching resources are passed to the abstract resourceMove, then each
	 * old index shifted by one is added to the selection. Example: rows 2 and 3 selected with
	 * up=true moves [r2, r3], then adds rows 1 and 2 to the selection.
	 */
	protected void resourceMove(boolean up) {
		
		int[] selectedRows = resourceTable.getSelectedRows();
		
		int indexSelected = 0;		
		// indexSelected advances in step with the loop, so each entry is overwritten with its own
		// model index.
		for (int crt : selectedRows) {
			
			selectedRows[indexSelected ++] = resourceTable.convertRowIndexToModel(crt);
		}
		
		List<Resource> movedResources = new LinkedList<Resource>();		
		List<Resource> resources = ((ResourcesTableModel)resourceTable.getModel()).getResources();
		
		if(up ){
			
			for(int i = 0; i < selectedRows.length; i ++) {
				
				int index = selectedRows[i];
				
				// Indices at or beyond the model's resource count are skipped, so the list can be
				// shorter than the selection.
				if(index < resources.size()) movedResources.add(resources.get(index));				
			}						
		}
		else {			
			// Moving down collects from the last selected row backwards, so in both directions the
			// resource furthest along the direction of travel comes first.
			for(int i = selectedRows.length - 1; i >= 0; i --) {
				
				int index = selectedRows[i];
				
				if(index < resources.size()) movedResources.add(resources.get(index));	
			}		
		}
		
		resourceMove(movedResources, up);
							
		// The reselection uses the full selection count, skipped indices included, and the indices
		// from before the move.
		int resourceNo = selectedRows.length;
				
		for(int i = 0; i < resourceNo; i ++) {
			
			int index = up ? selectedRows[i] - 1 : selectedRows[i] + 1;
			
			resourceTable.getSelectionModel().addSelectionInterval(index, index);
		}
	}
	
	@Override
	protected void createToolBar() {
		
		super.createToolBar();
		
		// setPopup runs before the actions below are touched; from here on they must be non-null.
		this.setPopup();
		
		infoButton = new JToggleButton(new ImageIcon(getClass().getResource(ImageConstants.SWING_IMG_PATH + ImageConstants.getHDPIName(ImageConstants.INFO))), false);		
		infoButton.setAction(detailsAction);	
		infoButton.putClientProperty("Quaqua.Button.style", "toolBarTab");	
		
		filterButton = new JFilterResourcesButton(new JButton(new ImageIcon(getClass().getResource(ImageConstants.SWING_IMG_PATH + ImageConstants.getHDPIName(ImageConstants.FILTER)))), this);
		
		// All editing actions start disabled, copy included.
		insertAction.setEnabled(false);
		deleteAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		
		// Viewer builds get no editing buttons. Other builds add only insert, up and down to the
		// toolbar, followed by a separator.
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
		
		// The filter control and info toggle are added in every build, after any editing buttons.
		filterButton.addToToolBar(toolBar);
		
		toolBar.add(infoButton);		
	}

	protected abstract void setPopup();
	
	/**
	 * Prints with a white row header instead of the look-and-feel header colour, then restores
	 * TableHeader.background. It returns the table's page result unchanged.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		
		rowHeader.setBackground(Color.WHITE);
		
		int value = resourceTable.print(g, pageFormat, pageIndex);
			    
		rowHeader.setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));
		
		return value;
	}
	
	/**
	 * Every paging query is answered by the resources table, so page counts and formats match what
	 * print renders.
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
		
		if (!this.isFullyCreated()) return;	
		
		// With IDs shown, the corner carries the localized id column title; otherwise it shows
		// "#".
		if (UIManager.getInstance().isShowID()) corner.setLabel(I18nTexts.I18N_RP.getString("column.id"));
		else  corner.setLabel("#");
	}
}
