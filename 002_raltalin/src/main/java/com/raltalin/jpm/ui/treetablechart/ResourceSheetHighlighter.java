/*
 * Colors and bolds rows of a resource sheet according to the value found in one fixed column of
 * each row. The constructor stores the column and installs a predicate on the same column, so only
 * rows holding an assignment or a non-empty resource are highlighted. For those rows, doHighlight
 * first sets the foreground through applyForeground, which chooses the selected or unselected
 * computation. It then makes resource rows bold and all other rows plain. Overallocation shows
 * red, overtime shows orange, and anything else shows black.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class ResourceSheetHighlighter extends AbstractHighlighter {
	
    /**
     * Red is checked before overtime, so a row that is both overallocated and in overtime shows
     * red.
     */
    public static final Color OVERALOCATED_COLOR = new Color(255, 71, 71);  
    public static final Color OVERTIME_COLOR = Color.ORANGE;  
    
    
	/**
	 * Column read for each row's value, both by the color logic and by the predicate; it can
	 * differ from the cell being rendered, so a whole row takes one color.
	 */
	private int column;
	
    
	/**
     * Create highlighter for the resource sheet column holding resources and assignments
     * @param column the column to test
     */
    public ResourceSheetHighlighter(int column) {
        this.column = column;
        // Without this predicate, null values and empty resources would also be recolored and have
        // their font changed.
        setHighlightPredicate(new ResourceSheetPredicate(column));
    }
    
    
    protected Color computeSelectedForeground(Component renderer, ComponentAdapter adapter) {
        Object value = adapter.getFilteredValueAt(adapter.row, column);
        if (value != null) {
            // For an assignment, overallocation and overtime are measured for that assignment
            // only. A non-human resource falls through to black.
            if (value instanceof Assignment) {
                Assignment assignment = (Assignment)value;
                Resource resource = assignment.getResource();
                if (resource instanceof HumanResource) {
                    HumanResource hr = (HumanResource)resource;
                    if (hr.isOverallocated(assignment)) {
                        return OVERALOCATED_COLOR;
                    }
                    if (hr.getOvertimeWork(assignment) != 0) {
                        return OVERTIME_COLOR;
                    }
                }                
            }
            else         
            if (value instanceof Resource) {
                // For a resource row, isOverallocated() is tested for the whole resource. If it is
                // false and getOvertimeWork(false) returns a nonzero value such as 2, the row
                // turns orange.
                Resource resource = (Resource)value;
                if (resource instanceof HumanResource) {
                    HumanResource hr = (HumanResource)resource;
                    if (hr.isOverallocated()) {
                        return OVERALOCATED_COLOR;
                    }
                    if (hr.getOvertimeWork(false) != 0) {
                        return OVERTIME_COLOR;
                    }
                }
            }
        }
        // Reached by non-human resources, by human resources with neither condition, and by values
        // of any other type.
        return Color.BLACK;
    }    

    /**
     * Duplicates the selected-row decision exactly, so a change to one method must be copied to
     * the other to keep both states consistent.
     */
    protected Color computeUnselectedForeground(Component renderer, ComponentAdapter adapter) {
        Object value = adapter.getFilteredValueAt(adapter.row, column);
        if (value != null) {
            if (value instanceof Assignment) {
                Assignment assignment = (Assignment)value;
                Resource resource = assignment.getResource();
                if (resource instanceof HumanResource) {
                    HumanResource hr = (HumanResource)resource;
                    if (hr.isOverallocated(assignment)) {
                        return OVERALOCATED_COLOR;
                    }
                    if (hr.getOvertimeWork(assignment) != 0) {
                        return OVERTIME_COLOR;
                    }
                }                
            }
            else            
            if (value instanceof Resource) {
                Resource resource = (Resource)value;
                if (resource instanceof HumanResource) {
                    HumanResource hr = (HumanResource)resource;
                    if (hr.isOverallocated()) {
                        return OVERALOCATED_COLOR;
                    }
                    if (hr.getOvertimeWork(false) != 0) {
                        return OVERTIME_COLOR;
                    }
                }
            }
        }
        return Color.BLACK;   
    }
    
    protected void applyForeground(Component renderer, ComponentAdapter adapter) {
        // Selection only chooses which computation runs. Neither method returns null, so the null
        // check below never skips the call.
        Color color = adapter.isSelected() 
                    ? computeSelectedForeground(renderer, adapter)
                    : computeUnselectedForeground(renderer, adapter); 
        if (color != null) {
            renderer.setForeground(color);
        }
    }
        
    @Override
    protected Component doHighlight(Component component, ComponentAdapter adapter) {
        applyForeground(component, adapter);
        
        // Value is read again from the shared column so the font follows the row's content, not
        // the rendered cell.
        Object value = adapter.getFilteredValueAt(adapter.row, column);
        if (value != null) {
            if (value instanceof Resource) {
                // set bold font
                component.setFont(component.getFont().deriveFont(Font.BOLD));
            } else {
                // set default font
                component.setFont(component.getFont().deriveFont(Font.PLAIN));
            }
        }

        return component;
    }


    public class ResourceSheetPredicate implements HighlightPredicate {
        private int testColumn;

        /**
         * Instantiates a predicate testing the value in the given column.
         */
        public ResourceSheetPredicate(int testColumn) {
            this.testColumn = testColumn;
        }

        /**
         * {@inheritDoc} 
         */
        public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
            // Reads the same column that the highlighter was built with.
            Object value = adapter.getFilteredValueAt(adapter.row, testColumn);
            if (value != null) {
                if (value instanceof Assignment) {
                    return true;
                }
                else
                if (value instanceof Resource) {
                    Resource r = (Resource)value;
                    // Empty resources get no highlighting at all, so they keep the renderer's
                    // default color and font.
                    if (r.isEmpty()) {
                        return false;
                    }
                    return true;
                }                    
            }
            // Null values and types other than Assignment or Resource are not highlighted.
            return false;
        }
    }

}
