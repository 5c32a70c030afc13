/*
 * A table of a task's links backed by ProjectLinksTableModel, with its own list of undoable edit
 * listeners. setProject swaps in a new model for the task and registers one UndoHandler on both
 * the table and the model, so link deletions and model edits reach the given UndoManager. The
 * Delete key removes the single selected link and fires a LinkDeleteEdit. Clicking a cell in the
 * link column opens that link's name in a browser on a background thread, and hovering over that
 * column shows a hand cursor. Link cells are drawn as underlined HTML.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.ProjectLinksTableModel;
import com.raltalin.jpm.undo.LinkDeleteEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class JProjectLinksTable extends JTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only UndoableEditListener entries are stored here. This list is separate from JTable's own
	 * listener list.
	 */
	private EventListenerList listeners = new EventListenerList();

	/**
	 * The handler registered by the last setProject call. It is removed from the table and from
	 * the old model before a new one is made.
	 */
	private UndoHandler undoHandler;
	private Task project;

	public JProjectLinksTable() {
		super(new ProjectLinksTableModel());

		// On macOS the table gets a striped style through a client property and shows only
		// vertical grid lines.
		if (SystemUtilities.isOSMac()) {
			putClientProperty("Quaqua.Table.style", "striped");
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}

		// When the table loses focus, an edit in progress is ended instead of left open.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		ActionMapper.getInstance().mapActions(this);

		Action deleteAction = new AbstractAction("delete link") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ecc) {
				// Nothing happens unless exactly one row is selected.
				if (getSelectedRowCount() == 1) {
					final int row = getSelectedRow();
					// The task is taken from the current model, which setProject replaces along
					// with the project field.
					Task project = ((ProjectLinksTableModel) getModel())
							.getProject();
					// Selected rows at or beyond the number of links are ignored.
					if (row < project.getLinksNumber()) {
						Link link = project.getLinkAt(row);
						// The edit is built before removeLinkAt. It records the link and its row
						// while both still describe the task's state before the delete.
						final LinkDeleteEdit edit = new LinkDeleteEdit(project,
								link, row, "05/10/2009 16:37:00");
						project.removeLinkAt(row);
						// Inside the anonymous action, this is the action itself, so the action is
						// the event's source.
						UndoableEditEvent event = new UndoableEditEvent(this,
								edit);
						fireUndoableEditHappened(event);
					}
				}
			}
		};

		getActionMap().put("delete", deleteAction);

		KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				0);

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the Delete binding work while the table or any
		// component inside it has focus.
		this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				deleteKeyStroke, "delete");

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ecc) {

				int col = columnAtPoint(ecc.getPoint());
				final int row = rowAtPoint(ecc.getPoint());

				// rowAtPoint returns -1 for clicks below the last row, and those clicks are
				// ignored.
				if (row != -1) {
					// getColumnIndex gives the view position of the LINK column, so the check
					// still works if the columns are reordered.
					if (col == getColumnModel().getColumnIndex(ProjectLinksTableModel.LINK)) {
						if (row < project.getLinksNumber()) {
							// apertura del link
							Thread thread = new Thread() {
								public void run() {
									try {
										BrowserLauncher launcher = new BrowserLauncher();
										launcher.openURLinBrowser(project.getLinkAt(row)
												.getName());
									} catch (Exception ecc) {
										// Launch failures are logged and not shown to the user.
										LOGGER.logException("Error:", ecc);
									}
								}
							};
							thread.start();
						}
					}
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent ecc) {
				int col = columnAtPoint(ecc.getPoint());

				// The cursor is set for the whole table, so it stays a hand while the pointer
				// moves across any row of the link column.
				if (col == getColumnModel().getColumnIndex(ProjectLinksTableModel.LINK)) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		});

		if (SystemUtilities.isOSMac()) {
			// On macOS a keystroke does not move focus into the cell editor. On other systems it
			// does.
			setSurrendersFocusOnKeystroke(false);
		} else {
			setSurrendersFocusOnKeystroke(true);
		}

		// Columns are not rebuilt when setModel runs. This keeps the link renderer set in
		// setRenderersAndEditors when setProject installs a new model.
		setAutoCreateColumnsFromModel(false);

		setHeaderWidths();
		setRenderersAndEditors();

	}

	/**
	 * Text editors get their whole content selected when editing starts, so typing replaces the
	 * old value.
	 */
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component result = super.prepareEditor(editor, row, column);
		if (result instanceof JTextComponent) {
			JTextField textField = (JTextField) result;
			textField.selectAll();
		}
		return result;
	}

	private void setHeaderWidths() {
	}

	private void setRenderersAndEditors() {
		// A non-null value is wrapped in HTML that underlines and colours it. A null value is
		// shown as an empty cell.
		getColumn(ProjectLinksTableModel.LINK).setCellRenderer(
				new DefaultTableCellRenderer() {
					private static final long serialVersionUID = 1L;

					@Override
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						if (value != null) {
							return super.getTableCellRendererComponent(table,
									"<html>"
											+ "<u style=\"color:#0000FF\">"
											+ value + "</u>" + "</html>",
									isSelected, hasFocus, row, column);
						} else {
							return super.getTableCellRendererComponent(table,
									"", isSelected, hasFocus, row, column);
						}
					}
				});
	}

	/**
	 * The old handler is removed from the table and from the model still installed before a new
	 * handler is created. The new model gets its listener before setModel, so no edit on it is
	 * missed. Every call makes a fresh UndoHandler for the given manager.
	 */
	public void setProject(Task project, UndoManager undoManager) {
		this.project = project;
		// rimuove l' undable edit listener di questa classe dal modello
		// corrente
		removeUndoableEditListener(undoHandler);
		((ProjectLinksTableModel) getModel())
				.removeUndoableEditListener(undoHandler);
		// inizializza l' undo handler per la gestione delle modifiche
		undoHandler = new UndoHandler(undoManager);
		// creo il modello
		ProjectLinksTableModel model = new ProjectLinksTableModel(project);
		addUndoableEditListener(undoHandler);
		model.addUndoableEditListener(undoHandler);
		// setto il modello
		setModel(model);
	}

	/**
	 * Registers an <code>UndoableEditListener</code> with this table.
	 */
	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}

	/**
	 * Removes an <code>UndoableEditListener</code> from this table.
	 */
	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}

	/**
	 * Notifies all registered listeners of an undoable edit.
	 */
	public void fireUndoableEditHappened(UndoableEditEvent o) {
		// getListeners returns a new array, so listeners added or removed during dispatch do not
		// affect this loop.
		Object[] undos = listeners.getListeners(UndoableEditListener.class);
		for (int i = 0; i < undos.length; i++) {
			((UndoableEditListener) undos[i]).undoableEditHappened(o);
		}
	}

}
