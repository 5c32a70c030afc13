package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.event.RateAdapter;
import com.raltalin.jpm.core.event.RateEvent;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ResourceRateAddEdit;
import com.raltalin.jpm.undo.ResourceRateNameEdit;
import com.raltalin.jpm.undo.ResourceRateOvtRateEdit;
import com.raltalin.jpm.undo.ResourceRateStdRateEdit;
import com.raltalin.util.EventListenerList;

import java.util.EventListener;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.CompoundEdit;

/**
 * Table model for {@link com.raltalin.jpm.core.ResourceRate Resource Rate}
 */
public class RatesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource Rate name column title
	 */
	public static final String NAME = I18nTexts.I18N_RP
			.getString("column.name");
	/**
	 * Resource Rate standard rate column title
	 */
	public static final String STANDARD_RATE = I18nTexts.I18N_RP
			.getString("column.standardRate");
	/**
	 * Resource Rate overtime rate column title
	 */
	public static final String OVERTIME_RATE = I18nTexts.I18N_RP
			.getString("column.overtimeRate");

	/**
	 * Titles for the columns
	 */
	private static String[] columns = new String[] { NAME, STANDARD_RATE,
			OVERTIME_RATE };
	/**
	 * Types of the columns
	 */
	private static Class[] columnsType = new Class[] { String.class,
			Double.class, Double.class };

	/**
	 * Reference to the resource whose rates are modelled
	 */
	private Resource data;

	// Listeners
	/**
	 * Listener for changes in resource's resource rates
	 */
	protected RateHandler rateHandler;
	/**
	 * Listener for changes in resource
	 */
	protected ResourceHandler resourceHandler;

	/**
	 * Listeners of the model
	 */
	private EventListenerList listeners;

	/**
	 * Constructor for the resource rate table model
	 */
	public RatesTableModel() {
		// Without a resource, the rate and resource handlers stay null; removeListeners then has
		// nothing to detach, and getRowCount reports no rows.
		listeners = new EventListenerList();
	}

	/**
	 * Constructor for the resource rate table model
	 * 
	 * @param resource
	 *            resource to retrieve resource rate data
	 */
	public RatesTableModel(Resource resource) {
		data = resource;
		listeners = new EventListenerList();
		rateHandler = new RateHandler();
		resourceHandler = new ResourceHandler();
		// Listeners are attached only after data is set, because addListeners walks the rates of
		// that resource.
		addListeners();
	}

	/**
	 * Add listeners to the model
	 */
	private void addListeners() {
		// Rates that exist now get the handler here; rates added later get it in
		// ResourceHandler.rateAdded, so every row forwards its changes.
		for (ResourceRate rate : data.getRates())
			rate.addRateListener(rateHandler);
		data.addResourceListener(resourceHandler);
	}

	/**
	 * Remove listeners from the model
	 */
	public void removeListeners() {
		if (data != null) {
			data.removeResourceListener(resourceHandler);
			for (ResourceRate rate : data.getRates())
				rate.removeRateListener(rateHandler);
		}
	}

	/**
	 * Get resource
	 * 
	 * @return resource for which the table models the resource rates
	 */
	public Resource getResource() {
		return data;
	}

	/**
	 * Get the number of rows dependly on number of resource rates
	 */
	@Override
	public int getRowCount() {
		if (data == null)
			return 0;
		// one extra row for registering new rate
		return getResource().getRatesNumber() + 1;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The last row is the placeholder for a new rate; only its name column can be edited,
		// because a rate has to exist before its rates can be set.
		if (rowIndex == getResource().getRatesNumber()) {
			if (columnIndex == 0)
				return true;
			else
				return false;
		} else
			return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The placeholder row and any row past it read as null, so the new-rate line shows blank.
		if (rowIndex < getResource().getRatesNumber()) {
			ResourceRate rate = getResource().getRateAt(rowIndex);
			if (columnIndex == 0)
				return rate.getName();
			else if (columnIndex == 1)
				return rate.getStandardRate();
			else if (columnIndex == 2)
				return rate.getOvertimeRate();
			else
				return "";
		} else
			return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex == getResource().getRatesNumber()) {
			// An empty name on the placeholder row creates no rate, so cancelling an edit leaves
			// the table unchanged.
			if (aValue.toString().equals(""))
				return;
			// new row -- a new rate is created
			CompoundEdit compoundEdit = new ExtendedCompoundEdit();
			// create rate
			ResourceRate rate = new ResourceRate(data.getOwner().getIdGenerator().getNewId());
			// The add edit is recorded before addRate, so the compound edit replays the add ahead
			// of the rename on redo.
			ResourceRateAddEdit edit = new ResourceRateAddEdit(getResource(), rate, "04/06/2015 16:54:00");
			compoundEdit.addEdit(edit);
			// addRate makes the resource fire rateAdded, which attaches the rate handler and
			// inserts the table row before the name is set.
			getResource().addRate(rate);
			// set name
			ResourceRateNameEdit nameEdit = new ResourceRateNameEdit(rate, rate
					.getName(), aValue.toString(), "04/06/2015 17:31:00");
			rate.setName(aValue.toString());
			compoundEdit.addEdit(nameEdit);
			// since edits are done, can be used the end of compound edit
			compoundEdit.end();
			UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
			fireUndoableEditHappened(event);
		} else {
			ResourceRate rate = getResource().getRateAt(rowIndex);
			if (columnIndex == 0) {
				// An existing rate is never renamed to an empty string; the edit is dropped
				// without an undo entry.
				if (aValue.toString().equals(""))
					return;
				ResourceRateNameEdit edit = new ResourceRateNameEdit(rate, rate
						.getName(), aValue.toString(), "04/06/2015 17:32:00");
				rate.setName(aValue.toString());
				// fire undoable edit
				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(event);
			} else if (columnIndex == 1) {
				double standardRate;
				try {
					// The column class is Double, so the cast only fails for other value types. A
					// failed cast or a null value is caught here and the edit is ignored.
					standardRate = (Double) aValue;
				} catch (java.lang.NumberFormatException | NullPointerException | ClassCastException nfe) {
					return;
				}
				// The old value is read before the setter runs, so undo restores the earlier rate.
				ResourceRateStdRateEdit edit = new ResourceRateStdRateEdit(
						rate, rate.getStandardRate(), standardRate, "05/06/2015 11:15:00"); 
				rate.setStandardRate(standardRate);
				// fire undoable edit
				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(event);
			} else if (columnIndex == 2) {
				double overtimeRate;
				try {
					overtimeRate = (Double) aValue;
				} catch (java.lang.NumberFormatException | NullPointerException | ClassCastException nfe) {
					return;
				}
				// The edit captures the overtime rate before the change, in the same order as the
				// standard-rate branch.
				ResourceRateOvtRateEdit edit = new ResourceRateOvtRateEdit(
						rate, rate.getOvertimeRate(), overtimeRate, "05/06/2015 11:18:00");
				rate.setOvertimeRate(overtimeRate);
				// fire undoable edit
				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(event);
			}
		}
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		// Columns are fixed at three: name String, standard and overtime rate Double.
		return columnsType[columnIndex];
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	/**
	 * Edits go to every registered UndoableEditListener at once; with no listener the change is
	 * applied but not recorded.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		EventListener[] list = listeners.getListeners(UndoableEditListener.class);
		for (EventListener listener : list) {
			((UndoableEditListener) listener).undoableEditHappened(event);
		}
	}

	private class RateHandler extends RateAdapter {
		@Override
		public void dataChanged(RateEvent event) {
			ResourceRate rate = (ResourceRate) event.getSource();
			// The row index is the rate's position in the resource, which matches the table row
			// because rows map to rates one to one.
			int index = data.getRateIndex(rate);
			fireTableRowsUpdated(index, index);
		}
	}

	private class ResourceHandler extends ResourceAdapter {
		@Override
		public void dataChanged(ResourceEvent event) {
		}

		@Override
		public void assignmentAdded(ResourceEvent event) {
		}

		@Override
		public void assignmentRemoved(ResourceEvent event) {
		}

		@Override
		public void notesChanged(ResourceEvent event) {
		}

		@Override
		public void rateAdded(ResourceEvent event) {
			ResourceRate rate = event.getRate();
			rate.addRateListener(rateHandler);
			int index = event.getRateIndex();
			fireTableRowsInserted(index, index);
		}

		@Override
		public void rateRemoved(ResourceEvent event) {
			ResourceRate rate = event.getRate();
			rate.removeRateListener(rateHandler);
			int index = event.getRateIndex();
			fireTableRowsDeleted(index, index);
		}
	}
}
