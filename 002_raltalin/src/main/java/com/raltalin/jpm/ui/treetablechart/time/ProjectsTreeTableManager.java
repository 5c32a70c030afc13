/*
 * Shows, for each bottom time unit of the chart, the project names of the resource and assignment
 * rows that have work in that unit. render walks the unit boundaries, then every visible tree row,
 * and for each row it checks for work. It adds text primitives to the shared container through
 * displayProjects. Resource rows use a bold font and assignment rows use the table font.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.tree.TreePath;

/**
 * Renders the names of the projects worked on by resources and assignments for each time unit.
 *
 */
public class ProjectsTreeTableManager extends TreeTableManager {


    /**
     * Set at the start of each render call. displayProjects reads it, so displayProjects depends
     * on render having run first.
     */
    private FontMetrics fm;
    
    public ProjectsTreeTableManager(JResourceTreeTable resourceTree, TimeScaleManager scaleManager) {
        super(resourceTree, scaleManager);
    }
    
    private void displayProjects(String text,double x1,double y1,double x2, double y2,Font font) {
        int stringWidth = fm.stringWidth(text);
        // Text wider than the unit minus a 5 px margin is cut and ends in "...".
        if (stringWidth > timeScaleManager.getCurrentBottomUnitSize() - 5) {
            String clipString = "...";
            int totalWidth = fm.stringWidth(clipString);
            int nChars;
            // The loop adds character widths to the width of "..." and stops at the first
            // character that overflows. For example, with a 50 px unit (45 px limit), a 9 px "..."
            // and 7 px characters, the totals run 16, 23, 30, 37, 44, 51. The loop breaks at
            // nChars = 5, so five characters and "..." are kept.
            for (nChars = 0; nChars < text.length(); nChars++) {
                totalWidth += fm.charWidth(text.charAt(nChars));
                if (totalWidth > timeScaleManager.getCurrentBottomUnitSize() - 5) {
                    break;
                }
            }
            text = text.substring(0, nChars) + clipString;
        }
        // The text is inset 3 px from the unit's left edge and placed 5 px above the row's bottom
        // edge.
        double startX = x1 + 3;
        double startY = y2 - 5;
        
        GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText(startX, y1, x2, startY, text);
        t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
        t.setFont(font);
    }
    
    @Override
    protected void render(TimeFrame timeFrame,Graphics g) {
        fm = treeTable.getGraphics().getFontMetrics();    
        // Clearing the container first means text from the previous frame does not pile up.
        graphicPrimitiveContainer.clear();
        int rowHeight = treeTable.getRowHeight();

        int firstRow = 0;
        int lastRow = treeTable.getRowCount() - 1;    

        // Consecutive dates bound one unit each, so n dates give n - 1 units.
        Date[] dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(timeFrame);
        
        Font font = treeTable.getFont();
        

        for (int i = 0; i < dates.length - 1; i++) {

            double x1 = timeScaleManager.getX(dates[i].getTime());
            double x2 = timeScaleManager.getX(dates[i + 1].getTime());

            int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
            // Measured on the first unit only, whatever the value of i.
            double unitWidth = timeScaleManager.convertMilisToPixels(dates[1].getTime() - dates[0].getTime());

            // The first unit is skipped when it is narrower than the renderer's minimum width.
            if (i == 0 && minWidth > unitWidth) {
                continue;
            }
            // Reset for each unit. After a human resource row in this unit has been seen, later
            // assignment rows skip computeIntervalWork and only read the interval work.
            boolean foundResource = false;
            for (int j = firstRow; j <= lastRow; j++) {
                
                TreePath path = treeTable.getPathForRow(j);
                Object node = path.getLastPathComponent();
 
                if (node instanceof Assignment) {
                    Assignment assignment = (Assignment) node;
                    Task task = assignment.getTask();
                    Resource resource = assignment.getResource();
                    // Row j spans pixels j*rowHeight to (j+1)*rowHeight. For example, with a 20 px
                    // row height, row 3 covers 60 to 80.
                    int y2 = (j + 1) * rowHeight;
                    int y1 = j * rowHeight;
                    if (resource instanceof HumanResource) {
                        HumanResource hr = (HumanResource) resource;
                        if (!foundResource) {
                            assignment.computeIntervalWork(dates[i], dates[i + 1], assignment.getTask().getCompletionDate());
                        }
                        long overtimeWork = hr.getIntervalOvertimeWork(assignment);
                        long standardWork = hr.getIntervalStandardWork(assignment);
                        long work = standardWork + overtimeWork;
                        // Standard work plus overtime work must be nonzero for the project name to
                        // be shown.
                        if (work != 0L) {
                            displayProjects(task.getProjectTask().getName(),x1,y1,x2,y2,font);
                        } 
                    } else {
                        // For assignments of resources other than human ones, work is the task's
                        // working duration inside the unit times the assignment units.
                        double work = task.getWorkingDuration(dates[i], dates[i + 1]) * assignment.getUnits();

                        if (task.isMilestone()) {
                            Date startDate = task.getStartDate();
                            // The name is shown only when the milestone's start falls inside the
                            // unit, with the start boundary included and the end boundary
                            // excluded.
                            if (!(startDate.before(dates[i]) || !startDate.before(dates[i + 1]))) {
                                displayProjects(task.getProjectTask().getName(),x1,y1,x2,y2,font);
                            }

                        } else if (work != 0.0) {

                            work = work / task.getDuration();

                            displayProjects(task.getProjectTask().getName(),x1,y1,x2,y2,font);
                        }
                    }
                } else if (node instanceof Resource) {
                    Resource resource = (Resource) node;
                    // Empty resources get no text.
                    if (!resource.isEmpty()) {
                        int y2 = (j + 1) * rowHeight;
                        int y1 = j * rowHeight;
                        if (resource instanceof HumanResource) {
                            foundResource = true;
                            HumanResource hr = (HumanResource) resource;

                            // computeWork runs before the overtime and standard work for the unit
                            // are read.
                            hr.computeWork(dates[i], dates[i + 1]);

                            long overtimeWork = hr.getOvertimeWork(dates[i], dates[i + 1], useTaskFilter);
                            long standardWork = hr.getStandardWork(dates[i], dates[i + 1], useTaskFilter);
                            long resourceWork = standardWork + overtimeWork;
                            if (resourceWork != 0L) {
                                displayProjects(hr.getProjects(dates[i], dates[i + 1]),x1,y1,x2,y2,font.deriveFont(Font.BOLD));  
                            } 
                        } else if (resource instanceof MaterialResource) {
                            displayProjects(((MaterialResource)resource).getProjects(dates[i], dates[i + 1]),x1,y1,x2,y2,font.deriveFont(Font.BOLD)); 
                        } else if (resource instanceof CostResource) {
                            displayProjects(((CostResource)resource).getProjects(dates[i], dates[i + 1]),x1,y1,x2,y2,font.deriveFont(Font.BOLD)); 
                        }
                    }
                }
            }
        }
    }
    
}
