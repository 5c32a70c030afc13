/*
 * Shows a project's material resources in a SwingX table, with a header popup to hide, insert or
 * edit columns, undo listeners, and printing in pages. setProject hooks the table to a company: it
 * moves the field listener and undo handler, installs a new model, and reapplies widths and
 * renderers. computeValues derives the page sizes and counts that getNumberOfPages, the per-axis
 * getters and print read. print draws, for one page index, the column header, the row header of
 * projectView and a clipped band of table cells. projectView must be set before anything prints,
 * and project before prices render or the edit dialog opens.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.MaterialResourcesTableModel;
import com.raltalin.jpm.ui.component.view.JProjectViewMaterialResource;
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
import java.util.Formatter;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.FilterPipeline;

public class JMaterialResourcesTable extends JXTable implements Printable,
		CustomPageable {
	private static final long serialVersionUID = 1L;
	/**
	 * The page counts and sizes below are only meaningful after computeValues, which every
	 * page-count getter and print call run again.
	 */
	private int totalVerticalNumPages;
	private int totalHorizontalNumPages;
	private double pageHeight;
	private double pageWidth;
	private double headerHeightOnPage;
	private double tableWidth;
	protected JPopupMenu headerPopup;
	protected JMenuItem insertItem;
	protected JMenuItem hideItem;
	protected JMenuItem editItem;
	/**
	 * View index of the header column under the last popup trigger; the hide, insert and edit
	 * actions all read it.
	 */
	private int popupColumn;
	private Task project;
	private FieldAdapter fieldHandler;
	/**
	 * Replaced on each setProject call, which detaches the previous handler first, so only one
	 * handler listens at a time.
	 */
	private UndoHandler undoHandler;
	/**
	 * Holds this table's own UndoableEditListeners and is also passed to the column edit dialog.
	 */
	private EventListenerList listeners = new EventListenerList();
	private JProjectViewMaterialResource projectView;

	/**
	 * Starts on an empty model; setProject supplies the real one later.
	 */
	public JMaterialResourcesTable() {
		super(new MaterialResourcesTableModel());
		setColumnControlVisible(true);
		setSortable(false);
		// Off Mac the cell editor takes focus when a keystroke starts editing; on Mac focus stays
		// on the table.
		if (SystemUtilities.isOSMac()) {
			setSurrendersFocusOnKeystroke(false);
		} else {
			setSurrendersFocusOnKeystroke(true);
		}
		// Applied here for the empty model and again in setProject, because setModel rebuilds the
		// columns.
		setHeaderWidths();
		setRenderersAndEditors();
		headerPopup = new JPopupMenu();
		hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS
				.getString("hideColumn"));
		hideItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// popupColumn is a view index, which is what getColumnExt(int) takes.
				getColumnExt(popupColumn).setVisible(false);
			}
		});
		insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS
				.getString("insertColumn")
				+ "...");
		insertItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getColumns(true) includes hidden columns; removing the visible ones leaves only
				// the hidden ones to offer.
				List<TableColumn> hiddenColumns = getColumns(true);
				hiddenColumns.removeAll(getColumns());
				if (!hiddenColumns.isEmpty()) {
					JInsertColumnDialog dialog = new JInsertColumnDialog(
							JMaterialResourcesTable.this, hiddenColumns,
							popupColumn);
					dialog.pack();
					dialog.setLocationRelativeTo(SwingCommon.getApplication());
					dialog.setVisible(true);
				}
			}
		});
		editItem = new JMenuItem(I18nTexts.I18N_ACTIONS
				.getString("editColumn")
				+ "...");
		editItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads project.getCompany(), so setProject must have run first.
				JEditResourceColumnDialog dialog = new JEditResourceColumnDialog(
						JMaterialResourcesTable.this, popupColumn, listeners, project.getCompany());
				dialog.pack();
				dialog.setLocationRelativeTo(SwingCommon.getApplication());
				dialog.setVisible(true);
			}
		});
		headerPopup.add(hideItem);
		headerPopup.add(insertItem);
		headerPopup.add(editItem);
		fieldHandler = new FieldAdapter() {

			public void resourceNameChanged(final FieldEvent event) {
				int resourceIndex = event.getResourceIndex();
				String name = event.getName();
				// Custom columns are the last 10 model columns, so with 13 model columns and
				// resourceIndex 2 this gives model column 5.
				int i = getModel().getColumnCount()
						- 10 + resourceIndex;
				// The old name is read before the model rename because it is the key used to find
				// the column.
				String columnName = getModel().getColumnName(i);
				((MaterialResourcesTableModel) getModel()).setColumnName(i,
						name);
				getColumnExt(columnName).setHeaderValue(name);
				// Resizes the header so the new label width takes effect.
				getTableHeader().resizeAndRepaint();
			}

		};
		getTableHeader().addMouseListener(new MouseAdapter() {
			// Listening on both press and release is needed because the popup trigger fires on
			// press on some platforms and on release on others.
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
						List<TableColumn> hiddenColumns = getColumns(true);
						hiddenColumns.removeAll(getColumns());
						insertItem.setEnabled(!hiddenColumns.isEmpty());
						// Edit is enabled only for the last 10 model columns; with 13 columns,
						// that means model index 3 or higher.
						int columnAtPoint = convertColumnIndexToModel(popupColumn);
						editItem.setEnabled((columnAtPoint >= getModel()
								.getColumnCount()
								- 10 && popupColumn != -1));
						headerPopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}

		});
		if (SystemUtilities.isOSMac()) {
			// Mac look: striped rows, with vertical lines only.
			putClientProperty("Quaqua.Table.style", "striped");
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}
		// Registers the shared application actions on this table.
		ActionMapper.getInstance().mapActions(this);
	}

	/**
	 * Force auto resize off
	 */
	public void setAutoResizeMode(int mode) {
		// The argument is ignored, so column widths keep their set values instead of stretching to
		// the viewport.
		super.setAutoResizeMode(AUTO_RESIZE_OFF);
	}

	/**
	 * Select text content on editing cells
	 */
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		// Selecting all the text makes typing replace the old value instead of appending to it.
		Component component = super.prepareEditor(editor, row, column);
		if (component instanceof JTextComponent) {
			((JTextField) component).selectAll();
		}
		return component;
	}

	/**
	 * Filters are ignored
	 */
	public void setFilters(FilterPipeline pipeline) {

	}

	/**
	 * Set columns header width for resource table
	 */
	private void setHeaderWidths() {
		// Only these three columns get preset widths; the others keep the column factory's widths.
		getColumn(MaterialResourcesTableModel.RESOURCE_NAME)
				.setPreferredWidth(400);
		getColumn(MaterialResourcesTableModel.MEASURE_UNIT)
				.setPreferredWidth(100);
		getColumn(MaterialResourcesTableModel.PRICE_PER_UNIT)
				.setPreferredWidth(100);
	}

	/**
	 * Sets column cell renderers and editors
	 */
	private void setRenderersAndEditors() {
		// Price column
		getColumn(MaterialResourcesTableModel.PRICE_PER_UNIT)
				.setCellRenderer(new DefaultTableCellRenderer() {
					private static final long serialVersionUID = 1L;

					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {

						// Set on each call, since this single renderer is reused for every price
						// cell.
						setHorizontalAlignment(JLabel.RIGHT);
						return super
								.getTableCellRendererComponent(table, value,
										isSelected, hasFocus, row, column);
					}

					/**
					 * Override to show the value with the currency unit
					 */
					protected void setValue(Object value) {
						// An empty price cell shows blank text.
						if (value == null) {
							setText("");
						} else {
							Double price = (Double) value;
							// The pattern is the currency unit followed by a fixed-digit float;
							// with unit "€" and 2 fraction digits, 12.5 gives "€12.50" in a locale
							// that uses a dot.
							Formatter formatter = new Formatter();
							formatter.format(project.getCompany().getRootTask()
									.getCurrencyUnit()
									+ "%."
									+ CurrencyManager.getFractionDigits()
									+ "f", price);
							setText(formatter.toString());
						}
					}
				});
	}

	/**
	 * Set project resource table
	 */
	public void setProject(Task project, boolean initColumns,
			UndoManager undoManager) {
		// Detaches from the previous company's field manager so that its renames no longer reach
		// this table.
		if (this.project != null)
			this.project.getCompany().getFieldManager().removeFieldListener(fieldHandler);
		this.project = project;
		project.getCompany().getFieldManager().addFieldListener(fieldHandler);
		// The old handler is removed from the table and from the outgoing model before the model
		// is replaced.
		removeUndoableEditListener(undoHandler);
		((MaterialResourcesTableModel) getModel())
				.removeUndoableEditListener(undoHandler);
		undoHandler = new UndoHandler(undoManager);
		// The new model is bound to this table and to the project's company.
		MaterialResourcesTableModel model = new MaterialResourcesTableModel(
				this, project.getCompany());
		addUndoableEditListener(undoHandler);
		model.addUndoableEditListener(undoHandler);
		// Because setModel recreates the columns, the widths, renderers and hidden flags below
		// have to follow it.
		setModel(model);
		setHeaderWidths();
		setRenderersAndEditors();
		// All 10 custom columns start hidden; column settings loaded afterwards may change
		// visibility.
		for (int i = 1; i <= 10; i++) {
			getColumnExt(FieldManager.CUSTOM_NAME + i).setVisible(false);
		}
		// gestione delle colonne visibili
		if (initColumns) {
			((ClientConfigurationFileBased) SwingCommon.getConfiguration())
					.loadColumnsSettings();
		}
	}

	/**
	 * Add the undoableeditlistener.
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		// Uses this table's own list, not the listener support inherited from Swing.
		listeners.add(UndoableEditListener.class, listener);
	}

	/**
	 * Remove the undoableeditlistener.
	 */
	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	/**
	 * Fire the undoableeditevent
	 */
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		// Listeners are called in the order they were added.
		EventListener[] listeners = this.listeners
				.getListeners(UndoableEditListener.class);
		for (EventListener listener : listeners) {
			((UndoableEditListener) listener).undoableEditHappened(event);
		}
	}

	/**
	 * Calcola le variabili necessarie alla stampa
	 */
	private void computeValues() {
		// Sizes are in table pixels: the imageable size is scaled by 1.3/zoom, then both margins
		// and 2 pixels per side are taken off. For an imageable height of 700, zoom 1 and margins
		// of 20, that gives 910 − 44 = 866.
		PrintManager printManager = PrintManager.getInstance();
		// Every page uses page 0's format, the application's single page format.
		PageFormat pageFormat = getPageFormat(0);
		// 1.3 is a compensation value for the pageFormat size
		pageHeight = pageFormat.getImageableHeight() * 1.3
				/ printManager.getZoom() - printManager.getTop() - 2
				- printManager.getBottom() - 2;
		pageWidth = pageFormat.getImageableWidth() * 1.3
				/ printManager.getZoom() - printManager.getLeft() - 2
				- printManager.getRight() - 2;
		// The row header sits to the left of the cells, so its width adds to the width being split
		// into pages.
		tableWidth = getColumnModel().getTotalColumnWidth()
				+ (projectView.getRowHeader().getWidth());
		headerHeightOnPage = getTableHeader().getHeight();
		double rowHeight = getRowHeight();
		// The row count leaves out 50 rows. When the header repeats, every page holds the rows
		// that fit below it; with 866 height, a 20 header, 16-pixel rows and 150 rows, that is 52
		// rows per page and ceil(100/52) = 2 pages.
		if (printManager.isShowHeader()) {
			int rowsPerpage = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50.0) / rowsPerpage);
		} else {
			// When the header is not repeated, only the first page loses header space. With the
			// same numbers, the first page holds 52 rows and later pages 54, so ceil((100−52)/54)
			// + 1 = 2 pages.
			int rowsPerpage = (int) (pageHeight / rowHeight);
			int headerRowsPerpage = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50.0 - headerRowsPerpage)
					/ rowsPerpage) + 1;
		}
		// For example, a table 1100 wide on 600-wide pages needs 2 column bands.
		totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);
	}

	/**
	 * Get the number of pages
	 * 
	 * @return the number of pages to print
	 */
	public int getNumberOfPages() {
		computeValues();
		// Pages run across and then down, so 2 column bands by 2 row bands gives 4 pages.
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	/**
	 * Get total table print size
	 * 
	 * @return the size
	 */
	public Dimension getPrintSize() {
		Dimension dimension = new Dimension();
		// The height leaves out the same 50 rows that the page count skips: 150 rows of 16 pixels
		// gives 2400 − 800 = 1600.
		dimension
				.setSize(
						projectView.getRowHeader().getWidth() + getWidth(),
						getHeight()
								- 50 * getRowHeight());
		return dimension;
	}

	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return SwingCommon.getApplication().getPageFormat();
	}

	/**
	 * Every page index gets this same Printable.
	 */
	public Printable getPrintable(int pageIndex)
			throws java.lang.IndexOutOfBoundsException {
		// warning: as the pageformats are same we don't need special pageformat
		return this;
	}

	public int print(Graphics g, PageFormat format, int pageIndex)
			throws PrinterException {

		Graphics2D g2d = (Graphics2D) g;
		PrintManager printManager = PrintManager.getInstance();

		computeValues();
		// Clearing the selection keeps highlighted rows out of the print.
		clearSelection();

		// white backgrounds while printing
		getTableHeader().setBackground(Color.WHITE);
		// White backgrounds are restored to the UI colors before either return below.
		projectView.getRowHeader().setBackground(Color.WHITE);
		setBackground(Color.WHITE);

		// compensation on zoom
		g2d.scale(1 / (1.3 / printManager.getZoom()), 1 / (1.3 / printManager
				.getZoom()));
		// The scale applied above, zoom/1.3, undoes the 1.3/zoom factor in computeValues, so an
		// 866-pixel page height fills the imageable area.
		g2d.setColor(Color.BLACK);
		computeValues();

		double rowHeight = getRowHeight();
		// Page heights are rounded down to whole rows so that no row is split across pages: 52×16
		// = 832 with the header and 54×16 = 864 without.
		int rowsPerpageHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
		int rowsPerpage = (int) (pageHeight / rowHeight);

		double pageHeigthHeader = rowHeight * rowsPerpageHeader;
		double pageHeigth = rowHeight * rowsPerpage;
		int horizontalPageNumber = totalHorizontalNumPages;

		// Past the last page the UI colors come back and no page is reported.
		if (pageIndex >= totalHorizontalNumPages * totalVerticalNumPages) {
			getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
			setBackground((Color) UIManager.get("Table.background"));
			projectView.getRowHeader().setBackground((Color) UIManager.get("TableHeader.background"));
			return Printable.NO_SUCH_PAGE;
		}
		// here we move on active printing start point
		g2d.translate(format.getImageableX() * 1.3 / printManager.getZoom(),
				format.getImageableY() * 1.3 / printManager.getZoom());

		// draw only texts and borders for top and bottoms headers and footers
		printManager.printBorders(g2d, pageWidth, pageHeight);
		printManager.printTop(g2d, pageWidth, pageHeight);
		printManager.printBottom(g2d, pageWidth, pageHeight, project, this,
				pageIndex);

		// Moves the origin past the left and top margins plus their 2-pixel gaps.
		g2d.translate(printManager.getLeft() + 2, printManager.getTop() + 2);

		// coordinate di pagina correnti
		int paginaOrizzontale = (pageIndex / totalHorizontalNumPages);
		int paginaVerticale = (pageIndex % totalHorizontalNumPages);
		// rowheader component
		JRowHeader rowHeader = projectView.getRowHeader();

		int clipWidth;
		int clipHeight;

		// column width
		if (paginaVerticale < horizontalPageNumber - 1) {
			if (paginaVerticale == 0) {
				clipWidth = (int) Math.ceil(pageWidth)
						- projectView.getRowHeader().getWidth();
			} else {
				clipWidth = (int) Math.ceil(pageWidth);
			}
		} else {
			clipWidth = (int) Math.ceil(tableWidth - (paginaVerticale)
					* pageWidth);
		}

		// height
		if (paginaOrizzontale + 1 == totalVerticalNumPages) {
			if (!printManager.isShowHeader()) {
				int currentRow = 0;
				if (paginaOrizzontale == 0) {
					currentRow = 0;
				} else {
					currentRow = rowsPerpageHeader + rowsPerpage
							* (paginaOrizzontale - 1);
				}
				clipHeight = (int) Math
						.ceil(rowHeight
								* (getRowCount() - 50 - currentRow));
			} else {
				clipHeight = (int) Math
						.ceil(rowHeight
								* (getRowCount() - 50 - rowsPerpageHeader
										* paginaOrizzontale));
			}
		} else {
			// Earlier bands use a full page of rows; only the first band is shorter when the
			// header prints there alone.
			if (!printManager.isShowHeader()) {
				if (paginaOrizzontale == 0) {
					clipHeight = (int) Math.ceil(pageHeigthHeader);
				} else {
					clipHeight = (int) Math.ceil(pageHeigth);
				}
			} else {
				clipHeight = (int) Math.ceil(pageHeigthHeader);
			}
		}

		// print header
		if (paginaOrizzontale == 0
				|| (paginaOrizzontale != 0 && printManager.isShowHeader())) {
			g2d.translate(-paginaVerticale * pageWidth
					+ (rowHeader.getWidth()), 0);
			if (paginaVerticale == 0) {
				g2d.setClip((int) (paginaVerticale * pageWidth), 0, clipWidth,
						(int) Math.ceil(headerHeightOnPage));
			} else {
				g2d.setClip((int) (paginaVerticale * pageWidth)
						- rowHeader.getWidth(), 0, clipWidth, (int) Math
						.ceil(headerHeightOnPage));
			}
			PrintManager.bufferAndPaint(g2d, getTableHeader());

			g2d.translate(paginaVerticale * pageWidth - rowHeader.getWidth(),
					headerHeightOnPage);
		}

		// The row header prints only on the first column band. It is moved up by the height of
		// earlier row bands, clipped to its width and this band's height, painted, and moved back.
		if (paginaVerticale == 0) {
			if (printManager.isShowHeader()) {
				g2d
						.translate(-paginaVerticale * pageWidth,
								-(int) (pageHeigthHeader * paginaOrizzontale));
			} else {
				if (paginaOrizzontale == 0) {
					g2d.translate(-paginaVerticale * pageWidth, 0);
				} else {
					g2d
							.translate(-paginaVerticale * pageWidth,
									-(int) (pageHeigthHeader + pageHeigth
											* (paginaOrizzontale - 1)));
				}
			}
			if (printManager.isShowHeader()) {
				g2d.setClip((int) (paginaVerticale * pageWidth),
						(int) (pageHeigthHeader * paginaOrizzontale), rowHeader
								.getWidth(), clipHeight);
			} else {
				if (paginaOrizzontale == 0) {
					g2d.setClip((int) (paginaVerticale * pageWidth), 0,
							rowHeader.getWidth(), clipHeight);
				} else {
					g2d.setClip((int) (paginaVerticale * pageWidth),
							(int) (pageHeigthHeader + pageHeigth
									* (paginaOrizzontale - 1)), rowHeader
									.getWidth(), clipHeight);
				}
			}
			PrintManager.bufferAndPaint(g2d, rowHeader);
			if (printManager.isShowHeader()) {
				g2d.translate(paginaVerticale * pageWidth,
						(int) (pageHeigthHeader * paginaOrizzontale));
			} else {
				if (paginaOrizzontale == 0) {
					g2d.translate(paginaVerticale * pageWidth,
							(int) (pageHeigthHeader * paginaOrizzontale));
				} else {
					g2d.translate(paginaVerticale * pageWidth,
							(int) (pageHeigthHeader + pageHeigth
									* (paginaOrizzontale - 1)));
				}
			}
		}

		// Moves the cells so that this band's rows and columns start just right of the row header.
		if (printManager.isShowHeader()) {
			g2d.translate(-paginaVerticale * pageWidth
					+ (rowHeader.getWidth()), -(int) (pageHeigthHeader * paginaOrizzontale));
		} else {
			if (paginaOrizzontale == 0) {
				g2d.translate(-paginaVerticale * pageWidth
						+ (rowHeader.getWidth()), 0);
			} else {
				g2d.translate(-paginaVerticale * pageWidth
						+ (rowHeader.getWidth()), -(int) (pageHeigthHeader + pageHeigth
						* (paginaOrizzontale - 1)));
			}
		}

		// Beyond the first column band the clip x drops by the row header width, to match the
		// shift added in the translation above.
		if (printManager.isShowHeader()) {
			if (paginaVerticale == 0) {
				g2d.setClip((int) (paginaVerticale * pageWidth),
						(int) (pageHeigthHeader * paginaOrizzontale),
						clipWidth, clipHeight);
			} else {
				g2d.setClip((int) (paginaVerticale * pageWidth)
						- rowHeader.getWidth(), (int) (pageHeigthHeader
						* paginaOrizzontale), clipWidth, clipHeight);
			}
		} else {
			if (paginaVerticale == 0) {
				if (paginaOrizzontale == 0) {
					g2d.setClip((int) (paginaVerticale * pageWidth), 0,
							clipWidth, clipHeight);
				} else {
					g2d.setClip((int) (paginaVerticale * pageWidth),
							(int) (pageHeigthHeader + pageHeigth
									* (paginaOrizzontale - 1)), clipWidth,
							clipHeight);
				}
			} else {
				if (paginaOrizzontale == 0) {
					g2d.setClip((int) (paginaVerticale * pageWidth)
							- rowHeader.getWidth(), 0, clipWidth, clipHeight);
				} else {
					g2d.setClip((int) (paginaVerticale * pageWidth)
							- rowHeader.getWidth(), (int) (pageHeigthHeader
							+ pageHeigth * (paginaOrizzontale - 1)),
							clipWidth, clipHeight);
				}
			}
		}

		// Undoes the cell translation.
		PrintManager.bufferAndPaint(g2d, this);
		if (printManager.isShowHeader()) {
			g2d.translate(paginaVerticale * pageWidth - rowHeader.getWidth(),
					(int) (pageHeigthHeader * paginaOrizzontale));
		} else {
			if (paginaOrizzontale == 0) {
				g2d.translate(paginaVerticale * pageWidth
						- rowHeader.getWidth(),
						(int) (pageHeigthHeader * paginaOrizzontale));
			} else {
				g2d.translate(paginaVerticale * pageWidth
						- rowHeader.getWidth(), (int) (pageHeigthHeader
						+ pageHeigth * (paginaOrizzontale - 1)));
			}
		}

		// The header offset is undone only where the header was printed.
		if (paginaOrizzontale == 0
				|| (paginaOrizzontale != 0 && printManager.isShowHeader())) {
			g2d.translate(0, -headerHeightOnPage);
		}
		// Removes the margin and imageable-area translations, then restores the on-screen colors.
		g2d.translate(-printManager.getLeft() - 2, -printManager.getTop() - 2);
		g2d.translate(-format.getImageableX() * 1.3 / printManager.getZoom(),
				-format.getImageableY() * 1.3 / printManager.getZoom());
		getTableHeader().setBackground(
				((Color) UIManager.get("TableHeader.background")));
		setBackground(((Color) UIManager.get("Table.background")));
		rowHeader.setBackground(((Color) UIManager
				.get("TableHeader.background")));
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Recomputed on each call, so the result follows the current page format and zoom.
	 */
	public int getHorizontalNumberOfPages() {
		computeValues();
		return totalHorizontalNumPages;
	}

	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}

	public Task getProject() {
		return project;
	}

	public JProjectViewMaterialResource getProjectView() {
		return projectView;
	}

	/**
	 * Must be set before printing or counting pages, because both read its row header width.
	 */
	public void setProjectView(JProjectViewMaterialResource projectView) {
		this.projectView = projectView;
	}

}
