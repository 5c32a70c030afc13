/*
 * Keeps, for a resource chart, which work and cost data types each row shows, and derives the row
 * height from them. Each of the three lists starts with one default type. The add methods append a
 * type only if it is absent, and every add or remove calls updateDataHeight. That method picks the
 * list matching the chart's current tree-table manager and gives 18 pixels per entry. typeAsString
 * maps a type code to a localized label.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;

import java.util.LinkedList;
import java.util.List;

public final class ResourceSheetData {
	/**
	 * Work codes are 0 to 8 and cost codes 9 to 13; typeAsString has no label for WORKLOAD and
	 * returns an empty string for it.
	 */
	public static final int ACTUAL_WORK = 0;
	public static final int REMAINING_WORK = 1;
	public static final int ASSIGNED_WORK = 2;
	public static final int STANDARD_WORK = 3;
	public static final int OVERTIME_WORK = 4;
	public static final int OVERALLOCATED_WORK = 5;
	public static final int USED_WORK = 6;
	public static final int AVAILABLE_WORK = 7;
	public static final int CAPACITY_WORK = 8;

	public static final int ACTUAL_COST = 9;
	public static final int REMAINING_COST = 10;
	public static final int TOTAL_COST = 11;
	public static final int STANDARD_COST = 12;
	public static final int OVERTIME_COST = 13;

	public static final int WORKLOAD = 14;

	private JResourceChart resourceChart;
	private List<Integer> workDataList;
	private List<Integer> costDataList;
	private List<Integer> workloadDataList;

	/**
	 * The constructor does not call updateDataHeight, so row heights stay as the chart has them
	 * until the first add or remove.
	 */
	public ResourceSheetData(JResourceChart resourceChart) {
		super();
		this.resourceChart = resourceChart;
		workDataList = new LinkedList<Integer>();
		workDataList.add(ASSIGNED_WORK);
		costDataList = new LinkedList<Integer>();
		costDataList.add(TOTAL_COST);
		workloadDataList = new LinkedList<Integer>();
		workloadDataList.add(WORKLOAD);
	}

	public void addWorkData(int dataType) {
		// The contains check keeps duplicates out, so the list size equals the number of distinct
		// types and the row height is not inflated.
		if (!workDataList.contains(dataType)) {
			workDataList.add(dataType);
			updateDataHeight();
		}
	}

	public void removeWorkData(int dataType) {
		// Boxing to Integer selects List.remove(Object) rather than remove(int index), so the type
		// code itself is removed, not the element at that position. An absent type leaves the list
		// unchanged, but the height is still recomputed.
		workDataList.remove(new Integer(dataType));
		updateDataHeight();
	}

	public void addCostData(int dataType) {
		if (!costDataList.contains(dataType)) {
			costDataList.add(dataType);
			updateDataHeight();
		}
	}

	public void removeCostData(int dataType) {
		costDataList.remove(new Integer(dataType));
		updateDataHeight();
	}

	public void updateDataHeight() {
		int rowHeight;
		TreeTableManager treeTableManager = resourceChart.getArea().getChartArea().getTreeTableManager();
		// Only the list for the active manager counts: three work types under a
		// WorkTreeTableManager give 3 × 18 = 54 pixels, while any other manager gets a single
		// 18-pixel row.
		if (treeTableManager instanceof WorkTreeTableManager) {
			rowHeight = workDataList.size() * 18;
		} else if (treeTableManager instanceof CostTreeTableManager) {
			rowHeight = costDataList.size() * 18;
		} else {
			rowHeight = 18;
		}
		// An emptied list would give 0, so this falls back to 18 to keep rows visible.
		if (rowHeight == 0) {
			rowHeight = 18;
		}
		// The same height goes to all three components so their rows stay aligned.
		resourceChart.getTreeTable().setRowHeight(rowHeight);
		resourceChart.getResourceDataType().setFixedCellHeight(rowHeight);
		resourceChart.getRowHeader().setFixedCellHeight(rowHeight);
		resourceChart.revalidate();
		resourceChart.repaint();
	}

	/**
	 * Returns the live list, not a copy; changes made through it bypass the duplicate check and
	 * updateDataHeight.
	 */
	public List<Integer> getWorkDataList() {
		return workDataList;
	}

	public List<Integer> getCostDataList() {
		return costDataList;
	}

	public List<Integer> getWorkloadDataList() {
		return workloadDataList;
	}

	/**
	 * Work and cost codes with the same meaning share a resource key; for example, ACTUAL_WORK and
	 * ACTUAL_COST both map to datatype.actual.
	 */
	public static String typeAsString(int type) {
		switch (type) {
			case ACTUAL_WORK:
				return I18nTexts.I18N_RP.getString("datatype.actual");
			case REMAINING_WORK:
				return I18nTexts.I18N_RP.getString("datatype.remaining");
			case ASSIGNED_WORK:
				return I18nTexts.I18N_RP.getString("datatype.assigned");
			case STANDARD_WORK:
				return I18nTexts.I18N_RP.getString("datatype.standard");
			case OVERTIME_WORK:
				return I18nTexts.I18N_RP.getString("datatype.overtime");
			case OVERALLOCATED_WORK:
				return I18nTexts.I18N_RP.getString("datatype.overallocated");
			case USED_WORK:
				return I18nTexts.I18N_RP.getString("datatype.used");
			case AVAILABLE_WORK:
				return I18nTexts.I18N_RP.getString("datatype.available");
			case CAPACITY_WORK:
				return I18nTexts.I18N_RP.getString("datatype.capacity");
			case ACTUAL_COST:
				return I18nTexts.I18N_RP.getString("datatype.actual");
			case REMAINING_COST:
				return I18nTexts.I18N_RP.getString("datatype.remaining");
			case TOTAL_COST:
				return I18nTexts.I18N_RP.getString("datatype.total");
			case STANDARD_COST:
				return I18nTexts.I18N_RP.getString("datatype.standard");
			case OVERTIME_COST:
				return I18nTexts.I18N_RP.getString("datatype.overtime");
			default:
				return "";
		}
	}

	/**
	 * @return the resourceChart
	 */
	public JResourceChart getResourceChart() {
		return resourceChart;
	}

}
