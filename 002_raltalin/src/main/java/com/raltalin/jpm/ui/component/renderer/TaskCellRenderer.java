/*
 * Renders task table cells, choosing the font weight and foreground color from the Task behind
 * each row. In a tree table the task comes from the row's tree path; in a portfolio table it is
 * the project's child at the model row. Any other table gets the base renderer's output with no
 * styling.
 */
package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.TaskHighlighter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

/**
 * Cell renderer for task tables that sets the font style and the foreground color
 * depending on the kind of task shown in the row.
 */
public class TaskCellRenderer extends DefaultTableRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (table instanceof JTreeTable) {
            TreePath treePath = ((JTreeTable) table).getPathForRow(row);
            // Every node in the tree table's paths is cast to Task.
            Task task = (Task) treePath.getLastPathComponent();
            
            // An empty task renders with a null value, so the cell is blank and gets no font or
            // color changes.
            if (task.isEmpty()) {
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, 
                        row, column);
            }
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, 
                    row, column);
            
            // Externals, split tasks and non-project leaves are plain; projects and non-split
            // summary tasks are bold.
            if (task.isExternal()) {
                c.setFont(c.getFont().deriveFont(Font.PLAIN));
            } else if (task.isSplitted()
                    || (!task.isProject() && task.isLeaf())) {
                c.setFont(c.getFont().deriveFont(Font.PLAIN));
            } else {
                c.setFont(c.getFont().deriveFont(Font.BOLD));
            }
            // A task's own bar color overrides the palette; Color(int) reads the packed RGB bits
            // and ignores alpha.
            if (task.isUseBarColorOnTask() && task.getBarColor() != null) {
                c.setForeground(new Color(task.getBarColor().intValue()));
            } else if (task.isProject()) {
                c.setForeground(TaskHighlighter.PROJECT_COLOR);
            } else if (task.isExternal()) {
                c.setForeground(TaskHighlighter.EXTERNAL_COLOR);
            } else {
                c.setForeground(TaskHighlighter.TASK_COLOR);
            }
            return c;
        } else if (table instanceof JPortfolioTable) {
            Task project = ((JPortfolioTable) table).getProject();
            // The view row is converted because sorting or filtering can reorder rows, while
            // children are indexed in model order.
            int modelIndex = table.convertRowIndexToModel(row);
            Task task = project.getProjectChildAt(modelIndex);
            Task rootTask = task.getCompany().getRootTask();
            
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, 
                    row, column);

            if (task.isExternal()) {
                c.setFont(c.getFont().deriveFont(Font.PLAIN));
            } else if (task.getParent().equals(rootTask)) { //If is project
                c.setFont(c.getFont().deriveFont(Font.BOLD));
            } else {
                c.setFont(c.getFont().deriveFont(Font.PLAIN));
            }
            
            // This branch sets no default palette color when there is no bar color.
            if (task.isUseBarColorOnTask() && task.getBarColor() != null) {
                c.setForeground(new Color(task.getBarColor().intValue()));
            }
            
            return c;
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
