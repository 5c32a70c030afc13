/*
 * Shows the rates of one resource in a table, rendering the standard and overtime columns as
 * currency per hour. setResource swaps in a fresh model and reinstalls the renderers. Delete or
 * Backspace removes the selected rate and reports it as an undoable edit to the registered
 * listeners.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.util.TimeUnit;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.RatesTableModel;
import com.raltalin.jpm.ui.component.model.comparator.Value;
import com.raltalin.jpm.undo.ResourceRateDeleteEdit;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.EventListenerList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.Formatter;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;

public class JRatesTable extends JXTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Formats rate cells as currency per hour, reading the currency unit from the root task of the
	 * current resource's owner.
	 */
	protected class CostCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public CostCellRenderer() {
			setHorizontalAlignment(RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setHorizontalAlignment(RIGHT);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		@Override
		protected void setValue(Object value) {
			if (value == null)
				setText("");
			else {
				Double v;
				if (value instanceof Value) {
					Value val = (Value) value;
					if (val.isEmpty()) {
						setText("");
						return;
					}
					v = ((Double) ((Value) value).getObjectValue());
				} else {
					v = ((Double) value);
				}
				Formatter formatter = new Formatter();
				formatter.format(resource.getOwner().getRootTask().getCurrencyUnit() + "%,." + CurrencyManager.getFractionDigits() + "f/"
						+ TimeUnit.HOUR.toString(), v);
				setText(formatter.toString());
				formatter.close();
			}
		}
	}

	private Resource resource;

	/**
	 * Listeners notified of undoable edits such as rate deletions.
	 */
	private EventListenerList listeners = new EventListenerList();

	public JRatesTable() {
		super(new RatesTableModel());
		// Sorting is off so a view row index equals the model index passed to getRateAt.
		setSortable(false);
		if (SystemUtilities.isOSMac()) {
			putClientProperty("Quaqua.Table.style", "striped");
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}
		ActionMap map = getActionMap();
		// Deletes only with exactly one row selected, only when the resource keeps more than one
		// rate, and never on the model's last row.
		map.put("delete", new AbstractAction("delete rate") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedRowCount() == 1) {
					if (resource != null)
						if (resource.getRatesNumber() > 1) {
							RatesTableModel model = (RatesTableModel) getModel();
							// Removal goes through the model's resource, which matches the field
							// after setResource with a non-null value.
							Resource resource = model.getResource();
							if (getSelectedRow() != model.getRowCount() - 1) {
								ResourceRate rate = resource.getRateAt(getSelectedRow());
								ResourceRateDeleteEdit edit = new ResourceRateDeleteEdit(resource, rate,
										"05/06/2015 11:29:00");
								resource.removeRate(rate);
								UndoableEditEvent event = new UndoableEditEvent(this, edit);
								fireUndoableEditHappened(event);
							}
						}
				}
			}
		});

		setRenderersAndEditors();
		
		// keystrokes
		KeyStroke deleteTaskStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// Bound with the ancestor condition, so the keys work while the table or a component
		// inside it has focus.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(deleteTaskStroke, "delete");
		KeyStroke backspaceStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(backspaceStroke, "delete");
		
		// application-wide actions
		ActionMapper am = ActionMapper.getInstance();
		am.mapActions(this);
		
		// Typing into a cell starts editing with focus in the editor.
		setSurrendersFocusOnKeystroke(true);
	}

	protected void setRenderersAndEditors() {
		getColumn(RatesTableModel.STANDARD_RATE).setCellRenderer(new CostCellRenderer());
		getColumn(RatesTableModel.OVERTIME_RATE).setCellRenderer(new CostCellRenderer());
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component c = super.prepareEditor(editor, row, column);
		if (c instanceof JTextComponent)
			((JTextField) c).selectAll();
		return c;
	}

	/**
	 * Each call creates a new model, which rebuilds the columns, so the custom renderers must be
	 * set again afterwards.
	 */
	public void setResource(Resource resource) {
		this.resource = resource;
		if (resource != null)
			setModel(new RatesTableModel(resource));
		else
			setModel(new RatesTableModel());
		setRenderersAndEditors();
	}

	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	/**
	 * Passes the event to every registered undoable-edit listener in registration order.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		EventListener[] list = listeners.getListeners(UndoableEditListener.class);
		for (int i = 0, n = list.length; i < n; i++) {
			((UndoableEditListener) list[i]).undoableEditHappened(event);
		}
	}

}
