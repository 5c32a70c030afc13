/*
 * Applies a text test to Resource rows of the resource tree table, using the column, operator and
 * value inherited from ColumnFilter. A column at or above ResourceTreeTableModel.DATA_INDEX maps
 * to a resource field offset by that index, so DATA_INDEX + 2 reads field 2. filter writes its
 * result onto the resource through setFilter; Task rows always report false and are left unmarked.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.treetablechart.model.ResourceTreeTableModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timesheet-column-filter")
public class TimesheetColumnFilter extends ColumnFilter {

	public TimesheetColumnFilter() {
		this.column = ResourceTreeTableModel.DATA_INDEX;
		this.name = I18nTexts.I18N_RP.getString("filter.dataColumns") + "...";
		this.id = FilterContainer.FilterId.COLUMN;
	}

	@Override
	public int getColumn() {
		// Raises a lower index to the first data column and stores it, so later reads of the field
		// agree.
		if (column < ResourceTreeTableModel.DATA_INDEX)
			column = ResourceTreeTableModel.DATA_INDEX;
		return column;
	}

	@Override
	public String getDetails() {
		if (value != null) {
			JApplication jApplication = SwingCommon.getApplication();
			Company company = jApplication.getWorkspace()
					.getJProject().getCompany();
			FieldManager fm = company.getFieldManager();
			// The field name is prefixed only for data columns, looked up with the same offset
			// that filter uses.
			return (column >= ResourceTreeTableModel.DATA_INDEX ? fm.getResourceFieldNameAt(column
					- ResourceTreeTableModel.DATA_INDEX)
					+ " " : "") + operator.toString() + " " + value;
		} else
			return "";
	}
	@Override
	public boolean filter(Object object) {
		if (object instanceof Task) {
			return false;
		} else if (object instanceof Resource) {
			Resource r = (Resource) object;
			if (!r.isEmpty()) {
				String resourceValue = "";
				// When column is below DATA_INDEX no field is read, and the empty string is
				// compared instead.
				if (column >= ResourceTreeTableModel.DATA_INDEX) {
					resourceValue = r
							.getFieldAt(
									column
											- ResourceTreeTableModel.DATA_INDEX);
				}
				// True means the resource fails the test. It is set when the field is null or the
				// comparison fails, and any operator not handled below leaves it false.
				boolean filter = false;
				switch (operator) {
				case EQUALS:
					filter = resourceValue == null ? true
							: !resourceValue.equals(value);
					break;
				case CONTAINS:
					filter = resourceValue == null ? true
							: !resourceValue.contains(value);
					break;
				case STARTS_WITH:
					filter = resourceValue == null ? true
							: !resourceValue.startsWith(value);
					break;
				case ENDS_WITH:
					filter = resourceValue == null ? true
							: !resourceValue.endsWith(value);
					break;
				default:
					break;
				}
				r.setFilter(filter);
				return filter;
			} else {
				// An empty resource is always marked filtered, without reading any field.
				r.setFilter(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public FilterType getType() {
		return FilterType.RESOURCE;
	}

}
