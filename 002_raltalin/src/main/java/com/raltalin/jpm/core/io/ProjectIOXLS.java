/*
 * Exports a company to an Excel 97 workbook with four sheets: tasks, human resources, material
 * resources and assignments. Each sheet has a localized header in row 0 and data from row 1. save
 * creates the workbook on the output stream, fills the sheets in that order, and only then writes
 * and closes it. Task and assignment rows come from depth-first walks of the task tree that skip
 * empty tasks and their subtrees, while resource rows follow the company's resource indexes.
 * Loading parses the stream as XML, but a successful load yields a new company in the JVM default
 * time zone with nothing read from the document.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * ProjectIO for Excel 97 (XLS)
 */
public class ProjectIOXLS implements ProjectIO
{

	/**
	 * Takes the parsed root but reads nothing from it; the result is a fresh Company in the JVM
	 * default time zone, so the tz given to load has no effect here.
	 */
	private Company loadProject(Node root)
				 throws Exception
	{
		Company ret = null;

		ret = new Company(TimeZone.getDefault());

		return ret;
	} // end loadProject

	/**
	 * Parses the stream and returns a new empty company
	 */
	public Company load(InputStream in, TimeZone tz)
				 throws ProjectIOException
	{
		Company ret = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			// Parsing still has to succeed: malformed XML throws and is reported as a
			// ProjectIOException even though the parsed content is then discarded.
			Document doc = docBuilder.parse(in);

			ret = loadProject(doc);
		} catch (Throwable e) {
			// Catching Throwable also wraps runtime errors; only the localized message is carried
			// into the ProjectIOException, and the cause object is not attached.
			LOGGER.logException("Error loading input stream:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		}

		return ret;
	} // end load(InputStream in)

	
	/**
	 * Writes one row of 14 columns for the task, in the column order of the headers set by
	 * createTaskTable. It then recurses into each non-empty child, so an empty child and its whole
	 * subtree produce no rows.
	 */
	private void createTaskLines(WritableSheet table, Task task)
	            throws WriteException, RowsExceededException
	{
		WritableCellFormat flt = new WritableCellFormat (NumberFormats.FLOAT);

		double duration;
		double work;
		double cost;
		double fC;
		StringBuffer assignments = new StringBuffer();
		int i;
		
		// The row comes from the task id, not from how many rows were already written: id 3 lands
		// on row 4, or on row 3 under MULTIPROJECT, where the top level written is the root's
		// children rather than the root.
		int row = task.getId().intValue() + 1;
		if(BuildFlags.MULTIPROJECT)
				row--;
		
		table.addCell(new Label(0, row, task.getOutlineNumber()));
		table.addCell(new Label(1, row, task.getName()));
		table.addCell(new Label(2, row, task.getProjectTask().getCode()));

		// Working duration becomes hours by dividing by the length of one hour as the task's
		// DurationManager measures it; if an hour measured 60, a working duration of 480 would
		// give 8.0. The cast keeps the fractional part.
		duration = (double)task.getWorkingDuration() / 
                task.getDurationManager().getDuration
				(DurationManager.HOUR);

		table.addCell(new Number(3, row, duration, flt));

		// A formatter built from the UI date pattern is used, so the start, end and deadline
		// columns hold text labels rather than Excel date cells.
		DateFormat df = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
		table.addCell(new Label(4, row, df.format(task.getStartDate())));
		table.addCell(new Label(5, row, df.format(task.getEndDate())));
		// Completion values are written as text with a percent sign appended, so 40 becomes the
		// label "40%" and the cell is not numeric.
		table.addCell(new Label(6, row, task.getCompletion() + "%"));
		table.addCell(new Label(7, row, task.getWorkCompletion() + "%"));
		// Tasks without a deadline still get a label in column 8, with no text in it.
		table.addCell(new Label(8, row,
			task.getDeadlineDate() != null ?
				df.format(task.getDeadlineDate()) : ""));
		
		// Same hour conversion as the duration column, applied to the task's work.
		work = (double)task.getWork() / task.getDurationManager().getDuration
				(DurationManager.HOUR);
		table.addCell(new Number(9, row, work, flt));

		cost = task.getCost();
		table.addCell(new Number(10, row, cost, flt));
		
		fC = task.getFixedCost();
		table.addCell(new Number(11, row, fC, flt));

		// Joins resource names with commas and no trailing comma: the loop stops one short of the
		// last assignment, which is appended after it, so names A, B, C give "A,B,C". With zero
		// assignments the loop bound is -1 and the if is skipped, so the label has no text.
		for(i = 0; i < task.getAssignmentNumber() - 1; i++)
		{
			assignments.append(task.getAssignmentAt(i).getResource().getName());
			assignments.append(",");
		}
		if( task.getAssignmentNumber() != 0)
		{
			assignments.append(task.getAssignmentAt(task.getAssignmentNumber() - 1).getResource().getName());
		}

		table.addCell(new Label(12, row, assignments.toString()));
		
		table.addCell(new Label(13, row, Utils.HTML2PlainText(task.getNotes())));


		for (i = 0; i < task.getChildNumber(); i++) {
			Task t = task.getChildAt(i);

			if (!t.isEmpty()) {
				createTaskLines(table, t);
			}
		}
	}
	
	/**
	 * Creates the task sheet at index 0 and fills its header row; the column order here must stay
	 * in step with createTaskLines. The root task's currency unit is the first MessageFormat
	 * argument for both cost headers.
	 */
	private void createTaskTable(WritableWorkbook workbook, Task task)
				 throws WriteException
	{
		WritableSheet table = workbook.createSheet(
			I18nTexts.I18N_RP.getString("excel.task.table"), 0);

		table.addCell(new Label(0, 0,
				I18nTexts.I18N_RP.getString("excel.task.wbs")));
		table.addCell(new Label(1, 0,
				I18nTexts.I18N_RP.getString("excel.task.name")));
		table.addCell(new Label(2, 0,
				I18nTexts.I18N_RP.getString("excel.task.code")));
		table.addCell(new Label(3, 0,
				I18nTexts.I18N_RP.getString("excel.task.duration")));
		table.addCell(new Label(4, 0,
				I18nTexts.I18N_RP.getString("excel.task.start")));
		table.addCell(new Label(5, 0,
				I18nTexts.I18N_RP.getString("excel.task.end")));
		table.addCell(new Label(6, 0,
				I18nTexts.I18N_RP.getString("excel.task.percentComplete")));
		table.addCell(new Label(7, 0,
				I18nTexts.I18N_RP.getString("excel.task.percentWorkComplete")));
		table.addCell(new Label(8, 0,
				I18nTexts.I18N_RP.getString("excel.task.deadline")));
		table.addCell(new Label(9, 0,
				I18nTexts.I18N_RP.getString("excel.task.totalWork")));
		Object[] os = {task.getCompany().getRootTask().getCurrencyUnit()};
		table.addCell(new Label(10, 0,
				MessageFormat.format(I18nTexts.I18N_RP.getString("excel.task.totalCost"),
				os)));
		table.addCell(new Label(11, 0,
                MessageFormat.format(I18nTexts.I18N_RP.getString("excel.task.fixedCost"),
                os)));
		table.addCell(new Label(12, 0,
                I18nTexts.I18N_RP.getString("excel.task.resource.name")));
		table.addCell(new Label(13, 0,
                I18nTexts.I18N_RP.getString("excel.task.notes")));

		
		// With MULTIPROJECT the given task itself gets no row, and each non-empty child starts its
		// own depth-first walk. Otherwise the walk starts at the task itself.
		if(BuildFlags.MULTIPROJECT)
		{
			for (int i = 0; i < task.getChildNumber(); i++) {
				Task t = task.getChildAt(i);

				if (!t.isEmpty()) {
					createTaskLines(table, t);
				}
			}
		} else {
			createTaskLines(table, task);
		}
	} // end createTaskTable()

	/**
	 * Writes one row per human resource at index i + 1, so an empty resource leaves its row blank
	 * instead of shifting later rows up. For example, if the resource at index 1 of 3 is empty,
	 * rows 1 and 3 are filled and row 2 stays blank.
	 */
	private void createHumanResourceLines(WritableSheet table, Company company)
	            throws WriteException, RowsExceededException
	{
		WritableCellFormat flt = new WritableCellFormat (NumberFormats.FLOAT);

		for (int i = 0; i < company.getHumanResourcesNumber(); i++) {
			HumanResource hr = company.getHumanResourceAt(i);
			double work;

			int row = i + 1;

			if (!hr.isEmpty()) {
				table.addCell(new Label(0, row, hr.getName()));
				
				table.addCell(new Number(1, row, hr.getStandardRate(), flt));
				table.addCell(new Number(2, row, hr.getOvertimeRate(), flt));
				table.addCell(new Number(3, row, hr.getMaxUnits(), flt));
				
				// Work is converted to hours with the root task's DurationManager for every
				// resource.
				work = (double)hr.getWork(false) / 
					company.getRootTask().getDurationManager().getDuration(DurationManager.HOUR);
				table.addCell(new Number(4, row, work, flt));
				
				table.addCell(new Number(5, row, hr.getCost(false), flt));
				
				table.addCell(new Label(6, row, hr.getPhoneNo()));
				table.addCell(new Label(7, row, hr.getEmail()));
			}
		}
	}
	
	/**
	 * Creates the human resource sheet at index 1. Header columns 0 to 7 line up with
	 * createHumanResourceLines, and the rate and cost headers take the root task's currency unit
	 * as format argument.
	 */
	private void createHumanResourceTable(WritableWorkbook workbook, Company company)
	            throws WriteException
	{
		WritableSheet table = workbook.createSheet(
				I18nTexts.I18N_RP.getString("excel.resource.humanTable"), 1);

		table.addCell(new Label(0, 0,
				I18nTexts.I18N_RP.getString("excel.resource.name")));
		Object[] os = {company.getRootTask().getCurrencyUnit()};
		table.addCell(new Label(1, 0,
				MessageFormat.format(I18nTexts.I18N_RP.getString("excel.resource.standardRate"),
				os)));
		table.addCell(new Label(2, 0,
				MessageFormat.format(I18nTexts.I18N_RP.getString("excel.resource.overtimeRate"),
				os)));
		table.addCell(new Label(3, 0,
				I18nTexts.I18N_RP.getString("excel.resource.maxUnits")));
		table.addCell(new Label(4, 0,
				I18nTexts.I18N_RP.getString("excel.resource.totalWork")));
		table.addCell(new Label(5, 0,
				MessageFormat.format(I18nTexts.I18N_RP.getString("excel.resource.totalCost"),
				os)));
		table.addCell(new Label(6, 0,
				I18nTexts.I18N_RP.getString("excel.resource.phoneNumber")));
		table.addCell(new Label(7, 0,
				I18nTexts.I18N_RP.getString("excel.resource.email")));

		createHumanResourceLines(table, company);
	} // end createHumanResourceTable()
	
	/**
	 * Same row rule as the human resource lines: the row is i + 1 by index and stays blank for an
	 * empty material resource. There are five columns and no work column.
	 */
	private void createMaterialResourceLines(WritableSheet table, Company company)
            throws WriteException, RowsExceededException
    {
		WritableCellFormat flt = new WritableCellFormat (NumberFormats.FLOAT);
		
		for (int i = 0; i < company.getMaterialResourcesNumber(); i++) {
			MaterialResource mr = company.getMaterialResourceAt(i);
					
			int row = i + 1;

			if (!mr.isEmpty()) {
				table.addCell(new Label(0, row, mr.getName()));
				
				table.addCell(new Number(1, row, mr.getTotalUnits(), flt));
				
				table.addCell(new Label(2, row, mr.getMeasurementUnit()));

				table.addCell(new Number(3, row, mr.getStandardRate(), flt));

				table.addCell(new Number(4, row, mr.getCost(false), flt));
			}
		}
    }
	
	/**
	 * Material sheet at index 2; header columns 0 to 4 must match createMaterialResourceLines.
	 */
	private void createMaterialResourceTable(WritableWorkbook workbook, Company company)
    		throws WriteException
    {
    	WritableSheet table = workbook.createSheet(
    			I18nTexts.I18N_RP.getString("excel.resource.materialTable"), 2);

    	table.addCell(new Label(0, 0,
    			I18nTexts.I18N_RP.getString("excel.resource.name")));		
    	table.addCell(new Label(1, 0,
    			I18nTexts.I18N_RP.getString("excel.resource.quantity")));		
    	table.addCell(new Label(2, 0,
    			I18nTexts.I18N_RP.getString("excel.resource.measurementUnit")));	
    	Object[] os = {company.getRootTask().getCurrencyUnit()};
    	table.addCell(new Label(3, 0,
    			MessageFormat.format(I18nTexts.I18N_RP.getString("excel.resource.pricePerUnit"),
    					os)));
    	table.addCell(new Label(4, 0,
    			MessageFormat.format(I18nTexts.I18N_RP.getString("excel.resource.totalCost"),
    					os)));

    	createMaterialResourceLines(table, company);
    } // end createMaterialResourceTable

	/**
	 * Writes one row per assignment whose resource is not empty, starting at row, then recurses
	 * into non-empty children and returns the next free row. Passing the returned row down keeps
	 * the sheet contiguous in depth-first order. For example, a root starting at row 1 with two
	 * assignments uses rows 1 and 2 and hands row 3 to its first child.
	 */
	private int createAssignmentLines(WritableSheet table, Task task, int row)
	            throws WriteException, RowsExceededException
	{
		WritableCellFormat flt = new WritableCellFormat (NumberFormats.FLOAT);

		for (int i = 0; i < task.getAssignmentNumber(); i++) {
			Assignment a = task.getAssignmentAt(i);
			Resource res = a.getResource();
			// Assignments to empty resources are skipped without using up a row.
			if (!res.isEmpty()) {
				table.addCell(new Label(0, row, task.getOutlineNumber()));
				table.addCell(new Label(1, row, task.getName()));

				table.addCell(new Label(2, row, res.getName()));
				table.addCell(new Number(3, row, a.getUnits(), flt));

				// Only human resources get a work value, so material rows leave column 4 blank.
				// Hours use the task's DurationManager, as in the task sheet.
				if (res instanceof HumanResource) {
					HumanResource hr = (HumanResource)res;
					double work = (double)hr.getWork(a) / task.getDurationManager().getDuration(DurationManager.HOUR);
					
					table.addCell(new Number(4, row, work, flt));
				}
				
				double cost = res.getCost(a);

				table.addCell(new Number(5, row, cost, flt));

				row++;
			}
		}

		for (int i = 0; i < task.getChildNumber(); i++) {
			Task child = task.getChildAt(i);

			if (!child.isEmpty()) {
				row = createAssignmentLines(table, child, row);
			}
		}

		return row;
	}
	
	/**
	 * Assignment sheet at index 3. Unlike the task sheet, the walk always starts at the company
	 * root task and includes the root's own assignments; the returned next row is not needed here.
	 */
	private void createAssignmentTable(WritableWorkbook workbook, Company company)
				 throws WriteException
	{
		WritableSheet table = workbook.createSheet(
			I18nTexts.I18N_RP.getString("excel.assignment.assignmentTable"), 3);

		table.addCell(new Label(0, 0,
				I18nTexts.I18N_RP.getString("excel.task.wbs")));
		table.addCell(new Label(1, 0,
				I18nTexts.I18N_RP.getString("excel.assignment.taskName")));

		table.addCell(new Label(2, 0,
				I18nTexts.I18N_RP.getString("excel.assignment.resourceName")));
		table.addCell(new Label(3, 0,
				I18nTexts.I18N_RP.getString("excel.assignment.units")));
		table.addCell(new Label(4, 0,
				I18nTexts.I18N_RP.getString("excel.assignment.work")));
		Object[] os = {company.getRootTask().getCurrencyUnit()};
		table.addCell(new Label(5, 0,
				MessageFormat.format(I18nTexts.I18N_RP.getString("excel.assignment.cost"),
				os)));

		createAssignmentLines(table, company.getRootTask(), 1);
	} // createAssignmentTable()

	public void save(Task root, OutputStream out, boolean saveSelfAssignments, User resourceToSave)
				 throws ProjectIOException
	{
		
	}
	
	/**
	 * Writes the four sheets, then the workbook. IO and write errors are logged and rethrown as a
	 * ProjectIOException.
	 */
	public void save(Company company, OutputStream out, boolean saveSelfAssignments, User resourceToSave)
				 throws ProjectIOException
	{
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(out);
			
			// Sheets are created with explicit indexes 0 to 3 in this same order, so the tab order
			// matches these calls.
			createTaskTable(workbook, company.getRootTask());
			
			createHumanResourceTable(workbook, company);
			createMaterialResourceTable(workbook, company);
						
			createAssignmentTable(workbook, company);
			
			// write serializes all sheets to out, so every sheet must be filled before it, and
			// close comes after.
			workbook.write();
			workbook.close();
		} catch (IOException e) {
			// IOException and WriteException are logged and wrapped the same way; other runtime
			// exceptions are not caught here.
			LOGGER.logException("Error:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		} catch (WriteException e) {
			LOGGER.logException("Error:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		}
	} // end save(Company company, OutputStream out)

} // end ProjectIOXLS
