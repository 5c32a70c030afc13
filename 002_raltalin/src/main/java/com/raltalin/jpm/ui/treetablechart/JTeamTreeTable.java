/*
 * Tree table for team rows, backed by a TeamTreeTableModel. The model lists column identifiers
 * and, in the same order, their translated titles. initTreeTable applies both, with grid lines, no
 * node icons and 30-high rows, and setProject expands every row.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TeamTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.renderer.ResourceTreeTableCellRenderer;

import java.util.List;

import javax.swing.undo.UndoManager;

public class JTeamTreeTable extends JResourceTreeTable {

	public JTeamTreeTable(JTreeTableChart treeTableChart) {
		super(treeTableChart, new TeamTreeTableModel());

		addHighlighter(new ResourceSheetHighlighter(0));

		setHorizontalScrollEnabled(true);
	}

	@Override
	public void setProject(Task project, boolean loadSettings, UndoManager undoManager) {
		super.setProject(project, loadSettings, undoManager);

		// Every node is shown expanded after a project is set.
		expandAll();

		// The cast requires a file-based configuration; any other type throws ClassCastException.
		if (loadSettings) {
			// (re)loads the project settings
			((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
		}
	}

	@Override
	protected void initTreeTable() {
		setExpandsSelectedPaths(false);

		setOpenIcon(null);
		setClosedIcon(null);
		setLeafIcon(null);

		setShowGrid(true, true);

		// Identifiers must be set before setHeaderWidths, which finds the Resource Name column
		// through getColumn; JTable throws IllegalArgumentException when no column has that
		// identifier.
		setIdentifiers();

		// header width
		setHeaderWidths();

		// header and cell renderers
		setRenderersAndEditors();

		// row height
		setRowHeight(30);

		// ask for I18N
		prepareI18NColumns();

		setTreeCellRenderer(new ResourceTreeTableCellRenderer(this));
	}

	protected void setIdentifiers() {
		List<String> identifiers = ((TeamTreeTableModel) getTreeTableModel()).getIdentifiers();
		for (String id : identifiers) {
			getColumnExt(id).setIdentifier(id);
		}
	}

	/**
	 * Shows the translated titles in the column headers.
	 */
	protected void prepareI18NColumns() {
		TeamTreeTableModel model = (TeamTreeTableModel) getTreeTableModel();
		List<String> identifiers = model.getIdentifiers();
		// Titles match identifiers by position, so the title list needs at least as many entries.
		for (int i = 0; i < identifiers.size(); i++) {
			getColumnExt(identifiers.get(i)).setHeaderValue(model.getI18nTitles().get(i));
		}
	}

	@Override
	protected ChartTreeTableModel createModel(Task project) {
		return new TeamTreeTableModel(this, project.getCompany());
	}

	@Override
	protected void setHeaderWidths() {
		getColumn("Resource Name").setMinWidth(50);
		getColumn("Resource Name").setPreferredWidth(200);
	}

	/**
	 * Empty, so no column renderers or editors replace the defaults; only the tree cell renderer
	 * is set, in initTreeTable.
	 */
	@Override
	protected void setRenderersAndEditors() {
	}
}
