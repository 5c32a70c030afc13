/*
 * Provides a JList row header for a JTable, with one fixed-width cell per table row, sized to the
 * table's row height and drawn with the table header's colours and font. Focus passes straight to
 * the table. Mouse presses, releases, moves, drags and single clicks are re-dispatched to the
 * table, so clicking the header selects rows there. A double left click instead clicks the info
 * button of the project view that owns the table, chosen by table type and view type.
 * setTableModel attaches a listener that revalidates and repaints the header whenever that model
 * changes.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.component.model.RowHeaderModel;
import com.raltalin.jpm.ui.component.renderer.RowHeaderTableCellRenderer;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewHumanResource;
import com.raltalin.jpm.ui.component.view.JProjectViewMaterialResource;
import com.raltalin.jpm.ui.component.view.JProjectViewPortfolio;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewWBS;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * <code>JRowHeader</code> is a base class for implementing Excel like row
 * headers for tables. It is itself a <code>JList</code>.
 */

public class JRowHeader extends JList {

	private static final long serialVersionUID = 1L;

	private JTable table;
	private TableModel tableModel;
	private TableModelListener modelListener;

	public JRowHeader(JTable table) {
		this.table = table;
		setFixedCellWidth(40);
		// The row height is copied only once; matching it keeps each header cell level with its
		// table row.
		setFixedCellHeight(table.getRowHeight());

		addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// Handing focus to the table keeps keyboard input on the table rather than on the
				// list.
				JRowHeader.this.table.grabFocus();
			}

			public void focusLost(FocusEvent e) {
			}
		});

		setModel(new RowHeaderModel(table));
		setCellRenderer(new RowHeaderTableCellRenderer(table));

		// Created here but attached to a model only by setTableModel; until then, table changes do
		// not repaint the header.
		modelListener = new TableModelHandler();

		addMouseMotionListener(new MouseMotionListener() {

			public void mouseDragged(MouseEvent e) {
				dispatch(e);
			}

			public void mouseMoved(MouseEvent e) {
				dispatch(e);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dispatch(e);
			}

			public void mouseReleased(MouseEvent e) {
				dispatch(e);
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1
						&& e.getClickCount() == 2) {
					if (JRowHeader.this.table instanceof JTreeTable) {
						JProjectView jProjectView = ((JTreeTable) JRowHeader.this.table).getProjectView();
						// Each listed view type has its info button clicked, and the Gantt view
						// also sets its task view to index 0; other view types and other table
						// types get no action.
						if (jProjectView instanceof JProjectViewWBS) {
							((JProjectViewWBS) jProjectView).getInfoButton().doClick();
						} else if (jProjectView instanceof JProjectViewGantt) {
							((JProjectViewGantt) jProjectView).getInfoButton().doClick();
							((JProjectViewGantt) jProjectView).getTaskView().setSelectedIndex(0);
						} else if (jProjectView instanceof JProjectViewPortfolio) {
							((JProjectViewPortfolio) jProjectView).getInfoButton().doClick();
						} else if (jProjectView instanceof JProjectViewTaskSheet) {
							((JProjectViewTaskSheet) jProjectView).getInfoButton().doClick();
						} else if (jProjectView instanceof JProjectViewResourceSheet) {
							((JProjectViewResourceSheet) jProjectView).getInfoButton().doClick();
						}
					} else if (JRowHeader.this.table instanceof JPortfolioTable) {
						((JProjectViewPortfolio) ((JPortfolioTable) JRowHeader.this.table).getProjectView()).getInfoButton().doClick();
					} else if (JRowHeader.this.table instanceof JHumanResourcesTable) {
						((JProjectViewHumanResource) ((JHumanResourcesTable) JRowHeader.this.table).getProjectView()).getInfoButton()
								.doClick();
					} else if (JRowHeader.this.table instanceof JMaterialResourcesTable) {
							((JProjectViewMaterialResource) ((JMaterialResourcesTable) JRowHeader.this.table).getProjectView()).getInfoButton()
							.doClick();
					}
				} else
					dispatch(e);
			}
		});
	}

	/**
	 * <code>dispatch</code> passes on the mouse events to the table for
	 * selection etc. It does a translation between JList and JTable
	 *
	 * @param e a <code>MouseEvent</code> value
	 */
	protected void dispatch(MouseEvent e) {
		// The copy keeps the header's own x and y, so with equal row heights the y value falls on
		// the same table row.
		table.dispatchEvent(new MouseEvent(table, e.getID(), e.getWhen(), e
				.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e
				.isPopupTrigger(), e.getButton()));
	}

	/**
	 * <code>updateUI</code> is called when the user changes LnF. This
	 * implementation gets the colors from the JTableHeader
	 *
	 */
	public void updateUI() {
		// super.updateUI installs the list defaults first, and the table header's colours and font
		// then overwrite them, including after a look-and-feel change.
		super.updateUI();
		LookAndFeel.installColorsAndFont(this, "TableHeader.background",
				"TableHeader.foreground", "TableHeader.font");
	}

	/**
	 * <code>setTableModel</code> attach the row header to a table model.
	 *
	 * @param model a <code>TableModel</code> value
	 */
	public void setTableModel(TableModel model) {
		if (tableModel != null) {
			// Detaching from the previous model means only the current model notifies this header.
			tableModel.removeTableModelListener(modelListener);
		}
		this.tableModel = model;
		model.addTableModelListener(modelListener);

		// The list model is rebuilt from the table, not from the model argument.
		setModel(new RowHeaderModel(table));
	}

	private class TableModelHandler implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// Any table change can alter the row count, so both layout and painting are redone.
			revalidate();
			repaint();
		}
	};
}
