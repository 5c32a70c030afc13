/*
 * Sets the text color and font of table cells from the Task found in one column of the same row.
 * The predicate lets the highlighter act only when that value is a Task that is not empty.
 * doHighlight then picks the foreground by the same rules whether or not the row is selected. It
 * makes the font bold for projects and parent tasks that are not split and external, and plain
 * otherwise.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.core.Task;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class TaskHighlighter extends AbstractHighlighter {

    /**
     * Column whose value decides the styling; it need not be the cell being drawn.
     */
    private int column;
    public static final Color PROJECT_COLOR = Color.GRAY;
    public static final Color TASK_COLOR = Color.BLACK;
    public static final Color EXTERNAL_COLOR = Color.GRAY;

    public TaskHighlighter(int column) {
        this.column = column;
        // The predicate reads the same column, so styling happens only when that column holds a
        // Task that is not empty.
        setHighlightPredicate(new TaskPredicate(column));
    }

    /**
     * Order of choice: the task's own bar color when that option is on and a color is set, then
     * gray for projects, gray for external tasks, and black for everything else. Values that are
     * not Tasks give black.
     */
    protected Color computeSelectedForeground(Component component, ComponentAdapter adapter) {
        Object value = adapter.getFilteredValueAt(adapter.row, column);
        if (value == null || !(value instanceof Task))
            return Color.BLACK;
        Task task = (Task) value;
        if (task.isUseBarColorOnTask() && task.getBarColor() != null)
            return new Color(task.getBarColor());
        else
            if (task.isProject())
                return PROJECT_COLOR;
        else
            if (task.isExternal())
                return EXTERNAL_COLOR;
        else
            return TASK_COLOR;
    }

    /**
     * Same rules as the selected case, so selecting a row leaves its text color unchanged.
     */
    protected Color computeUnselectedForeground(Component component, ComponentAdapter adapter) {
        Object value = adapter.getFilteredValueAt(adapter.row, column);
        if (value == null || !(value instanceof Task))
            return Color.BLACK;
        Task task = (Task) value;
        if (task.isUseBarColorOnTask() && task.getBarColor() != null)
            return new Color(task.getBarColor());
        else
            if (task.isProject())
                return PROJECT_COLOR;
        else
            if (task.isExternal())
                return EXTERNAL_COLOR;
        else
            return TASK_COLOR;
    }

    protected void applyForeground(Component component, ComponentAdapter adapter) {
        // Both compute methods here return a color on every branch.
        Color foreground = adapter.isSelected() ? computeSelectedForeground(component, adapter)
                : computeUnselectedForeground(component, adapter);
        if (foreground != null)
            component.setForeground(foreground);
    }

    @Override
    protected Component doHighlight(Component component, ComponentAdapter adapter) {
        applyForeground(component, adapter);
        Object value = adapter.getFilteredValueAt(adapter.row, column);
        // External comes first: an external task stays plain even if it is a project or has
        // children. A split task also stays plain.
        if (value != null && value instanceof Task) {
            Task task = (Task) value;
            if (task.isExternal())
                component.setFont(component.getFont().deriveFont(Font.PLAIN));
            else
                if (!task.isSplitted() && (task.isProject() || !task.isLeaf()))
                    component.setFont(component.getFont().deriveFont(Font.BOLD));
                else
                    component.setFont(component.getFont().deriveFont(Font.PLAIN));
        }
        return component;
    }

    public class TaskPredicate implements HighlightPredicate {

        private int testColumn;

        public TaskPredicate(int testColumn) {
            this.testColumn = testColumn;
        }

        /**
         * Empty tasks and values that are not Tasks are skipped, which leaves the renderer's own
         * styling in place.
         */
        public boolean isHighlighted(Component component, ComponentAdapter adapter) {
            Object value = adapter.getFilteredValueAt(adapter.row, testColumn);
            if (value != null && value instanceof Task) {
                Task task = (Task) value;
                if (task.isEmpty())
                    return false;
                else
                    return true;
            }
            return false;
        }
    }

}
