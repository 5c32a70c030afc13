/*
 * Marks leaf and split Tasks as filtered and every other Task as not filtered, storing the flag on
 * the task through setFilter and returning it; objects that are not Tasks report false.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "task-summary-filter")
public class TaskSummaryFilter extends PredefinedFilter {

	public TaskSummaryFilter() {
		this.name = I18nTexts.I18N_RP.getString("filter.task.summary");
		this.id = FilterContainer.FilterId.SUMMARY;
	}

	@Override
	public boolean filter(Object object) {
		if (object instanceof Task) {
			Task task = (Task) object;
			if (task.isLeaf() || task.isSplitted()) {
				task.setFilter(true);
				return true;
			} else if (task.isSplitted()) {
				task.setFilter(true);
				return true;
			} else {
				task.setFilter(false);
				return false;
			}
		}
		return false;
	}

	@Override
	public FilterType getType() {
		return FilterType.TASK;
	}

}
