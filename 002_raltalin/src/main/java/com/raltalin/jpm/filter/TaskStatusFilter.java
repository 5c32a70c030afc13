/*
 * Decides whether each Task is marked as filtered by comparing its project task's status against
 * the selected status list. The result is both stored on the task through setFilter and returned.
 * Leaf and split tasks are checked against the list, tasks for which isLeaf(true) holds are always
 * marked, and other tasks are never marked. The list is bound to JAXB as statusList, and
 * getDetails renders it as a localized summary.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "task-status-filter")
public class TaskStatusFilter extends PredefinedFilter {

	private List<String> statusList = new LinkedList<String>();

	public TaskStatusFilter() {
		this.name = I18nTexts.I18N_RP.getString("filter.project.status") + "...";
		this.id = FilterContainer.FilterId.PROJECT_STATUS;
	}

	@Override
	public boolean filter(Object object) {
		if (object instanceof Task) {
			Task task = (Task) object;
			if (task.isLeaf() || task.isSplitted()) {
				// Starts as filtered and is cleared only on an exact match with a listed status,
				// so an empty list marks every leaf or split task.
				boolean filter = true;
				Iterator<String> statusIt = statusList.iterator();
				while (statusIt.hasNext()) {
					String status = statusIt.next();
					if (task.getProjectTask().getStatus().equals(status)) {
						filter = false;
						break;
					}
				}
				task.setFilter(filter);
				return filter;
			} else if (task.isLeaf(true)) {
				task.setFilter(true);
				return true;
			} else {
				task.setFilter(false);
				return false;
			}
		}
		// Objects that are not Tasks are not marked and report false.
		return false;
	}

	@Override
	public String getDetails() {
		if (statusList.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer();
		Iterator<String> statusIt = statusList.iterator();
		while (statusIt.hasNext()) {
			String status = statusIt.next();
			// A status other than the six known strings adds an empty name, still followed by a
			// separator.
			String i18nValue = "";
			if (status.equals("Planning"))
				i18nValue = JPortfolioTable.PLANNING;
			else if (status.equals("Awaiting Approval"))
				i18nValue = JPortfolioTable.AWAITING_APPROVAL;
			else if (status.equals("Awaiting Closure"))
				i18nValue = JPortfolioTable.AWAITING_CLOSURE;
			else if (status.equals("In progress"))
				i18nValue = JPortfolioTable.IN_PROGRESS;
			else if (status.equals("On hold"))
				i18nValue = JPortfolioTable.ON_HOLD;
			else if (status.equals("Closed"))
				i18nValue = JPortfolioTable.CLOSED;
			sb.append(i18nValue);
			sb.append(", ");
		}
		// Cuts the trailing ", " left after the last name; the emptiness check above guarantees at
		// least two characters.
		return sb.substring(0, sb.length() - 2);
	}

	@XmlElement(name = "statusList")
	public List<String> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<String> statusList) {
		this.statusList = statusList;
	}

	@Override
	public FilterType getType() {
		return FilterType.TASK;
	}
}
