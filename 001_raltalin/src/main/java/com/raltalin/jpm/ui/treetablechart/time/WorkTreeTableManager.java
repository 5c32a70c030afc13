/*
 * Renders the numeric cells of a resource work sheet as text primitives, one cell for each visible
 * row, each data slice and each bottom time-scale interval. render clears the shared primitive
 * container and works out which tree-table rows fall inside the clip. For each interval between
 * consecutive extended time-unit dates, it walks those rows and, for each entry in the chart's
 * work data list, picks a quantity to print. Assignment rows read per-interval figures after
 * asking the assignment to compute them, while resource rows ask the resource to compute its work
 * and print in bold. displayWork and displayUnits format, clip and place each value, using the
 * font metrics that render stores first.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.util.TimeUnit;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.ResourceSheetHighlighter;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Each row is split vertically into as many slices as the work data list has entries; slice k of a
 * row shows the quantity chosen by the list's k-th code.
 */
public class WorkTreeTableManager extends TreeTableManager {

	/**
	 * Refreshed at the start of every render call; displayWork and displayUnits measure text with
	 * it, so they work only after render has set it.
	 */
	private FontMetrics fm;

	
	public WorkTreeTableManager(JResourceTreeTable resourceTree , TimeScaleManager scaleManager) {
		super(resourceTree , scaleManager);
	}
	
	/**
	 * Formats a work amount as hours, shortens it with "..." to fit the bottom time unit, and adds
	 * a coloured text primitive spanning the given cell.
	 */
	private void displayWork(long work, double x1, double y1, double x2, double y2, Color color, Font font) {	
		
		Formatter formatter = new Formatter();
		// Dividing by the duration of one hour gives hours: work equal to three times that
		// duration prints "3.00", with grouping separators and two decimals in the default locale.
		formatter.format("%,.2f", work/(double)treeTable.getProject().getDurationManager().getDuration("h"));

		String text = formatter.toString() + TimeUnit.HOUR.toString();
		
		formatter.close();
		
		int stringWidth = fm.stringWidth(text);
		
		// Text may use the unit width less a 5-pixel margin. With a 40 px limit, a 9 px "..." and
		// 8 px characters, the running total goes 17, 25, 33, 41, so the loop breaks at nChars = 3
		// and three characters plus "..." are kept.
		if (stringWidth > timeScaleManager.getCurrentBottomUnitSize()-5) {
			String clipString = "...";
			
			int totalWidth = fm.stringWidth(clipString);
		    int nChars;
		    
		    for (nChars = 0; nChars < text.length(); nChars++) {
		        totalWidth += fm.charWidth(text.charAt(nChars));
		        if (totalWidth > timeScaleManager.getCurrentBottomUnitSize()-5) {
		            break;
		        }
		    }
		    
		    // The character that pushed the total over the limit is excluded, because substring
		    // stops before index nChars.
		    text = text.substring(0, nChars) + clipString;
		}
				
		// Passing x1+3 and y2-5 instead of the cell edges insets the text from the left edge and
		// the bottom edge of the slice.
		double startX = x1+3;
		double startY = y2-5;
		GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText(startX, y1, x2, startY, text);

		t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		t.setForegroundColor(color);		
		t.setFont(font);	
	}
	
	
	/**
	 * Same format, clipping and placement as displayWork, but for material units. No hour suffix
	 * is added and no foreground colour is set, so the style's default colour applies.
	 */
	private void displayUnits(double units, double x1, double y1, double x2, double y2, Font font) {		
		Formatter formatter = new Formatter();
		formatter.format("%,.2f", units);
		
		String text = formatter.toString();
		
		formatter.close();
		
		int stringWidth = fm.stringWidth(text);
		
		if (stringWidth > timeScaleManager.getCurrentBottomUnitSize()-5) {
			String clipString = "...";
			
			int totalWidth = fm.stringWidth(clipString);
		    int nChars;
		    
		    for (nChars = 0; nChars < text.length(); nChars++) {
		        totalWidth += fm.charWidth(text.charAt(nChars));
		        if (totalWidth > timeScaleManager.getCurrentBottomUnitSize()-5) {
		            break;
		        }
		    }
		    
		    text = text.substring(0, nChars) + clipString;
		}
	
		double startX = x1+3;
		double startY = y2-5;
		GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText(startX, y1, x2, startY, text);

		t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		t.setFont(font);	
	}
	
	
	@Override
	protected void render(TimeFrame timeFrame , Graphics g) {
		// Fetched before any display call because both helpers read fm.
		fm = treeTable.getGraphics().getFontMetrics();
		Rectangle2D r = g.getClip().getBounds2D();
		Rectangle clip = new Rectangle((int)r.getX(), (int)r.getY(), (int)r.getWidth() , (int)r.getHeight());
        
		// Primitives from the previous pass are dropped, so an early return below leaves no text
		// drawn.
		graphicPrimitiveContainer.clear();
				
        int rowHeight = treeTable.getRowHeight();
        List<Integer> dataList = ((JResourceChart)treeTable.getTreeTableChart()).getResourceSheetData().getWorkDataList();
        
        int dataLength = dataList.size();
        
        // Integer division gives each slice an equal height. A 20 px row with 3 slices gives 6 px
        // slices, leaving 2 px unused. The 18 fallback only avoids dividing by zero, because with
        // no slices none of the k loops run.
        int rowChartHeight = (dataLength != 0) ? rowHeight / dataLength : 18;
 
        // Rows are found by probing x = 1 at the top and bottom edges of the clip, so only rows
        // that are at least partly visible are processed.
        int firstRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y));
        int lastRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y + clip.height));
      
        // A bottom edge below the last row yields -1, so the range extends to the final row.
        if (lastRow == -1) {
        	lastRow = treeTable.getRowCount() - 1;
        }
        
        // No row at the top edge means nothing is visible to fill.
        if (firstRow == -1) {
        	return;
        }
                
        // Consecutive dates bound the intervals, so n dates give n-1 columns.
        List<Date> dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(timeFrame);

        Font font = treeTable.getFont();
        
		// Each pass fills one time column across all visible rows.
		for (int i = 0; i < dates.size() - 1 ; i++) {  			
			double x1 = timeScaleManager.getX(dates.get(i).getTime());
			double x2 = timeScaleManager.getX(dates.get(i+1).getTime());
		    int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
		    // The unit width is always measured from the first two dates and is only used to test
		    // interval 0.
		    double unitWidth = timeScaleManager.convertMilisToPixels(dates.get(1).getTime() - dates.get(0).getTime());
		    
		    // The first interval is skipped when the renderer's minimum width exceeds the unit
		    // width in pixels.
		    if (i == 0 && (minWidth > unitWidth)) { 
			   continue;
		   } 
   	    	   
		    final boolean updateHumanResource = false;
		    // Declared inside the interval loop, so it starts false for every column.
		    boolean firstHumanResourceEncountered = false;	    
	    	
	    
   	    for (int j = firstRow; j <= lastRow; j++) {		
			TreePath path = treeTable.getPathForRow(j);	
			Object node = path.getLastPathComponent();
			
			if (node instanceof Assignment) {
				Assignment assignment = (Assignment) node;	
				Resource resource = assignment.getResource();
				
				// Both bounds start one slice too high because the k loop adds before drawing.
				// With row 2, a 36 px row and 18 px slices, slice 0 spans 72–90 and slice 1 spans
				// 90–108.
				int y2 = j*rowHeight;
				int y1 = j*rowHeight - rowChartHeight;
				    	    
				for (int k = 0; k < dataLength; k++) {
					y1 += rowChartHeight;
					y2 += rowChartHeight;
						
					if (resource instanceof HumanResource) {
						HumanResource hr = (HumanResource) resource;
						
						long s,o,t,rm,w,st;
						
						boolean overallocated;
						
						// interval work is recomputed until a human resource row has been rendered for this interval
						if (updateHumanResource == true || firstHumanResourceEncountered == false) {
							assignment.computeIntervalWork(dates.get(i), dates.get(i+1), assignment.getTask().getCompletionDate());
						}
						   
						o = hr.getIntervalOvertimeWork(assignment);
						s = hr.getIntervalStandardWork(assignment);
						t = s + o;
						w = hr.getIntervalActualWork(assignment);
						rm = hr.getIntervalRemainingWork(assignment);
						
						// Overallocation is judged for this assignment over the current interval
						// only.
						overallocated = hr.isOverallocated(assignment, dates.get(i), dates.get(i+1));
						st = hr.getIntervalStandardCapacityWork(useTaskFilter);
						
						boolean overtime = (o != 0);
						
						// Codes for assignment rows: 0 actual, 1 remaining, 2 standard plus
						// overtime, 3 standard, 4 overtime, 14 load bar. Any other code leaves its
						// slice empty, but the slice is still counted.
						switch(dataList.get(k)) {
							case 0:				
								// Zero values are not printed. Colour precedence is overallocated,
								// then overtime, then black.
								if (w != 0) {
									if (overallocated) {	
										displayWork(w, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
									}
									else {
										if (overtime) {
											displayWork(w, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font);
										}
										else {
											displayWork(w, x1, y1, x2, y2, Color.BLACK, font);
										}
									}
								}
								
								break;
	
							case 1:			
								if (rm != 0) {
									if (overallocated) {
										displayWork(rm, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
									}
									else {
										if (overtime) {
											displayWork(rm, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font);
										}
										else {
											displayWork(rm, x1, y1, x2, y2, Color.BLACK, font);
										}
									}
								}
								
								break;
							case 2:			
								if (t != 0) {
									if (overallocated) {
										displayWork(t, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
									}
									else {
										if (overtime) {
											displayWork(t, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font);
										}
										else {
											displayWork(t, x1, y1, x2, y2, Color.BLACK, font);
										}
									}
								}
								
								break;
							case 3:			
								if (s != 0) {
									if (overallocated) {
										displayWork(s, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
									}
									else {
										if (overtime) {
											displayWork(s, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font);
										}
										else {
											displayWork(s, x1, y1, x2, y2, Color.BLACK, font);
										}
									}
								}
	
								break;
							case 4:			
								if (o != 0) { 
									if (overallocated) {
										displayWork(o, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
									}
									else {
										if (overtime) {
											displayWork(o, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font);
										}
										else {
											displayWork(o, x1, y1, x2, y2, Color.BLACK, font);
										}
									}
								}
								break;
							// Passes capacity and total work to displayLoad, with overallocation
							// given as false for assignment rows.
							case 14:
								if (t != 0) {
									displayLoad(st, t, x1, y1, x2, y2, false, overtime, fm, graphicPrimitiveContainer);
								}
								
								break;
						}
					}
					else {
						// Cost resources fall through with nothing drawn, yet each of their slices
						// still advances y1 and y2.
						if (resource instanceof MaterialResource) {
							MaterialResource mr = (MaterialResource) resource;
							
							double a,b,ru;
					
							// Units are recomputed for every slice before the getter for that
							// slice's code is read.
							assignment.computeIntervalUnits(dates.get(i), dates.get(i+1), assignment.getTask().getCompletionDate());
							
							switch(dataList.get(k)) {
							case 0:
								a = mr.getIntervalActualUnits(assignment);
								
								// -1 marks a missing value, so a zero amount is still printed as
								// "0.00".
								if (a != -1) {
									displayUnits(a, x1, y1, x2, y2, font);
								}	
								
								break;

							case 1:
								ru = mr.getIntervalRemainingUnits(assignment);
								
								if (ru != -1) {
									displayUnits(ru, x1, y1, x2, y2, font);
								}	
								
								break;
							case 2:
								b = mr.getIntervalUnits(assignment);
								
								if (b != -1) {
									displayUnits(b, x1, y1, x2, y2, font);
								}	
								break;	
							}		
						}
						else {
							if (resource instanceof CostResource) {
								// cost resources show no values in the work sheet
							}
						}
					}

					
				}
				
			}
			else { // if sheet row contains resource
				if (node instanceof Resource) {
					Resource resource = (Resource) node;
					
					// Resources with nothing in them get no cells at all.
					if (resource.isEmpty()) {
						continue;
					}
					
					int y2 = j*rowHeight;
					int y1 = j*rowHeight - rowChartHeight;						
					
					if (resource instanceof HumanResource) {
						// Marks that a human resource summary row was rendered in this column,
						// which stops later assignment rows from recomputing interval work.
						firstHumanResourceEncountered = true;
						
						HumanResource hr = (HumanResource) resource;			
						
						// computeWork must run before the getters below, which read work for the
						// same interval.
						hr.computeWork(dates.get(i), dates.get(i+1));	

						long o,s,w,rm,al,t,sth;

						o = hr.getOvertimeWork(dates.get(i), dates.get(i+1), useTaskFilter);
						// This overallocated amount is shown under code 5, separately from the
						// standard work shown under code 3.
						s = hr.getOverallocatedWork(dates.get(i), dates.get(i+1), useTaskFilter);
						sth = hr.getStandardWork(dates.get(i), dates.get(i+1), useTaskFilter);
						
						w = hr.getActualWork(dates.get(i), dates.get(i+1), useTaskFilter);
						rm = hr.getRemainingWork(dates.get(i), dates.get(i+1), useTaskFilter);
						
						al = hr.getAvailableWork(dates.get(i), dates.get(i+1), useTaskFilter);
					
						t = hr.getIntervalStandardCapacityWork(useTaskFilter);
						
						// The total shown under codes 2 and 14 is standard plus overtime. For
						// example, 8 h standard with 2 h overtime shows 10.00.
						long sv = sth + o;
						boolean overallocated = hr.isOverallocated(dates.get(i), dates.get(i+1));
						boolean overtime = (o != 0);
				
						for (int k = 0; k < dataLength; k++) {
							y1 += rowChartHeight;
							y2 += rowChartHeight;
							
							// Resource rows use the same codes 0–4 and 14 as assignment rows, plus
							// 5 overallocated, 7 available and 8 capacity, all in bold.
							switch(dataList.get(k)) {
								case 0:				
									if (w != 0) {
										if (overallocated) {														
											displayWork(w, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
										}
										else {
											if (overtime) {
												displayWork(w, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
											}
											else {
												displayWork(w, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
											}
										}
									}
			
									break;
		
								case 1:			
									if (rm != 0) {
										if (overallocated) {
											displayWork(rm, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
										}
										else {
											if (overtime) {
												displayWork(rm, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
											}
											else {
												displayWork(rm, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
											}
										}
									}
			
									break;
								case 2:			
									if (sv != 0) {
										if (overallocated) {
											displayWork(sv, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
										}
										else {
											if (overtime) {
												displayWork(sv, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
											}
											else {
												displayWork(sv, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
											}
										}
									}
									
									break;							
		
								// Standard work is always black, whatever the allocation state.
								case 3:			
									if (sth != 0) {
										displayWork(sth, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									}
									
									break;

								case 4:			
									if (o != 0) {														
										// Overtime is drawn in the overtime colour, even when the
										// resource is overallocated.
										displayWork(o, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
									}
									
									break;
									
								case 5:			
									if (s != 0) {
										if (overallocated) {
											displayWork(s, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
										}
										else {
											if (overtime) {
												displayWork(s, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
											}
											else {
												displayWork(s, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
											}
										}
									}
									
									break;	
								// Available work is drawn in a darkened green so it stands apart
								// from the booked amounts.
								case 7:			
									if (al != 0) {													
										displayWork(al, x1, y1, x2, y2, Color.GREEN.darker().darker(), font.deriveFont(Font.BOLD));
									}
									
									break;
									
								case 8:		
									if (t != 0) {										
										displayWork(t, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									}
									
									break;
								// Here the actual overallocation flag is passed on, unlike on
								// assignment rows.
								case 14:
									if (sv != 0) {
										displayLoad(t, sv, x1, y1, x2, y2, overallocated, overtime, fm, graphicPrimitiveContainer);
									}
									
									break;
							}
		
						}
					}
					else {
						if (resource instanceof MaterialResource) {						
							for (int k = 0; k < dataLength; k++) {
								// Material rows advance both bounds per slice.
								y1 += rowChartHeight;
								y2 += rowChartHeight;
								MaterialResource mr = (MaterialResource) resource;

								double a,b,ru;
								
								switch(dataList.get(k)) {
								case 0:
									// Summary rows read totals over the interval directly, without
									// a separate compute step, and use the normal weight font.
									a = mr.getActualUnits(dates.get(i), dates.get(i+1), useTaskFilter);
									
									if (a != -1) {
										displayUnits(a, x1, y1, x2, y2, font);
									}	
									
									break;

								case 1:
									ru = mr.getRemainingUnits(dates.get(i), dates.get(i+1), useTaskFilter);
									
									if (ru != -1) {
										displayUnits(ru, x1, y1, x2, y2, font);
									}	
									
									break;
								case 2:
									b = mr.getTotalUnits(dates.get(i), dates.get(i+1), useTaskFilter);
									
									if (b != -1) {
										displayUnits(b, x1, y1, x2, y2, font);
									}	
									
									break;						
								}
							}
						}
						else {
							// Cost resources draw nothing here.
							if (resource instanceof CostResource) {
								// cost resources show no values in the work sheet
							}
						}
						
					}
				}
			}
		}
		}
        
	}
	
}
