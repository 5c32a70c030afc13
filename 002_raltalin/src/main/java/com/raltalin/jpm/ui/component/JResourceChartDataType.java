package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.component.model.RowHeaderModel;
import com.raltalin.jpm.ui.component.renderer.ResourceChartDataTypeTableCellRenderer;
import com.raltalin.jpm.ui.treetablechart.time.CostTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.ResourceSheetData;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.WorkTreeTableManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * EN: The <code>JResourceChartDataType</code> renders the row header in a
 * ResourceChart. {@link JResourceChartDataType} extends JList, and is
 * shown in the row header position of the component for a JTable.
 * Permite: Implantar el TableModelListener para pode controlar los cambios que
 * se produzcan dentro del modelo ya sea borrado o anadido filas y mostrarlo en
 * la zona de la linea se ha decidido extende la clase JList para cambiar la
 * vista que tiene por defecto.
 * 
 * CA: El <code>JResourceChartDataType</code> las filas de encabezados en un
 * ResourceChart. {@link JResourceChartDataType} extiende JList, y se
 * muestra en el encabezado de la fila de la posicion de la tabla de un JTable.
 * 
 * @see ResourceSheetData
 */
public class JResourceChartDataType extends JList {

	private static final long serialVersionUID = 1L;

	/** EN: JResourceChartDataType fixed width. Ancho fijo del JList. */
	public static final int WIDTH = 72;

	/** EN: Popup for run the work table. Popup del grafico de trabajo. */
	private JPopupMenu workPopup;

	/** EN: Popup for run the cost table. Popup del grafico de costos. */
	private JPopupMenu costPopup;

	/** EN: Data of the resource. Datos del recurso. */
	private ResourceSheetData resourceSheetData;

	/** EN: Model for table. Modelo para la tabla. */
	private TableModel tableModel;

	/** EN: Listener used to detect changes in the TableModel. */
	private TableModelListener modelListener;

	/**
	 * EN: Creates a new RowHeader using model table. To create this class is
	 * necessary data of the resource.
	 * 
	 * CA: Crea un nuevo RowHeader utilizando model table. Para poder crear esta
	 * clase necesitamos los datos del recurso.
	 * 
	 * @param table
	 *            EN: This variable is the table that is contained the
	 *            resources.
	 * 
	 *            CA: Esta variable es la tabla que contiene los recursos.
	 * @param resourceSheetData
	 *            EN: This variable is the data of the table which is contained
	 *            of resource information (cost, work, resource name, etc...).
	 * 
	 *            CA: Esta variable son los datos de la tabla es decir el la
	 *            informacion del recurso (costo, trabajo, nombre de recursos,
	 *            etc...).
	 */
	public JResourceChartDataType(final JTable table, ResourceSheetData resourceSheetData) {
		this.resourceSheetData = resourceSheetData;

		// The list uses the table's row height, so each header cell lines up with its table row;
		// if the table height changes later, the list does not follow.
		setFixedCellHeight(table.getRowHeight());

		// The list model is built from the table, so there is one header cell for each table row.
		setModel(new RowHeaderModel(table));

		setCellRenderer(new ResourceChartDataTypeTableCellRenderer(resourceSheetData));

		// The listener is only created here; it starts listening once setTableModel is called.
		modelListener = new TableModelHandler();

		// Each check box below adds or removes its type number in the work data list. The initial
		// check state comes from that list when the popup is built, so later changes made
		// elsewhere do not update the boxes.
		workPopup = new JPopupMenu();
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(2));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(2));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(2);
				} else {
					resourceSheetData.removeWorkData(2);
				}
			}
		});
		workPopup.add(menuItem);
		// This item is built but not added to the popup.
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(6));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(6));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(6);
				} else {
					resourceSheetData.removeWorkData(6);
				}
			}
		});
		// This item takes the place of the type-6 item and is the one added to the popup.
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(7));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(7));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(7);
				} else {
					resourceSheetData.removeWorkData(7);
				}
			}
		});
		workPopup.add(menuItem);
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(8));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(8));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(8);
				} else {
					resourceSheetData.removeWorkData(8);
				}
			}
		});
		workPopup.add(menuItem);
		workPopup.addSeparator();
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(0));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(0));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(0);
				} else {
					resourceSheetData.removeWorkData(0);
				}
			}
		});
		workPopup.add(menuItem);
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(1));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(1));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(1);
				} else {
					resourceSheetData.removeWorkData(1);
				}
			}
		});
		workPopup.add(menuItem);
		workPopup.addSeparator();
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(3));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(3));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(3);
				} else {
					resourceSheetData.removeWorkData(3);
				}
			}
		});
		workPopup.add(menuItem);
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(4));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(4));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(4);
				} else {
					resourceSheetData.removeWorkData(4);
				}
			}
		});
		workPopup.add(menuItem);
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(5));
		menuItem.setSelected(resourceSheetData.getWorkDataList().contains(5));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addWorkData(5);
				} else {
					resourceSheetData.removeWorkData(5);
				}
			}
		});
		workPopup.add(menuItem);
		// Cost items work like the work items but change the cost data list. A type number in the
		// cost popup is never in the work popup.
		costPopup = new JPopupMenu();
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(11));
		menuItem.setSelected(resourceSheetData.getCostDataList().contains(11));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addCostData(11);
				} else {
					resourceSheetData.removeCostData(11);
				}
			}
		});
		costPopup.add(menuItem);
		costPopup.addSeparator();
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(9));
		menuItem.setSelected(resourceSheetData.getCostDataList().contains(9));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addCostData(9);
				} else {
					resourceSheetData.removeCostData(9);
				}
			}
		});
		costPopup.add(menuItem);
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(10));
		menuItem.setSelected(resourceSheetData.getCostDataList().contains(10));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addCostData(10);
				} else {
					resourceSheetData.removeCostData(10);
				}
			}
		});
		costPopup.add(menuItem);
		costPopup.addSeparator();
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(12));
		menuItem.setSelected(resourceSheetData.getCostDataList().contains(12));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addCostData(12);
				} else {
					resourceSheetData.removeCostData(12);
				}
			}
		});
		costPopup.add(menuItem);
		menuItem = new JCheckBoxMenuItem(ResourceSheetData.typeAsString(13));
		menuItem.setSelected(resourceSheetData.getCostDataList().contains(13));
		menuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resourceSheetData.addCostData(13);
				} else {
					resourceSheetData.removeCostData(13);
				}
			}
		});
		costPopup.add(menuItem);

		addMouseListener(new MouseAdapter() {
			// The popup is chosen from the chart's current tree table manager; for any other
			// manager type no popup is shown.
			private void showPopup(MouseEvent e) {
				TreeTableManager ttt = resourceSheetData.getResourceChart().getArea().getChartArea().getTreeTableManager();
				if (ttt instanceof WorkTreeTableManager) {
					workPopup.show(JResourceChartDataType.this, e.getX(), e.getY());
				} else if (ttt instanceof CostTreeTableManager) {
					costPopup.show(JResourceChartDataType.this, e.getX(), e.getY());
				}
			}

			// Popups are triggered on both press and release because platforms report the popup
			// trigger on different events.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}
		});
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// The list takes the table header colours and font, so it looks like a header. This runs
		// again on every look and feel change.
		LookAndFeel.installColorsAndFont(this, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
	}

	public void setTableModel(TableModel model) {
		// The listener is removed from the old model first, so a model that has been replaced no
		// longer revalidates this list.
		if (tableModel != null) {
			tableModel.removeTableModelListener(modelListener);
		}
		tableModel = model;
		// A null model throws here, after the old model has already been detached.
		model.addTableModelListener(modelListener);
	}

	private class TableModelHandler implements TableModelListener {
		/**
		 * EN: Revalidates the list when the table model changes.
		 * 
		 * CA: Revalida la lista cuando cambia el modelo de la tabla.
		 */
		public void tableChanged(TableModelEvent e) {
			// Revalidation lets the list pick up rows that were added or removed in the table.
			revalidate();
		}
	}

	/**
	 * EN: Allows to get the cost popup. <br>
	 * CA: Permite obtener el popup de los costes. <br>
	 * 
	 * @return <code>JPopupMenu</code>.
	 */
	public JPopupMenu getCostPopup() {
		return costPopup;
	}

	/**
	 * EN: Allows to get the work popup. <br>
	 * CA: Permite obtener el popup del trabajo. <br>
	 * 
	 * @return <code>JPopupMenu</code>.
	 */
	public JPopupMenu getWorkPopup() {
		return workPopup;
	}

}
