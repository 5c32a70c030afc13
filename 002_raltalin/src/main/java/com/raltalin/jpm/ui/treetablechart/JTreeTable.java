/*
 * Base tree table for the project charts, built on SwingX JXTreeTable. The constructor configures
 * the table and builds a header popup for hiding, inserting and editing columns. The popup records
 * the clicked view column in popupColumn, which the three menu actions read later. setProject
 * swaps in a model made by the subclass's createModel, moves a fresh UndoHandler onto both the
 * table and the new model, and reapplies the subclass's widths, renderers and editors. An inner
 * renderer draws the tree column, prefixing names with outline numbers and clipping them to the
 * column width.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.JEditTaskColumnDialog;
import com.raltalin.jpm.ui.component.JInsertColumnDialog;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.treetable.TreeTableModel;

public abstract class JTreeTable extends JXTreeTable {

	/*
	 ********************************************************************************
	 * Implementation
	 *******************************************************************************/
	private static final long serialVersionUID = 1L;

	protected JTreeTableChart treeTableChart;
	protected Task project;
	protected JProjectView projectView;
	
	protected EventListenerList listeners;
	/**
	 * Replaced on each setProject, which first detaches the previous handler from the table and
	 * the old model so edits stop reaching the previous UndoManager.
	 */
	protected UndoHandler undoHandler;
	
	//popup menu
	protected JPopupMenu headerPopup;
	protected JMenuItem insertItem, hideItem, editItem;
	/**
	 * View index of the header column under the last popup trigger, read by the hide, insert and
	 * edit actions.
	 */
	private int popupColumn;
	
	
	/**
	 * initTreeTable calls the abstract setHeaderWidths and setRenderersAndEditors while this
	 * constructor runs, before a subclass's own fields are initialised, so their overrides must
	 * not depend on such fields.
	 */
	public JTreeTable(JTreeTableChart treeTableChart, TreeTableModel treeTableModel) {
		super(treeTableModel);
		this.treeTableChart = treeTableChart;
		listeners = new EventListenerList();
		
		//tree table configuration
		initTreeTable();
		
		headerPopup = new JPopupMenu();

		hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("hideColumn"));
		hideItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				getColumnExt(popupColumn).setVisible(false);
			}
		});
		
		insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("insertColumn") + "...");	
		insertItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {

				// getColumns(true) includes hidden columns, so removing the visible ones leaves
				// only the hidden columns that can be inserted back.
				List list = getColumns(true);
				list.removeAll(getColumns());
				
				if (!list.isEmpty()) {
					JInsertColumnDialog insertColumnDialog = new JInsertColumnDialog(JTreeTable.this, list, popupColumn);
					insertColumnDialog.pack();
					insertColumnDialog.setLocationRelativeTo(SwingCommon.getApplication());
					insertColumnDialog.setVisible(true);
				}
			}
		});

		editItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("editColumn") + "...");
		editItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Needs a project to be set, since the company is read from it.
				JEditTaskColumnDialog editTaskColumnDialog = new JEditTaskColumnDialog(JTreeTable.this, popupColumn, JTreeTable.this.listeners, project.getCompany());
				editTaskColumnDialog.pack();
				editTaskColumnDialog.setLocationRelativeTo(SwingCommon.getApplication());
				editTaskColumnDialog.setVisible(true);
			}
		});
		
		headerPopup.add(hideItem);
		headerPopup.add(insertItem);
		headerPopup.add(editItem);


		//show header popup menu
		getTableHeader().addMouseListener(new MouseAdapter() {
			// Some platforms report the popup trigger on press and others on release, so both
			// events are checked.
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupColumn = getTableHeader().columnAtPoint(e.getPoint());
					if (popupColumn != -1) {
						List list = getColumns(true);
						list.removeAll(getColumns());
						insertItem.setEnabled(!list.isEmpty());

						int idx = convertColumnIndexToModel(popupColumn);
						if (JTreeTable.this instanceof JResourceTreeTable) {
							editItem.setVisible(false);
						} else {
							editItem.setVisible(true);
						}
						// Only the last ten model columns can be edited. With a 40-column model,
						// model indices 30 to 39 enable the item.
						editItem.setEnabled(idx >= getModel().getColumnCount() - 10 && popupColumn != -1);
						headerPopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});
		
		//disable horizontal lines of tree table under mac
		if (SystemUtilities.isOSMac()) {
			setHighlighters(new Highlighter[] { new HighlighterFactory.UIColorHighlighter(HighlightPredicate.EVEN) });
			setShowHorizontalLines(false);
		}
		
		//map actions
		ActionMapper.getInstance().mapActions(this);
	}

	
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// Viewer builds make every cell read-only, whatever the model allows.
		if (BuildFlags.VIEWER) {
			return false;
		} else {
			return super.isCellEditable(row, column);
		}
	}
	
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if (isHierarchical(column)) {
			// The hierarchical column's editor is a text field editor, and it gets a one-pixel
			// black border each time it is requested.
			DefaultCellEditor editor = (DefaultCellEditor) super.getCellEditor(row, column);
			((JTextField) editor.getComponent()).setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			return editor;
		} else {
			return super.getCellEditor(row, column);
		}
	}
	
	//auto resizing is always kept off, whatever mode is requested
	@Override
	public void setAutoResizeMode(int mode) {
		super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component component = super.prepareEditor(editor, row, column);
		// Selecting all text lets typing replace the old value instead of appending to it.
		if (component instanceof JTextComponent) {
			((JTextField) component).selectAll();
		}
		return component;
	}
	
	@Override
	protected TreeTableHacker createTreeTableHacker() {
		return new TreeTableHackerExt2();
	}
	
	protected void initTreeTable() {
		//enable column control
		setColumnControlVisible(true);

		//enable horizontal scrolling
		setHorizontalScrollEnabled(true);
		
		//disable flag to allow tree expanding
		setExpandsSelectedPaths(false);
		
		//hide tree icons (open/closed/leaf)
		setOpenIcon(null);
		setClosedIcon(null);
		setLeafIcon(null);
		
		setShowGrid(true, true);
		
		if (SystemUtilities.isOSMac()) {
			// On Mac, a keystroke that starts editing leaves focus on the table; elsewhere the
			// cell editor takes focus.
			setSurrendersFocusOnKeystroke(false);
		} else {
			setSurrendersFocusOnKeystroke(true);
		}
		
		setHeaderWidths();
		setRenderersAndEditors();
		
		//tree renderer
		setTreeCellRenderer(new TreeTableCellRenderer());
	}

	public void setProject(Task project, boolean loadSettings, UndoManager undoManager) {
		// The old handler and root listeners are removed while the old model is still installed,
		// because the model is only replaced further down by setTreeTableModel.
		this.project = project;
		
		//remove old undo handler
		removeUndoableEditListener(undoHandler);
		((ChartTreeTableModel) getTreeTableModel()).removeUndoableEditListener(undoHandler);

		((ChartTreeTableModel) getTreeTableModel()).removeRootListeners();
		
		//add new undo handler
		undoHandler = new UndoHandler(undoManager);
		addUndoableEditListener(undoHandler);

		ChartTreeTableModel treeTableModel = createModel(project);
		treeTableModel.addUndoableEditListener(undoHandler);
		
		// The new model brings its own columns, so widths, renderers and editors are applied again
		// once it is installed.
		setTreeTableModel(treeTableModel);

		//set header widths
		setHeaderWidths();
		
		//set cell renderers/editors
		setRenderersAndEditors();
		
		//hide custom columns
		if (!(this instanceof JResourceTreeTable)) {
			// Ten custom columns start hidden in every table except the resource table.
			for (int i = 1; i <= 10; i++) {
				getColumnExt(FieldManager.CUSTOM_NAME + i).setVisible(false);
			}
		}
	}

	protected abstract ChartTreeTableModel createModel(Task project);
	
	protected abstract void setHeaderWidths();
	protected abstract void setRenderersAndEditors();

	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		//force painting the chart area
		if (treeTableChart != null) {
			treeTableChart.getArea().repaint();
		}
	}
	
	//register UndoableEdit listeners
	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}

	protected void fireUndoableEditHappened(UndoableEditEvent e) {
		// getListeners returns an array copy, so listeners added or removed during delivery do not
		// change the current pass.
		EventListener[] list = listeners.getListeners(UndoableEditListener.class);
		for (EventListener element : list) {
			((UndoableEditListener) element).undoableEditHappened(e);
		}
	}
	
	public Task getProject() {
		return project;
	}

	public JProjectView getProjectView() {
		return projectView;
	}
	
	public void setProjectView(JProjectView projectView) {
		this.projectView = projectView;
	}
	
	public JTreeTableChart getTreeTableChart() {
		return treeTableChart;
	}

	
	
	/**
	 * Custom tree cell renderer in order to prefix tasks name with outline number.
	 *
	 */
	private class TreeTableCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Clipped version of the current text, used only while painting.
		 */
		private String shortText;
		
		private final Rectangle iconRect = new Rectangle();
		private final Rectangle textRect = new Rectangle();
		private final Rectangle itemRect = new Rectangle();

		@Override
		public void paint(Graphics g) {
			String text = super.getText();
			// layoutCompoundLabel returns the text shortened with an ellipsis to fit the item
			// rectangle computed by getItemRect.
			shortText = SwingUtilities.layoutCompoundLabel(this, g.getFontMetrics(), text, getIcon(), getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), getItemRect(itemRect), iconRect, textRect, getIconTextGap());
			
			//set short (clipped text)
			try {
				// The clipped text is installed only for painting. The finally block restores the
				// full name even if painting throws, so later getText calls still see the whole
				// name.
				setText(shortText);
				super.paint(g);
			} finally {
				//reset original task name
				setText(text);
			}
		}

		private Rectangle getItemRect(Rectangle itemRect) {
			getBounds(itemRect);
			// Width runs from the cell's x offset to the right edge of the hierarchical column, so
			// indented rows get less room: x 40 in a 200-pixel column leaves 160.
			itemRect.width = getColumn(getHierarchicalColumn()).getWidth() - itemRect.x;
			return itemRect;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Tasks and assignments both display a task name. Empty tasks show nothing; others
			// show the name, prefixed by the outline number when that UI option is on, for example
			// "1.2 Design". Any other value is rendered as given.
			if (value instanceof Task) {
				Task task = (Task) value;
				String text;
				
				if (task.isEmpty()) {
					text = "";
				} else {
					text = UIManager.getInstance().isShowTaskOutline() ? task.getOutlineNumber() + " " + task.getName() : task.getName();
				}
				return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
			} else if (value instanceof Assignment) {
				Task task = ((Assignment) value).getTask();
				String text;
				
				if (task.isEmpty()) {
					text = "";
				} else {
					text = UIManager.getInstance().isShowTaskOutline() ? task.getOutlineNumber() + " " + task.getName() : task.getName();
				}
				return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
			}
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
	}
}
