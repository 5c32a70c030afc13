/*
 * Supplies the resource variant of the column filter dialog, listing resource field names from the
 * company's FieldManager as the column choices.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.filter.ColumnFilter;

import java.awt.Frame;
import java.util.LinkedList;
import java.util.List;

public class JResourceDataColumnFilterDialog extends JDataColumnFilterDialog {

	private static final long serialVersionUID = 1L;

	public JResourceDataColumnFilterDialog(final Frame owner, final int column,
			final ColumnFilter.Operator operator, final String value, final Company company) {
		super(owner, column, operator, value, company);
	}

	@Override
	protected Object[] createColumns() {
		List<String> columns = new LinkedList<String>();
		FieldManager fm = company.getFieldManager();
		// Always exactly ten entries, so valid column positions run from 0 to 9, each mapping to
		// getResourceFieldNameAt at that position.
		for (int i = 0; i < 10; i++) {
			columns.add(fm.getResourceFieldNameAt(i));
		}
		return columns.toArray(new String[0]);
	}

}
