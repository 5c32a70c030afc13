/*
 * Builds the data for a one-row JasperReports invoice for a project task. The constructor first
 * totals human, material and cost-resource charges across the company's resource assignments, then
 * stores the project's fixed cost. After that, getFieldValue turns each report field name into a
 * formatted string, a logo or a date. Text fields read the project, its client and its company
 * directly, while money fields reuse the four stored totals.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInvoiceDS implements JRRewindableDataSource {
	/**
	 * Starts at -1, so the first next() moves it to 0 and reports a row, and the second moves it
	 * to 1 and ends the data.
	 */
	private int index = -1;
	private DateFormat dateFormat;
	private Task project;
	
	/**
	 * These totals are set only once, by costsStatus in the constructor, so project changes made
	 * afterwards do not appear in the report.
	 */
	private double humansCost;
	private double materialsCost;
	private double costsCost;
	private double fixedCost;
	
	
	public ProjectInvoiceDS(Task project){
		this.project = project;
		this.dateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
		// Must run after project is assigned, because it reads the project's company, its tasks
		// and its fixed cost.
		costsStatus();
	}
	
	public Object getFieldValue(JRField jrField) throws JRException {
		String fieldName = jrField.getName();

		if (fieldName.equals("LOGO")){
			return Utils.loadLogo();
		}
		
		else if (fieldName.equals("REPORT_DATE")){
			return this.dateFormat.format(new Date());
		}

		else if (fieldName.equals("PROJECT_NAME")){
			return this.project.getName();
		}
		
		else if (fieldName.equals("START_DATE")){
			// A missing date prints as an empty string instead of returning null to the report.
			if (this.project.getStartDate() != null){
				return this.dateFormat.format(this.project.getStartDate());
			}
			else {
				return "";
			}
		}

		else if (fieldName.equals("FINISH_DATE")){
			if (this.project.getEndDate() != null){
				return this.dateFormat.format(this.project.getEndDate());
			}
			else {
				return "";
			}
		}

		else if (fieldName.equals("CLIENT")){
			// With no client, the name, address and tax ID fields all print as empty strings.
			return this.project.getClient() != null ? this.project.getClient().getName() : "" ;
		}

		else if (fieldName.equals("CLIENT_ADDRESS")){
			return this.project.getClient() != null ? this.project.getClient().getAddress() : "" ;
		}

		else if (fieldName.equals("CLIENT_TAX_ID")){
			return this.project.getClient() != null ? this.project.getClient().getTaxId() : "" ;
		}

		else if (fieldName.equals("PROVIDER")){
			return this.project.getCompany().getName();
		}

		else if (fieldName.equals("PROVIDER_ADDRESS")){
			return this.project.getCompany().getAddress();
		}

		else if (fieldName.equals("PROVIDER_TAX_ID")){
			return this.project.getCompany().getTaxId();
		}

		else if (fieldName.equals("SUBTOTAL")){
			return com.raltalin.util.Utils.formatCost(this.humansCost+this.materialsCost+this.costsCost+ this.fixedCost, this.project.getCurrencyUnit());
		}

		else if (fieldName.equals("TAX")){
			// The company tax rate is read as a percentage: a subtotal of 1000 with rate 21 gives
			// 1000*21/100 = 210.
			return com.raltalin.util.Utils.formatCost((this.humansCost+this.materialsCost+this.costsCost+ this.fixedCost)*this.project.getCompany().getTaxRate()/100, this.project.getCurrencyUnit());
		}

		else if (fieldName.equals("TOTAL")){
			double cost = this.humansCost+this.materialsCost+this.costsCost+ this.fixedCost;
			// Adds the tax to the subtotal, so 1000 at rate 21 gives 1000 + 210 = 1210.
			return com.raltalin.util.Utils.formatCost(cost+cost*this.project.getCompany().getTaxRate()/100, this.project.getCurrencyUnit());
		}

		else if (fieldName.equals("HUMAN_COST")){
			return com.raltalin.util.Utils.formatCost(this.humansCost, this.project.getCurrencyUnit());
		}

		else if (fieldName.equals("MATERIAL_COST")){
			return com.raltalin.util.Utils.formatCost(this.materialsCost, this.project.getCurrencyUnit());
		}

		else if (fieldName.equals("COSTS_COST")){
			return com.raltalin.util.Utils.formatCost(this.costsCost, this.project.getCurrencyUnit());
		}

		else if (fieldName.equals("FIXED_COST")){
			return com.raltalin.util.Utils.formatCost(this.fixedCost, this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("APP_SEO_NAME")){
			return Constants.getApplicationSeoName();
		}
		
		else if (fieldName.equals("APP_WEBSITE")){
			return Constants.getApplicationWebsite();
		}

		
		// Any field name not matched above yields null.
		return null;
	}

	public boolean next() throws JRException {
		this.index++;
		// Returns true only on the first call, so the report gets exactly one row.
		return (this.index < 1);
	}

	public void moveFirst() throws JRException {

	}
	
	private void costsStatus(){
		Company company = this.project.getCompany();
		List<Resource> resources = company.getResources();
		for (Resource resource: resources){
			List<Assignment> assignments = resource.getAssignments();
			for (Assignment assignment: assignments){
				// Only assignments whose task answers true to isDescendent(project) count, so work
				// from other projects is left out.
				if (assignment.getTask().isDescendent(this.project)){
					double cost = resource.getCost(assignment);
					// Each cost goes to the first matching class, and resources of any other class
					// add nothing.
					if (resource instanceof HumanResource){
						this.humansCost = this.humansCost+cost;
					}
					else if (resource instanceof MaterialResource){
						this.materialsCost = this.materialsCost+cost;
					}
					else if (resource instanceof CostResource){
						this.costsCost = this.costsCost+cost;
					}
				}
			}
		}
		// Assigned rather than added, and taken from the project itself instead of from the
		// assignments.
		this.fixedCost = this.project.getTotaFixedCost();
	}
}
