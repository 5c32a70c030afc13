/*
 * Orders the cells of one JXTable column, all wrapped as Value, so that empty cells sit at the
 * bottom whichever way the column is sorted. Each comparison reads the column's current sort order
 * from the table. It then unwraps both cells and uses the comparator the column had at
 * construction, or, without one, numeric or text ordering.
 */
package com.raltalin.jpm.ui.component.model.comparator;

import java.util.Comparator;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class CustomJxTableComparator implements Comparator<Object>
{
	private JXTable table;
	private Comparator origComparator;
	private TableColumnExt tce;

	public CustomJxTableComparator(TableColumnExt tce, JXTable table)
	{
		this.table = table;
		this.tce = tce;

		// Get the original comparator, will be used in the sorting
		origComparator = tce.getComparator();
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		if (((Value)o1).isEmpty() && ((Value)o2).isEmpty())
			return 0;

		// Keep empty values at the end regardless of the sort direction
		else if (table.getSortOrder(tce.getTitle()).isAscending())
		{
			if (((Value)o1).isEmpty())
				return 1;
			else if (((Value)o2).isEmpty())
				return -1;
		}

		else
		{
			// The signs are flipped here because the sorter reverses comparator results for a
			// descending column; an empty o1 gives -1, which is reversed to 1 and so still places
			// it last.
			if (((Value)o1).isEmpty())
				return -1;

			else if (((Value)o2).isEmpty())
				return 1;
		}

		Object o1Value = ((Value)o1).getObjectValue();
		Object o2Value = ((Value)o2).getObjectValue();

		if (origComparator == null)
		{
			
			if (o1Value == null && o2Value == null)
				return 0;
			else if (o1Value == null)
				return -1;
			else if (o2Value == null)
				return 1;

			if (o1Value instanceof Double)
				return ((Double)((Value)o1).getObjectValue()).compareTo((Double)((Value)o2).getObjectValue());
			else if (o1Value instanceof Integer)
				return ((Integer)((Value)o1).getObjectValue()).compareTo((Integer)((Value)o2).getObjectValue());
			else if (o1Value instanceof Float)
				return ((Float)((Value)o1).getObjectValue()).compareTo((Float)((Value)o2).getObjectValue());
			else if (o1Value instanceof Number)
			{
				// Other Number types such as Long compare by their double values; for example, 3L
				// against 7L gives Double.compare(3.0, 7.0), which is -1.
				Number n1 = (Number)((Value)o1).getObjectValue();
				Number n2 = (Number)((Value)o2).getObjectValue();
				return Double.compare(n1.doubleValue(), n2.doubleValue());
			}

			else
				return o1Value.toString().compareTo(o2Value.toString());
		}

		else
			return origComparator.compare(o1Value, o2Value);
	}
}
