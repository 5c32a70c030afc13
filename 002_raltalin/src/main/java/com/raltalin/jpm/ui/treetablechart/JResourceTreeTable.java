/*
 * Shows the company's resources in a tree table and formats its work and cost columns. setProject
 * hands the task to the superclass, can reload column settings from the file-based configuration,
 * and then expands the tree. The resource model is built from the task's company through
 * createModel. setHeaderWidths sizes the name column, and setRenderersAndEditors installs a work
 * or cost renderer on ten numeric columns. Both renderers find the tree node of the row being
 * drawn, leave empty resource or task rows blank, and add a unit to the number: hours, a material
 * unit or a currency symbol.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.ResourceTreeTableModel;

import java.awt.Component;
import java.util.Formatter;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * The JResourceTreeTable
 * 
 * 
 */
public class JResourceTreeTable extends JTreeTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param treeTableChart
	 */
	public JResourceTreeTable(JTreeTableChart treeTableChart) {
		super(treeTableChart, new ResourceTreeTableModel());
		
		// Only this public constructor adds the highlighter and turns off horizontal scrolling;
		// the protected one leaves both to its subclasses.
		addHighlighter(new ResourceSheetHighlighter(0));
		
		setHorizontalScrollEnabled(false);
	}

	/**
	 * For the views that show the resources with another model.
	 */
	protected JResourceTreeTable(JTreeTableChart treeTableChart, TreeTableModel treeTableModel) {
		super(treeTableChart, treeTableModel);
	}

	/**
	 * Sets the the project to be displayed
	 * 
	 * @param source
	 *            the project to be displayed
	 * @param openFile
	 *            if true, the column settings are loaded from the configuration
	 * @param undoManager 
	 *            the undo manager
	 */
	public void setProject(Task source, boolean openFile, UndoManager undoManager) {
		// The superclass is updated first. The column settings are then loaded from the
		// configuration, which must be a ClientConfigurationFileBased or the cast throws. The tree
		// is expanded last, so the rows built for the new project start out open.
		super.setProject(source, openFile, undoManager);
		
		if (openFile)
			((ClientConfigurationFileBased) SwingCommon.getConfiguration())
					.loadColumnsSettings();
		
		expandAll();
	}

	protected ChartTreeTableModel createModel(Task source) {
		// Rows come from the task's company rather than from the task itself, and this table is
		// passed to the model.
		return new ResourceTreeTableModel(this, source.getCompany());
	}
	
     protected void setHeaderWidths() {
		// Only the name column gets explicit widths: a minimum of 50 and a preferred width of 200.
		getColumn(ResourceTreeTableModel.NAME).setMinWidth(50);
		getColumn(ResourceTreeTableModel.NAME).setPreferredWidth(200);
	}

	protected void setRenderersAndEditors() {
		// Each column gets its own renderer instance. The five work columns use hour or unit text,
		// and the five cost columns use currency text.
		getColumn(ResourceTreeTableModel.TOTAL_WORK)
				.setCellRenderer(new WorkCellRenderer());
		getColumn(ResourceTreeTableModel.ACTUAL_WORK)
				.setCellRenderer(new WorkCellRenderer());
		getColumn(ResourceTreeTableModel.REMAINING_WORK)
				.setCellRenderer(new WorkCellRenderer());
		getColumn(ResourceTreeTableModel.STANDARD_WORK)
				.setCellRenderer(new WorkCellRenderer());
		getColumn(ResourceTreeTableModel.OVERTIME_WORK)
				.setCellRenderer(new WorkCellRenderer());
		getColumn(ResourceTreeTableModel.TOTAL_COST)
				.setCellRenderer(new CostCellRenderer());
		getColumn(ResourceTreeTableModel.ACTUAL_COST)
				.setCellRenderer(new CostCellRenderer());
		getColumn(ResourceTreeTableModel.REMAINING_COST)
				.setCellRenderer(new CostCellRenderer());
		getColumn(ResourceTreeTableModel.STANDARD_COST)
				.setCellRenderer(new CostCellRenderer());
		getColumn(ResourceTreeTableModel.OVERTIME_COST)
				.setCellRenderer(new CostCellRenderer());
	}

	/**
	 * The renderer class for work formatting
	 * 
	 * 
	 */
	class WorkCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 */
		public WorkCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, boolean, int, int)
		 */
	public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// A null cell falls back to the default empty rendering before any node lookup.
			if (value == null)
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);

			// getPathForRow belongs to the enclosing tree table, so the inner renderer reads the
			// node of the row being painted; a path must exist for that row.
			Object node = getPathForRow(row).getLastPathComponent();

			// Empty resources and empty tasks show a blank cell even when the model supplies a
			// value.
			if (node instanceof Resource) {
				if (((Resource)node).isEmpty()) {
					return super.getTableCellRendererComponent(table, null,
							isSelected, hasFocus, row, column);
				}
			} else if (node instanceof Task) { 
				if (((Task)node).isEmpty()) {
					return super.getTableCellRendererComponent(table, null,
							isSelected, hasFocus, row, column);
				}
			}	
			
			String text;
			Double durDouble;
			// A Long value is a duration, turned into hours by dividing by the project's length of
			// one hour. Whole results print with no decimals, others with one. For example, with
			// an hour of 60 units, 120 shows as 2 and 90 shows as 1.5, each followed by
			// DurationManager.HOUR.
			if (value instanceof Long) {
				durDouble = (double)((Long)value) /
					project.getDurationManager().getDuration(DurationManager.HOUR);
				Formatter formatter = new Formatter();
				if (durDouble - durDouble.longValue() != 0.0)
					formatter.format("%.1f", durDouble);
				else
					formatter.format("%.0f", durDouble);
				
				text = formatter.toString() + DurationManager.HOUR;
			} else {
				// Any other value must be a Double quantity. The casts require the row to be a
				// MaterialResource or an Assignment of one, and a null measurement unit adds no
				// suffix.
				durDouble = (Double)value;
				Formatter formatter = new Formatter();
				if (durDouble - durDouble.longValue() != 0.0)
					formatter.format("%.1f", durDouble);
				else
					formatter.format("%.0f", durDouble);
				
				if (node instanceof MaterialResource) {
					text = formatter.toString() + 
							(((MaterialResource)node).getMeasurementUnit() != null ? ((MaterialResource)node).getMeasurementUnit() : "");
				} else {
					Resource res = ((Assignment)node).getResource();
					text = formatter.toString() + 
							(((MaterialResource)res).getMeasurementUnit() != null ? ((MaterialResource)res).getMeasurementUnit() : "");
				}
			}
			return super.getTableCellRendererComponent(table, text,
					isSelected, hasFocus, row, column);
		}
	}

	/**
	 * The renderer class for cost formatting
	 * 
	 * 
	 */
	class CostCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 */
		public CostCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// Same null and empty-row handling as the work renderer.
			if (value == null)
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);

			Object node = getPathForRow(row).getLastPathComponent();

			if (node instanceof Resource) {
				if (((Resource)node).isEmpty()) {
					return super.getTableCellRendererComponent(table, null,
							isSelected, hasFocus, row, column);
				}
			} else if (node instanceof Task) { 
				if (((Task)node).isEmpty()) {
					return super.getTableCellRendererComponent(table, null,
							isSelected, hasFocus, row, column);
				}
			}

			Double costDouble = (Double)value;
			Formatter formatter = new Formatter();
			// The pattern joins the root task's currency unit with the configured fraction digits.
			// For example, unit $ with 2 digits gives $%.2f, so 12.5 renders as $12.50.
			formatter.format(project.getCompany().getRootTask().getCurrencyUnit() + "%." + 
					CurrencyManager.getFractionDigits() +"f",
					costDouble);

			return super.getTableCellRendererComponent(table,
					formatter.toString(), isSelected, hasFocus, row, column);
		}
	}
}
