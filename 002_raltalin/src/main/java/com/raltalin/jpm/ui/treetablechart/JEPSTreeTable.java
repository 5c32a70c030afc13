/*
 * Shows the project's tasks as a tree table with formatted date, completion, cost, work and
 * duration columns and a status editor, and prints itself as a grid of pages. computeValues
 * derives the page size, the table width and the page counts from the application page format,
 * PrintManager.ZOOM and the row header width, and stores them in fields. The page-count getters
 * and print each call it before reading those fields. print turns a flat page index into a row and
 * column of that grid, draws a frame and footer, and paints the table header, row header and body
 * through matching translate and clip steps. It then undoes each translation and restores the
 * look-and-feel backgrounds.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewEPS;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.EPSTreeTableModel;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class JEPSTreeTable extends JTreeTable implements Printable, CustomPageable {
	/**
	 * A single right-aligned text field shared by every instance; its alignment is set once in the
	 * static initializer below.
	 */
	private final static JFormattedTextField formattedTextField = new JFormattedTextField();
	
	static {
		formattedTextField.setHorizontalAlignment(SwingConstants.RIGHT);	
	}
			
	/**
	 * Filled in by computeValues and read by print and the page-count getters, so they are only
	 * current right after that call.
	 */
	private int totalVerticalNumPages;
	private int totalHorizontalNumPages;	
	private double pageHeight;
	private double pageWidth;
	private double headerHeightOnPage;
	private double tableWidth;
	/**
	 * Created in setRenderersAndEditors; the date-format listener in the constructor updates its
	 * format.
	 */
	private JDatePicker datePicker;
	
	public JEPSTreeTable(){
		this(null);
	}
	public JEPSTreeTable(JTreeTableChart chart){
		super(chart, new EPSTreeTableModel());
		setHorizontalScrollEnabled(false);
		final UIManager app = UIManager.getInstance();
		// Keeps the picker's format in step with the application setting. The repaint matters
		// because DateRenderer reads the format on every paint.
		app.addJApplicationListener(new JApplicationListener(){
			public void dateFormatChanged(JApplicationEvent e) {
				datePicker.setDateFormat(app.getDateFormat());
				repaint();
			}
		});
	}
	
	protected ChartTreeTableModel createModel(Task task) {
		return new EPSTreeTableModel(this, task);
	}
	protected void setHeaderWidths() {
		getColumn("Name").setMinWidth(50);
		getColumn("Name").setPreferredWidth(150);
		getColumn("Start").setPreferredWidth(150);
		getColumn("End").setPreferredWidth(150);
	}

	
	/**
	 * Works in component units: 1.3 / ZOOM scales page units up, and print scales by the inverse.
	 * The height loses 2 for the frame and 20 for the footer band, and the width loses 2 on each
	 * side. For example, with factor 1, imageable height 700, header 20, rows 16 and 100 rows:
	 * pageHeight is 678. With the header shown, 41 rows fit per page and ceil(100/41) gives 3
	 * pages.
	 */
	private void computeValues() {
		PageFormat pageFormat = getPageFormat(0);
		pageHeight = ((pageFormat.getImageableHeight() * 1.3) / PrintManager.ZOOM) - 2 - 20;
		pageWidth = ((pageFormat.getImageableWidth() * 1.3) / PrintManager.ZOOM) - 2 - 2;
		tableWidth = getColumnModel().getTotalColumnWidth()+((JProjectViewEPS)projectView).getRowHeader().getWidth();
		headerHeightOnPage = getTableHeader().getHeight();
		double rowHeight = getRowHeight();
		if (PrintManager.isShowHeader()) {
			int rowsPerPage = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil(getRowCount()
					/ (double) rowsPerPage);
		} else {
			// Without a repeated header, only the first page gives up room to the header. With the
			// same numbers, 42 rows fit per page and 41 on the first, so ceil(59/42)+1 gives 3.
			// With 10 rows the negative quotient rounds up to 0, so the count is 1.
			int rowsPerPage = (int) (pageHeight / rowHeight);
			int rowsOnFirstPage = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((getRowCount() - rowsOnFirstPage)
					/ (double) rowsPerPage) + 1;
		}
		// tableWidth includes the row header, so 1000 wide at pageWidth 450 gives 3 page columns.
		totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);
	}
	
	/**
	 * The total is the horizontal count times the vertical count, and print numbers pages row by
	 * row through that grid.
	 */
	public int getNumberOfPages() {
		computeValues();
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	public int getHorizontalNumberOfPages() {
		computeValues();
		return totalHorizontalNumPages;
	}
	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}

	/**
	 * Every page uses the application's one page format; pageIndex is not consulted.
	 */
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return SwingCommon.getApplication().getPageFormat();
	}
	
	public Dimension getPrintSize() {
		Dimension dimension=new Dimension();
		dimension.setSize(((JProjectViewEPS)projectView).getRowHeader().getWidth() + getWidth(), getHeight());
		return dimension;
	}
	
	/**
	 * Every page is printed by this same object; print works out which part of the table to draw
	 * from pageIndex.
	 */
	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return this;
	}
	
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		computeValues();		
		clearSelection();
		getTableHeader().setBackground(Color.WHITE);
		((JProjectViewEPS)projectView).getRowHeader().setBackground(Color.WHITE);
		setBackground(Color.WHITE);		
		// scale the component coordinates down to the printed page
		g2.scale(1/(1.3/PrintManager.ZOOM), 1/(1.3/PrintManager.ZOOM));
		g2.setColor(Color.BLACK);
		// The font descent lifts the footer text baseline so it sits inside the 20-unit band above
		// the bottom frame line.
		int descent=g2.getFontMetrics().getDescent();		
		double rowHeight = getRowHeight();
		int rowsOnFirstPage = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
		int rowsPerPage = (int) (pageHeight / rowHeight);
		double firstPageHeight = rowsOnFirstPage * rowHeight;
		double otherPageHeight = rowsPerPage * rowHeight;
		// This equals the body height of the first page, which is the y offset of the first row on
		// the second page.
		double selectedYRemaining = firstPageHeight;
		int horizontalPages=totalHorizontalNumPages;
		// An index past the grid returns NO_SUCH_PAGE, which tells the print job there are no more
		// pages.
		if (pageIndex>= totalHorizontalNumPages*totalVerticalNumPages)
			return Printable.NO_SUCH_PAGE;
		g2.translate(pageFormat.getImageableX()*1.3/PrintManager.ZOOM, pageFormat.getImageableY()*1.3/PrintManager.ZOOM);
		// Draws the frame: the top line, a line under the body area, the footer's bottom line,
		// then the left and right edges.
		g2.drawLine(0, 1, 2+(int)pageWidth+2, 1);
		g2.drawLine(0, 2+(int)pageHeight, 2+(int)pageWidth+1, 2+(int)pageHeight);
		g2.drawLine(0, 2+(int)pageHeight+20, 2+(int)pageWidth+2, 2+(int)pageHeight+20);
		g2.drawLine(0, 2, 0, 2+(int)pageHeight+20);
		g2.drawLine(2+(int)pageWidth+2, 2, 2+(int)pageWidth+2, 2+(int)pageHeight+20);
		g2.drawString("Project: "+project.getName()+"     Manager: "+project.getManagerName(),
				2, 2+(int)pageHeight+20-descent);
		DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
		// The footer holds the 1-based page number and today's date, right-aligned against the
		// frame width.
		String sPageText = "Page: " + (pageIndex + 1)+"     Date: "+formatter.format(new Date());
		int textWidth = g2.getFontMetrics().stringWidth(sPageText);
		g2.drawString(sPageText, (int) (2 + pageWidth - textWidth), 2+(int)pageHeight+20-descent);		
		g2.translate(2, 2);
		// Pages run row by row across the grid: with 3 page columns, index 4 is vertical page 1
		// and horizontal page 1.
		int verticalPage = pageIndex / horizontalPages;
		int horizontalPage = pageIndex % horizontalPages;
		int clipWidth, clipHeight;
		JRowHeader rowHeader=((JProjectViewEPS)projectView).getRowHeader();
		// The first page column loses the row header's width because the header is drawn beside
		// it. Middle columns get a full page, and the last gets the remainder: 1000 - 2*450 = 100.
		if(horizontalPage<(horizontalPages-1))
			if(horizontalPage==0)
				clipWidth=(int)Math.ceil(pageWidth)-((JProjectViewEPS)projectView).getRowHeader().getWidth();
			else
				clipWidth=(int)Math.ceil(pageWidth);
		else
			clipWidth=(int)Math.ceil(tableWidth-horizontalPage*pageWidth);
		// The last page row is clipped to the rows that remain. Without a repeated header, rows
		// before page 2 are 41 + 42 = 83, so 17 rows of 100 are left, and 17 * 16 = 272.
		if ((verticalPage + 1) == totalVerticalNumPages) {
			if (!PrintManager.isShowHeader()){	
				int ytabrowref;
				if (verticalPage == 0){
					ytabrowref=0;
				}else{
					ytabrowref=rowsOnFirstPage + (rowsPerPage * (verticalPage - 1));
				}
				clipHeight=(int)Math.ceil(rowHeight*(getRowCount()-ytabrowref));
			}else{
				clipHeight=(int)Math.ceil(rowHeight*(getRowCount()-(rowsOnFirstPage*verticalPage)));
			}	
		}else {
			if (!PrintManager.isShowHeader()){	
				if (verticalPage == 0){
					clipHeight=(int)Math.ceil(firstPageHeight);
				}else{
					clipHeight=(int)Math.ceil(otherPageHeight);
				}
			}else{
				clipHeight=(int)Math.ceil(firstPageHeight);
			}
		}
		// The column header is painted on the first page row, or on every page when the header is
		// set to repeat. It is shifted right by the row header's width so it lines up with the
		// body columns.
		if (verticalPage == 0 || (verticalPage !=0 && PrintManager.isShowHeader())){
			g2.translate(-horizontalPage * pageWidth+rowHeader.getWidth(), 0);
			if(horizontalPage==0)
				g2.setClip((int) (horizontalPage * pageWidth),
					0, clipWidth, (int) Math.ceil(headerHeightOnPage));
			else
				g2.setClip((int) (horizontalPage * pageWidth)-rowHeader.getWidth(),
					0, clipWidth, (int) Math.ceil(headerHeightOnPage));
			PrintManager.bufferAndPaint(g2, getTableHeader());
			// Undoes the horizontal shift and moves down by the header height so the rows start
			// below it.
			g2.translate(horizontalPage * pageWidth-rowHeader.getWidth(), headerHeightOnPage);
		}
		// The row header is printed only in the first page column. It is moved up by the y offset
		// of this page row's first row, clipped to that band, painted, and then moved back.
		if(horizontalPage==0){
			if (PrintManager.isShowHeader()){
				g2.translate(-horizontalPage * pageWidth,
						-(int) (selectedYRemaining * verticalPage));
			}else{
				if (verticalPage == 0){
					g2.translate(-horizontalPage * pageWidth, 0);
				}else{
					g2.translate(-horizontalPage * pageWidth,
							-(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))));
				}
			}			
			if (PrintManager.isShowHeader()){				
				g2.setClip((int) (horizontalPage * pageWidth), (int) (selectedYRemaining * verticalPage),
						rowHeader.getWidth(), clipHeight);				
			}else{
				if(verticalPage == 0){
					g2.setClip((int) (horizontalPage * pageWidth), 0,
						rowHeader.getWidth(), clipHeight);
				}else{
					g2.setClip((int) (horizontalPage * pageWidth),
						(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))),
						rowHeader.getWidth(), clipHeight);
				}
			}	
			PrintManager.bufferAndPaint(g2, rowHeader);
			if (PrintManager.isShowHeader()){
				g2.translate(horizontalPage * pageWidth, (int) (selectedYRemaining * verticalPage));
			}else{
				if( verticalPage == 0){
					g2.translate(horizontalPage * pageWidth, 0);
				}else{
					g2.translate( horizontalPage * pageWidth,
							(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))));
				}
			}				
		}
		// Positions the body: left by the slice's x offset, right by the row header's width, and
		// up by the row offset. With a repeated header, every page holds rowsOnFirstPage rows, so
		// the offset is firstPageHeight times verticalPage.
		if (PrintManager.isShowHeader()) {
			g2.translate(-horizontalPage * pageWidth+rowHeader.getWidth(),
					-(int) (selectedYRemaining * verticalPage));
		} else {
			if(verticalPage == 0){
				g2.translate(-horizontalPage * pageWidth+rowHeader.getWidth(), 0);
			}else{
				g2.translate(-horizontalPage * pageWidth+rowHeader.getWidth(),
					-(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))));
			}
		}
		// After the first page column, the clip's x is reduced by the row header's width, because
		// the first column showed only pageWidth minus that width of table columns.
		if (PrintManager.isShowHeader()) {
			if(horizontalPage==0)
				g2.setClip((int) (horizontalPage * pageWidth),
					(int) (selectedYRemaining * verticalPage), 
					clipWidth, clipHeight);
			else
				g2.setClip((int) (horizontalPage * pageWidth)-rowHeader.getWidth(),
					(int) (selectedYRemaining * verticalPage), 
					clipWidth, clipHeight);
		} else{
			if(horizontalPage==0){
				if(verticalPage==0)
					g2.setClip((int) (horizontalPage * pageWidth), 0, 
						clipWidth, clipHeight);
				else
					g2.setClip((int) (horizontalPage * pageWidth),
						(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))), 
						clipWidth, clipHeight);
			}else{
				if(verticalPage==0)
					g2.setClip((int) (horizontalPage * pageWidth)-rowHeader.getWidth(), 0, 
						clipWidth, clipHeight);
				else
					g2.setClip((int) (horizontalPage * pageWidth)-rowHeader.getWidth(),
						(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))), 
						clipWidth, clipHeight);				
			}
		}
		PrintManager.bufferAndPaint(g2, this);
		// Each translation below reverses an earlier one in reverse order, leaving the graphics at
		// the scaled page origin.
		if (PrintManager.isShowHeader()) {
			g2.translate( horizontalPage * pageWidth-rowHeader.getWidth(),
					(int) (selectedYRemaining * verticalPage));
		} else {
			if(verticalPage == 0){
				g2.translate( horizontalPage * pageWidth-rowHeader.getWidth(),
					(int) (selectedYRemaining * verticalPage));
			}else{
				g2.translate( horizontalPage * pageWidth-rowHeader.getWidth(),
					(int) (selectedYRemaining + (otherPageHeight * (verticalPage - 1))));
			}
		}
		if (verticalPage == 0 || (verticalPage !=0 && PrintManager.isShowHeader())){
			g2.translate(0, -headerHeightOnPage);
		}
		g2.translate(-2, -2);
		g2.translate(-pageFormat.getImageableX()*1.3/PrintManager.ZOOM, -pageFormat.getImageableY()*1.3/PrintManager.ZOOM);
		// Puts back the look-and-feel backgrounds that were replaced with white for printing.
		getTableHeader().setBackground((Color)javax.swing.UIManager.get("TableHeader.background"));
		setBackground((Color)javax.swing.UIManager.get("Table.background"));
		rowHeader.setBackground((Color)javax.swing.UIManager.get("TableHeader.background"));
		return Printable.PAGE_EXISTS;	
	}	

	/**
	 * Columns are looked up by their header names, and JTable.getColumn throws
	 * IllegalArgumentException if a name is not present.
	 */
	protected void setRenderersAndEditors() {
		datePicker=new JDatePicker();
		datePicker.setEditable(true);
		try{
			// If the picker rejects the setting, the exception is logged and setup continues.
			datePicker.setEmptySelectionAllowed(false);
		}catch(DateSelectionException e){
			Common.logException("Error:", e);
		}
		datePicker.setEmptySelectionText("");
		datePicker.setDateFormat(UIManager.getInstance().getDateFormat());
		// Each date column wraps the table's default Date renderer so that the value reaches it as
		// text in the application's format.
		getColumn("Start").setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));
		getColumn("End").setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));
		getColumn("Estimated Start").setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));		
		getColumn("Calendar").setCellRenderer(new DefaultTableCellRenderer(){
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int rowIndex, int vColIndex) {
				setHorizontalAlignment(SwingConstants.RIGHT);
				return super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, rowIndex, vColIndex);
			}
			
		});		
		getColumn("% complete").setCellRenderer(new CompletionCellRenderer());
		getColumn("% work complete").setCellRenderer(new CompletionCellRenderer());
		getColumn("Cost").setCellRenderer(new CostCellRenderer());
		getColumn("Work").setCellRenderer(new WorkCellRenderer());
		getColumn("Duration").setCellRenderer(new DurationCellRenderer());
		// The status cell is edited through a combo box limited to these three task states.
		String values[] = { Task.PLANNING, Task.IN_PROGRESS, Task.CLOSED };
		getColumn("Status").setCellEditor(new DefaultCellEditor(new JComboBox(values)));
	}
	
	/**
	 * Blanks the cell for an empty task or a null value; otherwise it shows the Integer with a
	 * percent sign, so 40 becomes "40%".
	 */
	private class CompletionCellRenderer extends DefaultTableCellRenderer {
		public CompletionCellRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int rowIndex, int vColIndex) {
			// The row's tree path ends in the Task shown on that row.
			Task task = (Task) getPathForRow(rowIndex).getLastPathComponent();
			if (task.isEmpty() || value == null) {
				value = null;
			} else {
				Integer completion = (Integer) value;
				value = completion + "%";
			}
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, rowIndex, vColIndex);
		}
	}
	
	/**
	 * Formats a Long duration through TaskDurationFormat using that row's task, and blanks empty
	 * tasks.
	 */
	private class DurationCellRenderer extends DefaultTableCellRenderer {
		public DurationCellRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int rowIndex, int vColIndex) {
			Task task = (Task) getPathForRow(rowIndex).getLastPathComponent();
			if (task.isEmpty() || value == null) {
				value = null;
			} else {
				long duration = (Long) value;
				value = TaskDurationFormat.formatDuration(task, duration);
			}
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, rowIndex, vColIndex);
		}
	}
	
	/**
	 * Unlike the other renderers, this one checks that the row's node is a Task before testing
	 * whether it is empty.
	 */
	class WorkCellRenderer extends DefaultTableCellRenderer {
		public WorkCellRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			TreePath tp = getPathForRow(row);
			if (tp.getLastPathComponent()instanceof Task
					&&(((Task) tp.getLastPathComponent()).isEmpty() || value == null)) {
				value = null;
			} else {
				if ( value instanceof Long){
					Long work = (Long)value;
					String sHour =DurationManager.HOUR;
					// Integer division by the project's length of one hour truncates: work of 2.5
					// hours shows as 2 followed by the HOUR label.
					value = work.longValue()/project.getDurationManager().getDuration(DurationManager.HOUR)+sHour;
				}else{
					// Any value that is not a Long is treated as a Double and shown as its plain
					// string form.
					Double work = (Double)value;
					value = ""+work;
				}
			}			
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	}
	
	/**
	 * Prefixes a Double cost with the currency unit of the company's root task, and blanks empty
	 * tasks.
	 */
	class CostCellRenderer extends DefaultTableCellRenderer {
		public CostCellRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int rowIndex, int vColIndex) {
			Task task = (Task) getPathForRow(rowIndex).getLastPathComponent();
			if (task.isEmpty() || value == null) {
				value = null;
			} else {				
				Double cost = (Double) value;
				value = JEPSTreeTable.this.project.getCompany().getRootTask().getCurrencyUnit()+cost;
			}
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, rowIndex, vColIndex);
		}
	}
	
	private class DateRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private TableCellRenderer delegate;

		public DateRenderer(TableCellRenderer delegate) {
			this.delegate = delegate;
		}

		/**
		 * Builds a new formatter from the current application format on every call, so format
		 * changes show at the next repaint. A null value is passed to the delegate unchanged, and
		 * the returned label is always right-aligned.
		 */
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int rowIndex, int vColIndex) {
			JLabel label = null;
			if (value != null) {
				SimpleDateFormat formatter = new SimpleDateFormat(
					UIManager.getInstance().getDateFormat());
				value = formatter.format((Date) value);				
				label = (JLabel) delegate.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, rowIndex, vColIndex);
			} else {
				label = (JLabel) delegate.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, rowIndex, vColIndex);
			}
			label.setHorizontalAlignment(JLabel.RIGHT);
			return label;
		}
	}
}
