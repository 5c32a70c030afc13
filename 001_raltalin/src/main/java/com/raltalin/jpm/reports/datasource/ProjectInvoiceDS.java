/*
 * Supplies JasperReports with a single record of invoice fields for one project task. The
 * constructor runs costsStatus once, which totals the costs of every company resource assignment
 * whose task lies under the project, split by resource kind, and reads the project's fixed cost.
 * getFieldValue then maps each template field name to a header value (logo, dates, client,
 * provider) or to a formatted amount built from those stored totals. next returns true exactly
 * once, so the report body is filled a single time.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInvoiceDS implements JRRewindableDataSource {

	/**
	 * Starts at -1, so the first next() makes it 0 and returns true, and the second makes it 1 and
	 * returns false: one record.
	 */
	private int index = -1;
	private DateFormat dateFormat;
	private Task project;
	/**
	 * These per-kind totals start at 0.0 and are only added to in costsStatus, so every cost field
	 * reads the same figures.
	 */
	private double humansCost;
	private double materialsCost;
	private double costsCost;
	private double fixedCost;

	
	public ProjectInvoiceDS (Task project) {
		this.project = project;
		this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
		// Must follow the assignment of project, because costsStatus reads the project's company
		// and its resources.
		this.costsStatus();
	}

	
	public Object getFieldValue(JRField jrField) throws JRException {

		String fieldName = jrField.getName();

		// Field names must match those declared in the report template; a name that matches no
		// branch returns null.
		if (fieldName.equals("LOGO")) {
			return Utils.loadLogo();
		}
		else  if (fieldName.equals("REPORT_DATE")) {
			return dateFormat.format(new Date());
		}
		else if (fieldName.equals("PROJECT_NAME")) {
			return this.project.getName();
		} 
		else if (fieldName.equals("START_DATE")) {
			// A missing date gives an empty string rather than null, so the text field prints
			// nothing.
			if (this.project.getStartDate() != null) {
				return dateFormat.format(this.project.getStartDate());
			} else {
				return "";
			}
		}
		else if (fieldName.equals("FINISH_DATE")) {
			if (this.project.getEndDate() != null) {
				return dateFormat.format(this.project.getEndDate());
			} else {
				return "";
			}
		}
		else if (fieldName.equals("CLIENT")) {
			// A client is optional and each client field falls back to "", but the provider fields
			// below call getCompany() without a check, so the project needs a company.
			return this.project.getClient() != null ? this.project.getClient().getName() : "";
		}
		else if (fieldName.equals("CLIENT_ADDRESS")) {
			return this.project.getClient() != null ? this.project.getClient().getAddress() : "";
		}
		else if (fieldName.equals("CLIENT_TAX_ID")) {
			return this.project.getClient() != null ? this.project.getClient().getTaxId() : "";
		}
		else if (fieldName.equals("PROVIDER")) {
			return this.project.getCompany().getName();
		}
		else if (fieldName.equals("PROVIDER_ADDRESS")) {
			return this.project.getCompany().getAddress();
		}
		else if (fieldName.equals("PROVIDER_TAX_ID")) {
			return this.project.getCompany().getTaxId();
		}
		else if (fieldName.equals("SUBTOTAL")) {
			// Subtotal is the sum of the four stored parts, recomputed on each request.
			double subtotal = humansCost + materialsCost + costsCost + fixedCost;
			return Utils.formatCost(subtotal, project.getCurrencyUnit());
		}
		else if (fieldName.equals("TAX")) {
			double subtotal = humansCost + materialsCost + costsCost + fixedCost;
			// Tax is subtotal × rate / 100; for example, a subtotal of 1000 at a rate of 21 gives
			// 210.
			subtotal = subtotal * this.project.getCompany().getTaxRate() / 100.0;
			return Utils.formatCost(subtotal, project.getCurrencyUnit());
		}
		else if (fieldName.equals("TOTAL")) {
			double subtotal = humansCost + materialsCost + costsCost + fixedCost;
			// Total is subtotal plus tax; with the same numbers, 1000 + 210 = 1210.
			double total = subtotal + subtotal * this.project.getCompany().getTaxRate() / 100.0;
			return Utils.formatCost(total, this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("HUMAN_COST")) {
			return Utils.formatCost(this.humansCost, this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("MATERIAL_COST")) {
			return Utils.formatCost(this.materialsCost, this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("COSTS_COST")) {
			return Utils.formatCost(this.costsCost, this.project.getCurrencyUnit());
		} 
		else if (fieldName.equals("FIXED_COST")) {
			return Utils.formatCost(this.fixedCost, this.project.getCurrencyUnit());
		} 
		else if (fieldName.equals("APP_SEO_NAME")) {
			return Constants.getApplicationSeoName();
		}
		else if (fieldName.equals("APP_WEBSITE")) {
			return Constants.getApplicationWebsite();
		}
		else return null;
	}


	public boolean next() throws JRException {
		index = index + 1;
		return (index < 1);
	}


	public void moveFirst() throws JRException {

	}	
	
	
	/**
	 * Loops over every resource of the project's company and every assignment it has, counting
	 * only assignments whose task isDescendent of the project. Each counted assignment adds
	 * r.getCost(a), so a resource with two such assignments contributes twice. A resource that is
	 * none of the three kinds adds nothing.
	 */
	private void costsStatus() {
		Company company = this.project.getCompany();
		List<Resource> resources=company.getResources();
		for (Resource r : resources) {
			List<Assignment> assignments = r.getAssignments();
			for (Assignment a : assignments) {
				if (a.getTask().isDescendent(project)) {
					double cost = r.getCost(a);
					if (r instanceof HumanResource) {
						humansCost = humansCost + cost;
					} else if (r instanceof MaterialResource) {
						materialsCost = materialsCost + cost;
					} else if (r instanceof CostResource) {
						costsCost = costsCost + cost;
					}
				}
			}
		}
		// The fixed cost is read once from the project itself, not from the assignments.
		fixedCost = this.project.getTotaFixedCost();
	}

}
