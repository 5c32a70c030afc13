/*
 * Sets up the task tree table for the Gantt view: highlighting, no horizontal scrolling, root
 * visibility from the application's UI settings, and listeners that repaint on date-format changes
 * and rename custom task columns. setProject hides a fixed set of tracking, cost and deadline
 * columns after the superclass loads the project, then can reload saved column settings.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.GanttTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;

import javax.swing.undo.UndoManager;

public class JGanttTreeTable extends JTaskTreeTable {

	private static final long serialVersionUID = 1L;

	public JGanttTreeTable(final JTreeTableChart treeTableChart, GanttTreeTableModel treeTableModel) {
		super(treeTableChart, treeTableModel);
		super.addHighlighter(new TaskHighlighter(2));
	    super.setHorizontalScrollEnabled(false);
	    // This UIManager is the application's class, not Swing's.
	    setRootVisible(UIManager.getInstance().isShowProjectRoot());
	    
	    final UIManager uiManager = UIManager.getInstance();

        // Keeps the date picker's format in step with the application setting and repaints the
        // cells.
        uiManager.addJApplicationListener(new JApplicationListener() {

	        @Override
	        public void dateFormatChanged(JApplicationEvent applicationEvent) {
	        	datePicker.setDateFormat(uiManager.getDateFormat());
				repaint();				
	        }
        });

	    fieldHandler = new FieldAdapter() {
	    	@Override
	    	public void taskNameChanged(FieldEvent fieldEvent) {
	    		int index = fieldEvent.getTaskIndex();
	    		String name = fieldEvent.getName();
	    		// Custom task columns are taken to be the last ten model columns: with 40 columns,
	    		// index 3 maps to column 33.
	    		int actualCustomTaskColumnIndex = getModel().getColumnCount() - 10 + index;
	    		// The name is read before the model column is renamed, and used below to look up
	    		// the table column.
	    		String actualCustomTaskColumnId = getModel().getColumnName(actualCustomTaskColumnIndex);
	    		((ChartTreeTableModel) getTreeTableModel()).setColumnName(actualCustomTaskColumnIndex, name);
    			getColumnExt(actualCustomTaskColumnId).setHeaderValue(name);
    			// Lays out and repaints the header so the new label shows.
    			getTableHeader().resizeAndRepaint();
	    	}
	    };
    }	
	
	public JGanttTreeTable(final JTreeTableChart treeTableChart) {
		this(treeTableChart, new GanttTreeTableModel());
	}	

	@Override
	public void setProject(Task root, boolean loadConf, UndoManager undoManager) {
		super.setProject(root, loadConf, undoManager);
		// These columns are hidden by default each time a project is set, after the superclass has
		// built the table.
		getColumnExt(TaskTreeTableModel.ACTUAL_DURATION).setVisible(false);
		getColumnExt(TaskTreeTableModel.REMAINING_DURATION).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_START).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_END).setVisible(false);
		getColumnExt(TaskTreeTableModel.DEADLINE).setVisible(false);
		getColumnExt(TaskTreeTableModel.FIXED_COST).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACCRUAL).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_WORK).setVisible(false);
		getColumnExt(TaskTreeTableModel.REMAINING_WORK).setVisible(false);
		getColumnExt(TaskTreeTableModel.COST).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_COST).setVisible(false);
		getColumnExt(TaskTreeTableModel.REMAINING_COST).setVisible(false);
		// Saved column settings load after the defaults above, so they are applied on top of them;
		// the cast requires a file-based configuration.
		if(loadConf){
			((ClientConfigurationFileBased)SwingCommon.getConfiguration()).loadColumnsSettings();
		}
	}

	@Override
	protected ChartTreeTableModel createModel(final Task root) {
		return new GanttTreeTableModel(this, root);
	}
	
}
