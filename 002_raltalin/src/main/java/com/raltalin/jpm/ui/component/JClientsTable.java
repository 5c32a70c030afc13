/*
 * Shows a company's clients in an editable JXTable whose last ten model columns are custom fields,
 * and prints it as a grid of pages. The header popup lets the user hide a column, re-show hidden
 * ones through a dialog, or edit a custom column; a field listener renames that column when a
 * custom field's name changes. setProject must be called before editing or printing, because it
 * supplies the company, model, undo wiring and custom-column visibility. For printing,
 * computeValues fills the paging fields, and print then uses them to place and clip the header,
 * the row header of projectView and the body for one page.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.ClientsTableModel;
import com.raltalin.jpm.ui.component.view.JProjectViewClients;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.EventListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.FilterPipeline;

/**
 * <code>JClientsTable</code> is the main component of the Clients window.
 * It's the data component, it present the data.
 */
public class JClientsTable extends JXTable implements Printable, CustomPageable {
	private static final long serialVersionUID = 1L;

	// Only to make paging easier
	private int totalVerticalNumPages;
	/**
	 * Page counts, page size and header height are filled by computeValues and read by print and
	 * the page-count getters; they are only valid right after a call to computeValues.
	 */
	private int totalHorizontalNumPages;
	/**
	 * Usable page height in table units: the imageable height scaled by 1.3/zoom, less the top and
	 * bottom margins and 2 units each.
	 */
	private double pageHeight;
	private double pageWidth;
	private double headerHeightOnPage;
	/**
	 * Full printable width in table units: all column widths plus the width of the row header.
	 */
	private double tableWidth;

	/**
	 * Built once in the constructor and shown over the header by the mouse listener.
	 */
	protected JPopupMenu headerPopup;
	protected JMenuItem insertItem;
	protected JMenuItem hideItem;
	protected JMenuItem editItem;
	/**
	 * View index of the header column under the last popup trigger; the three menu actions read
	 * it, so it must be set before the menu is shown.
	 */
	private int popupColumn;

	/**
	 * Null until setProject runs; the contacts editor, the edit-column dialog and printing all
	 * read the company from it.
	 */
	private Task project;

	/**
	 * Registered on the current company's FieldManager and moved to the new one in setProject, so
	 * only one company notifies this table at a time.
	 */
	private FieldAdapter fieldHandler;

	/**
	 * Handles undo/redo requests
	 */
	private UndoHandler undoHandler;
	/**
	 * Holds UndoableEditListeners registered on the table itself, apart from those on the model;
	 * it is also passed to the edit-column dialog.
	 */
	private EventListenerList listeners = new EventListenerList();
	private JProjectViewClients projectView;
	/**
	 * Static, so every JClientsTable shares one combo box as its main-contact editor; its items
	 * are replaced each time editing starts.
	 */
	private static final JComboBox contactsCombo;

	static {
		contactsCombo = new JComboBox();
		contactsCombo.setBorder(BorderFactory.createEmptyBorder(-1, -1, -1, -1));
		// Editable so the user can type a contact that is not in the client's list.
		contactsCombo.setEditable(true);
	}

	/**
	 * Constructor to create a new instance, initialize it and the table model
	 */
	public JClientsTable() {

		// This model has no company; setProject replaces it with one bound to this table and a
		// company.
		super(new ClientsTableModel());

		setColumnControlVisible(true);
		// Sorting stays off so that a view row is also the client's index in the company, which
		// the contacts editor relies on.
		setSortable(false);

		if (SystemUtilities.isOSMac()) {
			// On macOS a keystroke does not move focus into the cell editor; on other systems it
			// does.
			setSurrendersFocusOnKeystroke(false);
		} else {
			setSurrendersFocusOnKeystroke(true);
		}

		// Widths and editors attach to the current TableColumns, so setProject repeats both calls
		// after setModel creates new columns.
		setHeaderWidths();

		setRenderersAndEditors();

		headerPopup = new JPopupMenu();

		hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("hideColumn"));
		hideItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// popupColumn is a view index, which is what getColumnExt(int) expects.
				getColumnExt(popupColumn).setVisible(false);
			}
		});

		insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("insertColumn") + "...");
		insertItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// All columns including hidden ones, minus the visible ones, leaves only the
				// hidden columns the dialog may re-insert.
				List hiddenColumnList = getColumns(true);
				hiddenColumnList.removeAll(getColumns());
				if (hiddenColumnList.isEmpty() == false) {
					JInsertColumnDialog insertColumnChooser = new JInsertColumnDialog(JClientsTable.this, hiddenColumnList, popupColumn);
					insertColumnChooser.pack();
					insertColumnChooser.setLocationRelativeTo(SwingCommon.getApplication());
					insertColumnChooser.setVisible(true);
				}
			}
		});

		editItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("editColumn") + "...");
		editItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog receives this table's listener list and the project's company, so
				// setProject must have run before this item is used.
				JEditClientColumnDialog editColumnDialog = new JEditClientColumnDialog(JClientsTable.this, popupColumn, listeners, project.getCompany());
				editColumnDialog.pack();
				editColumnDialog.setLocationRelativeTo(SwingCommon.getApplication());
				editColumnDialog.setVisible(true);
			}
		});

		headerPopup.add(hideItem);
		headerPopup.add(insertItem);
		headerPopup.add(editItem);

		fieldHandler = new FieldAdapter() {
			@Override
			public void clientNameChanged(FieldEvent e) {
				int id = e.getClientIndex();
				String clientName = e.getName();
				// The custom columns are the last ten in the model, so the field's index counts
				// from the start of that block; with 16 model columns and index 3 the result is
				// column 9.
				int i = getModel().getColumnCount() - 10 + id;
				// The old name is read before the model rename, so the view column can still be
				// found by it and given the new header text.
				String oldId = getModel().getColumnName(i);
				((ClientsTableModel) getModel()).setColumnName(i, clientName);
				getColumnExt(oldId).setHeaderValue(clientName);
				// The header is resized because the new name can be wider or narrower than the old
				// one.
				getTableHeader().resizeAndRepaint();
			}
		};

		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The popup is checked on both press and release because Swing reports the popup
				// trigger on different events depending on the platform.
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupColumn = getTableHeader().columnAtPoint(e.getPoint());
					if (popupColumn != -1) {
						List hiddenColumnList = getColumns(true);
						hiddenColumnList.removeAll(getColumns());
						// The Insert item is disabled when there is no hidden column to bring
						// back.
						insertItem.setEnabled(hiddenColumnList.isEmpty() == false);
						// Only custom columns can be edited
						int index = convertColumnIndexToModel(popupColumn);
						// The view index is converted to a model index first; only model indexes
						// at or past columnCount - 10, the custom block, enable Edit.
						editItem.setEnabled(index >= getModel().getColumnCount() - 10 && popupColumn != -1);
						headerPopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});

		if (SystemUtilities.isOSMac()) {
			putClientProperty("Quaqua.Table.style", "striped");
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}

		ActionMapper.getInstance().mapActions(this);

	}

	@Override
	public void setAutoResizeMode(int mode) {
		// Any requested mode is ignored and auto-resize stays off, so columns keep their set
		// widths and the table can be wider than the page, which the horizontal paging in print
		// relies on.
		super.setAutoResizeMode(AUTO_RESIZE_OFF);
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component comp = super.prepareEditor(editor, row, column);
		// Selecting all the text lets the first keystroke replace the cell's value.
		if (comp instanceof JTextComponent) {
			JTextField textField = (JTextField) comp;
			textField.selectAll();
		}
		return comp;
	}

	/**
	 * With this method empty no filter can be installed, so view rows stay equal to model rows.
	 */
	@Override
	public void setFilters(FilterPipeline pipeline) {
		// Not used, override to void to disable filtering.
	}

	/**
	 * Columns are looked up by the model's header names, so this only works while those names are
	 * the table's column identifiers.
	 */
	private void setHeaderWidths() {
		getColumn(ClientsTableModel.NAME).setPreferredWidth(250);
		getColumn(ClientsTableModel.MAIN_CONTACT).setPreferredWidth(150);
		getColumn(ClientsTableModel.EMAIL).setPreferredWidth(150);
		getColumn(ClientsTableModel.PHONE).setPreferredWidth(100);
		getColumn(ClientsTableModel.ADDRESS).setPreferredWidth(250);
		getColumn(ClientsTableModel.SITE).setPreferredWidth(100);
	}

	private void setRenderersAndEditors() {
		DefaultCellEditor contactsEditor = new DefaultCellEditor(contactsCombo) {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				// The editor row is used directly as a client index in the company, which holds
				// because sorting and filtering are off.
				JComboBox comp = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
				Client contact = project.getCompany().getClientAt(row);
				// A new model is built each time from that client's contacts, and the current cell
				// value is then selected, or typed in since the combo is editable.
				comp.setModel(new DefaultComboBoxModel(contact.getContacts().toArray()));
				comp.setSelectedItem(value);
				return comp;
			}
		};

		getColumn(ClientsTableModel.MAIN_CONTACT).setCellEditor(contactsEditor);
	}

	/**
	 * Set a new project to this projectModel
	 *
	 * @param project
	 *            the new project
	 */
	public void setProject(Task project, boolean loadSettings, UndoManager ucm) {
		// The listener is moved from the old company to the new one, so edits in a previous
		// project no longer rename columns here.
		if (this.project != null)
			this.project.getCompany().getFieldManager().removeFieldListener(fieldHandler);
		this.project = project;
		project.getCompany().getFieldManager().addFieldListener(fieldHandler);

		// The old handler is taken off both the table list and the old model before the model is
		// replaced; on the first call the handler is still null.
		removeUndoableEditListener(undoHandler);
		((ClientsTableModel) getModel()).removeUndoableEditListener(undoHandler);

		undoHandler = new UndoHandler(ucm);
		// The model is bound to this table and to the new company; the undo handler is attached
		// before setModel so edits from the start are recorded.
		ClientsTableModel model = new ClientsTableModel(this, project.getCompany());
		addUndoableEditListener(undoHandler);
		model.addUndoableEditListener(undoHandler);
		setModel(model);
		setHeaderWidths();
		// setModel rebuilds the columns, so preferred widths and the contacts editor must be set
		// again, and in this order after it.
		setRenderersAndEditors();

		// Hide custom columns
		for (int i = 1; i <= 10; i++) {
			// All ten custom columns, named CUSTOM_NAME plus 1 to 10, start hidden; saved column
			// settings loaded next can show them again.
			getColumnExt(FieldManager.CUSTOM_NAME + i).setVisible(false);
		}

		if (loadSettings) {
			((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
		}
	}

	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	/**
	 * Hands the event to each UndoableEditListener registered on the table; listeners on the model
	 * are not included.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		EventListener[] listenerArray = listeners.getListeners(UndoableEditListener.class);
		for (int i = 0; i < listenerArray.length; i++) {
			((UndoableEditListener) listenerArray[i]).undoableEditHappened(event);
		}
	}

	/**
	 * projectView must be set before this runs, since the table width includes its row header;
	 * each call recomputes all the paging fields.
	 */
	private void computeValues() {
		PrintManager printManager = PrintManager.getInstance();
		PageFormat pf = getPageFormat(0);
		// The 1.3/zoom factor converts printer units into table units; print scales the Graphics
		// by the inverse, so both use the same units.
		pageHeight = pf.getImageableHeight() * 1.3 / (printManager.getZoom()) - printManager.getTop() - 2 - printManager.getBottom() - 2;
		pageWidth = pf.getImageableWidth() * 1.3 / (printManager.getZoom()) - printManager.getLeft() - 2 - printManager.getRight() - 2;
		tableWidth = (double) getColumnModel().getTotalColumnWidth() + projectView.getRowHeader().getWidth();
		headerHeightOnPage = getTableHeader().getHeight();
		double rowHeight = getRowHeight();

		// Number of vertical pages
		if (printManager.isShowHeader()) {
			// When the header repeats on every page each page holds the same number of rows; the
			// last 50 table rows are never printed. For example, page height 700, header 20 and
			// row height 17 give 40 rows, and 130 rows give ceil(80/40) = 2 pages.
			int rowsPerPage = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50D) / rowsPerPage);
		} else {
			// Without a repeated header only the first page loses the header's height. With the
			// numbers above, the first page holds 40 rows and later ones 41, so 130 rows give
			// ceil((80 - 40)/41) + 1 = 2 pages.
			int rowsPerPageNoHeader = (int) (pageHeight / rowHeight);
			int rowsPerPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50D - rowsPerPageWithHeader) / rowsPerPageNoHeader) + 1;
		}

		// For example, a table width of 1500 with a page width of 700 needs ceil(2.14) = 3
		// horizontal pages.
		totalHorizontalNumPages = (int) (Math.ceil(tableWidth / pageWidth));
	}

	/**
	 * Returns the number of pages needed to print this table.
	 */
	public int getNumberOfPages() {
		// The count is recomputed on each call, so it follows the current zoom, margins, column
		// widths and row count.
		computeValues();
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	/**
	 * Returns the PageFormat of the page specified by pageIndex. That's the
	 * application specific page format.
	 *
	 * @param pageIndex
	 *            the zero based index of the page whose <code>PageFormat</code>
	 *            is being requested
	 * @return the <code>PageFormat</code> describing the size and orientation
	 *         of the page
	 * @exception IndexOutOfBoundsException
	 *                the <code>Printable</code> implementation does not render
	 *                the specified page and the <code>Pageable</code>
	 *                implementation throws
	 *                <code>IndexOutOfBoundsException</code> when the specified
	 *                page index does not represent a page in the
	 *                <code>Pageable</code>.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// Every page uses the application's single page format; pageIndex is not checked.
		return SwingCommon.getApplication().getPageFormat();
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// The same Printable serves every page; print picks the page from its index.
		return this;
	}

	/**
	 * Prints the page at the specified index into the specified
	 * {@link Graphics} context in the specified format. A
	 * <code>PrinterJob</code> calls the <code>Printable</code> interface to
	 * request that a page be rendered into the context specified by
	 * <code>graphics</code>. The format of the page to be drawn is specified by
	 * <code>pageFormat</code>. The zero based index of the requested page is
	 * specified by <code>pageIndex</code>. If the requested page does not exist
	 * then this method returns NO_SUCH_PAGE; otherwise PAGE_EXISTS is returned.
	 * If the <code>Printable</code> object aborts the print job then it throws a
	 * {@link PrinterException}.
	 *
	 * @param graphics
	 *            the context into which the page is drawn
	 * @param pageFormat
	 *            the size and orientation of the page being drawn
	 * @param pageIndex
	 *            the zero based index of the page to be drawn
	 * @return PAGE_EXISTS if the page is rendered successfully or NO_SUCH_PAGE
	 *         if <code>pageIndex</code> specifies a non-existent page
	 * @exception java.awt.print.PrinterException
	 *                thrown when the print job is terminated
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2d = (Graphics2D) graphics;

		// The selection is cleared and backgrounds turned white so that highlight colours do not
		// reach the paper; both return paths restore the look-and-feel colours.
		clearSelection();
		getTableHeader().setBackground(Color.WHITE);
		projectView.getRowHeader().setBackground(Color.WHITE);
		setBackground(Color.WHITE);

		PrintManager printManager = PrintManager.getInstance();
		// Scaling by zoom/1.3 undoes the 1.3/zoom factor used in computeValues, so the component
		// paints at table size while filling the page.
		g2d.scale(1 / (1.3 / (printManager.getZoom())), 1 / (1.3 / (printManager.getZoom())));

		g2d.setColor(Color.BLACK);

		computeValues();
		double rowHeight = getRowHeight();
		// Rows per page, with and without the table header
		int rowsPerPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
		int rowsPerPageNoHeader = (int) (pageHeight / rowHeight);

		double deltaHeightWithHeader = rowHeight * rowsPerPageWithHeader;
		double deltaHeightNoHeader = rowHeight * rowsPerPageNoHeader;

		int horizontalNumPageAsAWhole = totalHorizontalNumPages;
		// Any index past the last page restores the backgrounds before reporting the end of the
		// job, because the white ones were set above.
		if (pageIndex >= totalHorizontalNumPages * totalVerticalNumPages) {
			getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
			setBackground((Color) UIManager.get("Table.background"));
			projectView.getRowHeader().setBackground((Color) UIManager.get("TableHeader.background"));
			return NO_SUCH_PAGE;
		}

		// Correggiamo le coordinate del contesto grafico per il margine della carta stampata
		g2d.translate(pageFormat.getImageableX() * 1.3 / (printManager.getZoom()), pageFormat.getImageableY() * 1.3 / (printManager.getZoom()));

		// Borders, top band and footer are drawn relative to the imageable origin, before the
		// shift into the margins.
		printManager.printBorders(g2d, pageWidth, pageHeight);
		printManager.printTop(g2d, pageWidth, pageHeight);
		printManager.printBottom(g2d, pageWidth, pageHeight, project, this, pageIndex);

		// From here the origin is the top-left of the area for table content, inside the margins
		// and the 2-unit inset.
		g2d.translate((printManager.getLeft()) + 2, (printManager.getTop()) + 2);

		int printWidth;
		int printHeight;

		// Pages run row-major: with 3 horizontal pages, index 4 is vertical page 1, horizontal
		// page 1.
		int currentVerticalPageIndex = pageIndex / (totalHorizontalNumPages);
		// Indice orizzontale della pagina: oscilla tra 0 e il numero di pagine orizzontali - 1
		int currentHorizontalPageIndex = pageIndex % totalHorizontalNumPages;

		JRowHeader rowHeader = projectView.getRowHeader();

		/// Calcoliamo la larghezza della clip:
		if (currentHorizontalPageIndex < horizontalNumPageAsAWhole - 1) {
			// Pages before the last horizontal one are full width, except the first, which also
			// holds the row header and so loses its width; the last page takes the remainder, for
			// example 1500 - 2 * 700 = 100.
			if(currentHorizontalPageIndex == 0) {
				printWidth = (int) Math.ceil(pageWidth) - projectView.getRowHeader().getWidth();
			} else {
				printWidth = (int) Math.ceil(pageWidth);
			}
		} else {
			printWidth = (int) Math.ceil(tableWidth - (currentHorizontalPageIndex) * pageWidth);
		}

		/// Calcoliamo l'altezza e il valore Y della clip:
		if (currentVerticalPageIndex + 1 == totalVerticalNumPages) {
			// On the last vertical page the height covers only the remaining rows, counted from
			// the first row of that page and minus the 50 unprinted rows.
			if (printManager.isShowHeader() == false) {
				int startIndex;
				if (currentVerticalPageIndex == 0) {
					startIndex = 0;
				} else {
					startIndex = (rowsPerPageWithHeader) + (rowsPerPageNoHeader) * (currentVerticalPageIndex - 1);
				}

				// When the header is not repeated, the first page holds rowsPerPageWithHeader rows
				// and each later page rowsPerPageNoHeader rows, which gives startIndex.
				printHeight = (int) (Math.ceil(rowHeight * (getRowCount() - 50 - startIndex)));
			} else {
				printHeight = (int) Math.ceil(rowHeight * (getRowCount() - 50 - (rowsPerPageWithHeader) * (currentVerticalPageIndex)));
			}
		} else {
			if (printManager.isShowHeader() == false) {
				if (currentVerticalPageIndex == 0) {
					// The first page still prints the header when it is not repeated, so it holds
					// the shorter row band.
					printHeight = (int) Math.ceil(deltaHeightWithHeader);
				} else {
					printHeight = (int) Math.ceil(deltaHeightNoHeader);
				}
			} else {
				printHeight = (int) Math.ceil(deltaHeightWithHeader);
			}
		}

		// The header is printed on the first vertical page, and on every page when the header
		// option is set.
		if (currentVerticalPageIndex == 0 || ((currentVerticalPageIndex != 0) && (printManager.isShowHeader()))) {
			/// Print Header
			g2d.translate(-currentHorizontalPageIndex * pageWidth + rowHeader.getWidth(), 0);
			if (currentHorizontalPageIndex == 0) {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth), 0, printWidth, (int) Math.ceil(headerHeightOnPage));
			} else {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth) - rowHeader.getWidth(), 0, printWidth, (int) Math.ceil(headerHeightOnPage));
			}
			PrintManager.bufferAndPaint(g2d, getTableHeader());
			g2d.translate(currentHorizontalPageIndex * pageWidth - rowHeader.getWidth(), headerHeightOnPage);
		}

		// The row header is drawn only on the first horizontal page, shifted up by the rows
		// already printed and clipped to this page's band.
		if (currentHorizontalPageIndex == 0) {
			/// Print Row Header
			if (printManager.isShowHeader()) {
				// The vertical offset of page v is deltaHeightWithHeader * v with a repeated
				// header, otherwise deltaHeightWithHeader + deltaHeightNoHeader * (v - 1); for
				// example 680 + 697 * 1 = 1377 for v = 2.
				g2d.translate(-currentHorizontalPageIndex * pageWidth, -(int) (deltaHeightWithHeader * currentVerticalPageIndex));
			} else if (currentVerticalPageIndex == 0) {
				g2d.translate(-currentHorizontalPageIndex * pageWidth, 0);
			} else {
				g2d.translate(-currentHorizontalPageIndex * pageWidth, -(int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)));
			}
			if (printManager.isShowHeader()) {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth), (int) (deltaHeightWithHeader * currentVerticalPageIndex), rowHeader.getWidth(), printHeight);
			} else if (currentVerticalPageIndex == 0) {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth), 0, rowHeader.getWidth(), printHeight);
			} else {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth), (int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)), rowHeader.getWidth(), printHeight);
			}
			PrintManager.bufferAndPaint(g2d, rowHeader);

			// Undoes the row-header shift so the table body starts from the same origin.
			if (printManager.isShowHeader()) {
				g2d.translate(currentHorizontalPageIndex * pageWidth, (int) (deltaHeightWithHeader * currentVerticalPageIndex));
			} else if (currentVerticalPageIndex == 0) {
				g2d.translate(currentHorizontalPageIndex * pageWidth, 0);
			} else {
				g2d.translate(currentHorizontalPageIndex * pageWidth, (int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)));
			}
		}

		if (printManager.isShowHeader()) {
			// The body uses the same horizontal shift as the header and the same vertical offset
			// as the row header, so the three parts line up.
			g2d.translate(-currentHorizontalPageIndex * pageWidth + rowHeader.getWidth(), -(int) (deltaHeightWithHeader * currentVerticalPageIndex));
		} else if (currentVerticalPageIndex == 0) {
			g2d.translate(-currentHorizontalPageIndex * pageWidth + rowHeader.getWidth(), 0);
		} else {
			g2d.translate(-currentHorizontalPageIndex * pageWidth + rowHeader.getWidth(), -(int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)));
		}

		// The clip selects this page's band of columns and rows; after the first horizontal page
		// its x-position is moved back by the row header width, matching the shift above.
		if (printManager.isShowHeader()) {
			if (currentHorizontalPageIndex == 0) {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth),
						(int) (deltaHeightWithHeader * currentVerticalPageIndex), printWidth, printHeight);
			} else {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth) - rowHeader.getWidth(), (int) (deltaHeightWithHeader * currentVerticalPageIndex), printWidth, printHeight);
			}
		} else if (currentHorizontalPageIndex == 0) {
			if (currentVerticalPageIndex == 0) {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth), 0, printWidth, printHeight);
			} else {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth), (int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)), printWidth, printHeight);
			}
		} else {
			if (currentVerticalPageIndex == 0) {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth) - rowHeader.getWidth(), 0, printWidth, printHeight);
			} else {
				g2d.setClip((int) (currentHorizontalPageIndex * pageWidth) - rowHeader.getWidth(), (int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)), printWidth, printHeight);
			}
		}

		/// Print Table
		PrintManager.bufferAndPaint(g2d, this);

		// Each translation is undone in reverse order, so the Graphics ends up back at the scaled
		// origin set at the start.
		if (printManager.isShowHeader()) {
			g2d.translate(currentHorizontalPageIndex * pageWidth - rowHeader.getWidth(), (int) (deltaHeightWithHeader * currentVerticalPageIndex));
		} else if (currentVerticalPageIndex == 0) {
			g2d.translate(currentHorizontalPageIndex * pageWidth - rowHeader.getWidth(), (int) (deltaHeightWithHeader * currentVerticalPageIndex));
		} else {
			g2d.translate(currentHorizontalPageIndex * pageWidth - rowHeader.getWidth(), (int) (deltaHeightWithHeader + deltaHeightNoHeader * (currentVerticalPageIndex - 1)));
		}

		// Undoes the move below the header made only when the header was printed.
		if (currentVerticalPageIndex == 0 || ((currentVerticalPageIndex != 0) && (printManager.isShowHeader()))) {
			g2d.translate(0, -headerHeightOnPage);
		}

		//  Correggiamo le coordinate del contesto grafico per il margine della carta stampata
		g2d.translate(-(printManager.getLeft()) - 2, -(printManager.getTop()) - 2);

		// Undoes the shift to the imageable origin; the scale is left in place.
		g2d.translate(-pageFormat.getImageableX() * 1.3 / (printManager.getZoom()), -pageFormat.getImageableY() * 1.3 / (printManager.getZoom()));

		// Restore the look and feel backgrounds
		getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
		// The row header's background is restored as well, since it was set to white along with
		// the table.
		setBackground((Color) UIManager.get("Table.background"));
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		return Printable.PAGE_EXISTS;
	}

	@Override
	public int getHorizontalNumberOfPages() {
		// Both getters recompute the paging fields before returning a count.
		computeValues();
		return totalHorizontalNumPages;
	}

	@Override
	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}

	@Override
	public Dimension getPrintSize() {
		Dimension dim = new Dimension();
		// Matches the printed content: row header plus table width, and the table height without
		// its last 50 rows.
		dim.setSize(projectView.getRowHeader().getWidth() + getWidth(), getHeight() - (50 * getRowHeight()));
		return dim;
	}

	public Task getProject() {
		return project;
	}

	public JProjectViewClients getProjectView() {
		return projectView;
	}

	/**
	 * Must be set before printing or page counting, which read the row header from this view.
	 */
	public void setProjectView(JProjectViewClients projectView) {
		this.projectView = projectView;
	}

}
