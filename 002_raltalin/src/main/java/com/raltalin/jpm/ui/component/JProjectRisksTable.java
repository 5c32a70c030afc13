package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.ProjectRisksTableModel;
import com.raltalin.jpm.ui.component.view.JProjectViewRisks;
import com.raltalin.jpm.undo.RiskDeleteEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;

public class JProjectRisksTable extends JXTable implements
		Printable, CustomPageable {

	private static final long serialVersionUID = 1L;

	protected JProjectView projectView;

	protected int totalVerticalNumPages, totalHorizontalNumPages;

	protected double pageHeight, pageWidth;

	protected double headerHeightOnPage, tableWidth;

	private UndoHandler undoHandler;

	private EventListenerList listeners = new EventListenerList();

	private Task project;

	public JProjectRisksTable() {
		super(new ProjectRisksTableModel());
		// Columns are not rebuilt when setProject installs a new model, so the editors set here
		// stay; only widths are reapplied.
		setAutoCreateColumnsFromModel(false);

		setHeaderWidths();

		setRenderersAndEditors();

		// Initialize some client properties
		this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		// OSX optimizations
		if (SystemUtilities.isOSMac()) {
			// Use striped tables on OSX
			this.putClientProperty("Quaqua.Table.style", "striped");
			this.setShowHorizontalLines(false);
			this.setShowVerticalLines(true);
		}

		// Map the shared application actions
		ActionMapper.getInstance().mapActions(this);

		// Add the delete risk action
		getActionMap().put("delete", new AbstractAction("delete risk") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				if (getSelectedRowCount() == 1) {
					int selectedIndex = getSelectedRow();

					// Convert the view index to the model index since the
					// underlying rows could have been sorted
					int modelIndex = convertRowIndexToModel(selectedIndex);

					// Check to see if the index is within expected range
					ProjectRisksTableModel model = (ProjectRisksTableModel) getModel();
					Task project = model.getProject();
					// Rows at or past the project's risk count are not risks and are never
					// deleted.
					if (modelIndex < project.getRisksNumber()) {
                        Risk risk = project.getRiskAt(modelIndex);
						// Built before removeRiskAt so it holds the risk and its index as they
						// were.
						RiskDeleteEdit edit = new RiskDeleteEdit(project, risk, modelIndex,
								"05/10/2009 12:34:00");
						project.removeRiskAt(modelIndex);
						// Inside the action, this is the action, so listeners see it as the
						// event's source.
						UndoableEditEvent evt = new UndoableEditEvent(this, edit);
						fireUndoableEditHappened(evt);
					}					
				}
			}
		});

		// Add the delete key as a mapping to the delete action
		KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// This map fires when the table or any of its children has focus.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(deleteKey, "delete");

		// OSX optimizations
		if (SystemUtilities.isOSMac()) {
			// When true, typing into a cell moves focus into the editor; on Mac the table keeps
			// it.
			setSurrendersFocusOnKeystroke(false);
		} else {
			setSurrendersFocusOnKeystroke(true);
		}
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row,
			int column) {
		Component component = super.prepareEditor(editor, row, column);
		if (component instanceof JTextComponent) {
			((JTextField) component).selectAll();
		}
		return component;
	}

	public Task getProject() {
		return project;
	}

	public void setProject(Task project, boolean keepSelection,
			UndoManager undoManager) {
		this.project = project;
		// Detach the old handler from the table and the old model before replacing it, or it would
		// keep receiving their edits.
		removeUndoableEditListener(this.undoHandler);
		ProjectRisksTableModel model = (ProjectRisksTableModel) getModel();
		model.removeUndoableEditListener(this.undoHandler);
		this.undoHandler = new UndoHandler(undoManager);

		// Create a new model based on the project passed in
		model = new ProjectRisksTableModel(project);

		// Listen for edits on the table and its new model, then install the
		// model
		model.addUndoableEditListener(this.undoHandler);
		addUndoableEditListener(this.undoHandler);
		setModel(model);
		setHeaderWidths();
	}
	
	/**
	 * Sets the column headers to the appropriate widths.
	 */
	protected void setHeaderWidths() {
		// With resize always off, these widths set the table width; the description's preferred
		// 700 takes most of it.
		getColumn(ProjectRisksTableModel.STATUS).setMaxWidth(120);
		getColumn(ProjectRisksTableModel.IMPACT).setMaxWidth(120);
		getColumn(ProjectRisksTableModel.PROBABILITY).setMaxWidth(170);
		getColumn(ProjectRisksTableModel.DESCRIPTION).setPreferredWidth(700);
	}

	private void setRenderersAndEditors() {
		
		Risk.Level[] levels = new Risk.Level[] { Risk.LOW, Risk.MEDIUM, Risk.HIGH };
		Risk.Status[] statuses = new Risk.Status[] { Risk.OPENED, Risk.CLOSED };
		
		// Status editor
		JComboBox statusCb = new JComboBox(statuses);
		getColumn(ProjectRisksTableModel.STATUS).setCellEditor(new DefaultCellEditor(statusCb));

		// Impact editor
		JComboBox impactCb = new JComboBox(levels);
		getColumn(ProjectRisksTableModel.IMPACT).setCellEditor(new DefaultCellEditor(impactCb));

		// Probability editor
		getColumn(ProjectRisksTableModel.PROBABILITY).setCellEditor(new DefaultCellEditor(impactCb));
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}

	private void fireUndoableEditHappened(UndoableEditEvent e) {
		// Guaranteed to return a non-null array
		Object[] listenerList = listeners.getListeners(UndoableEditListener.class);
		for (Object listener : listenerList) {
			((UndoableEditListener) listener).undoableEditHappened(e);
		}
	}
	
	public JProjectView getProjectView() {
		return this.projectView;
	}

	public void setProjectView(JProjectView projectView) {
		this.projectView = projectView;
	}

	/**
	 * This override disables the auto-resize of the table widths to the parent
	 * container, whatever mode is requested.
	 */
	public void setAutoResizeMode(int mode) {
		// Any requested mode is ignored; a wide table then prints across several pages
		// horizontally.
		super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	// ***********************
	// PAGINATION SUPPORT
	// ***********************
	private void computeValues() {
		PrintManager pm = PrintManager.getInstance();
		PageFormat pf = getPageFormat(0);

		// Normalize the page area to account for increases in printed text
		// over on-screen text
		pageHeight = (pf.getImageableHeight() * 1.3 / pm.getZoom())
				- pm.getTop() - 2 - pm.getBottom() - 2;
		pageWidth = (pf.getImageableWidth() * 1.3 / pm.getZoom())
				- pm.getLeft() - 2 - pm.getRight() - 2;
		tableWidth = getColumnModel().getTotalColumnWidth()
				+ ((JProjectViewRisks) projectView).getRowHeader().getWidth();
		headerHeightOnPage = getTableHeader().getHeight();
		double rowHeight = getRowHeight();
		if (pm.isShowHeader()) {
			// Every page repeats the header, so each holds the same rows. Example: (866 - 20) / 16
			// gives 52; 120 rows gives ceil(119 / 52) = 3 pages.
			int numRowsPerBlock = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil(((double) getRowCount() - 1)
					/ numRowsPerBlock);
		} else {
			// Only the first page carries the header: it holds numRowsPerBlock rows, later pages
			// approxNumRowsPerPage. Example: 866 / 16 gives 54; 120 rows gives ceil((119 - 52) /
			// 54) + 1 = 3. Fewer rows than the first block ceil to 0, so one page.
			int approxNumRowsPerPage = (int) (pageHeight / rowHeight);
			int numRowsPerBlock = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((((double) getRowCount() - 1) - numRowsPerBlock)
					/ approxNumRowsPerPage) + 1;
		}
		// tableWidth includes the row header; e.g. 1300 / 600 gives 3 pages across.
		totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);
	}

	public int getNumberOfPages() {
		computeValues();
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	public Dimension getPrintSize() {
		Dimension d = new Dimension();
		d.setSize(((JProjectViewRisks) projectView).getRowHeader().getWidth()
				+ this.getWidth(), this.getHeight() - 1 * this.getRowHeight());
		return d;
	}

	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return SwingCommon.getApplication().getPageFormat();
	}

	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return this;
	}

	/**
	 * Print the requested page.
	 * 
	 * @param graphics
	 *            Graphics connected to the output device
	 * @param pageFormat
	 *            Size and origin of the page
	 * @param pageIndex
	 *            Zero based index of the requested page
	 * @return PAGE_EXISTS if the page is rendered successfully, or NO_SUCH_PAGE
	 *         if pageIndex specifies a non-existent page
	 * @throws PrinterException
	 *             if rendering to the page cannot be finished
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {

		Graphics2D g2 = (Graphics2D) graphics;

		PrintManager pm = PrintManager.getInstance();

		computeValues();

		// Remove any highlighting
		clearSelection();

		// Set everything to white
		JTableHeader header = this.getTableHeader();
		header.setBackground(Color.WHITE);
		((JProjectViewRisks) projectView).getRowHeader().setBackground(Color.WHITE);
		this.setBackground(Color.WHITE);

		// Scale down to take the zoom into account
		// Since text is sometimes scaled up an extra 30%, the scale also has to
		// be by 30%
		g2.scale(1.0 / (1.3 / pm.getZoom()), 1.0 / (1.3 / pm.getZoom()));

		g2.setColor(Color.BLACK);

		double rowHeight = this.getRowHeight();
		int numRowsPerBlock = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
		int approxNumRowsPerPage = (int) (pageHeight / rowHeight);
		double blockHeightWithHeader = rowHeight * numRowsPerBlock;
		double blockHeightWithoutHeader = rowHeight * approxNumRowsPerPage;
		int thnv = this.totalHorizontalNumPages;
		// Checked before any translate, so an out of range index leaves the origin as found.
		if (pageIndex >= this.totalHorizontalNumPages
				* this.totalVerticalNumPages) {
			header.setBackground((Color) UIManager.get("TableHeader.background"));
			this.setBackground((Color) UIManager.get("Table.background"));
			((JProjectViewRisks) projectView).getRowHeader().setBackground((Color) UIManager.get("TableHeader.background"));
			return NO_SUCH_PAGE;
		}

		// Shift Graphic to line up with beginning of print-imageable region
		g2.translate(pageFormat.getImageableX() * 1.3 / pm.getZoom(),
				pageFormat.getImageableY() * 1.3 / pm.getZoom());

		// Print border if desired
		pm.printBorders(g2, pageWidth, pageHeight);

		// Print top information if desired
		pm.printTop(g2, pageWidth, pageHeight);

		// Print bottom information if desired
		pm.printBottom(g2, pageWidth, pageHeight, project, this, pageIndex);

		// Shift Graphic past the margins
		g2.translate(pm.getLeft() + 2, pm.getTop() + 2);

		// Start from the correct block
		int index = pageIndex / this.totalHorizontalNumPages;

		// Determine the x and y index of the page
		int xIndex = pageIndex
				% this.totalHorizontalNumPages;
		int yIndex = pageIndex
				/ this.totalHorizontalNumPages;
		JRowHeader rh = ((JProjectViewRisks) projectView).getRowHeader();
		JRowHeader rowHeader = rh;
		// The clip rectangle is the specified margins less the left row numbers
		int clipX;
		// The leftmost page loses the row header's width, middle pages take a full page width, the
		// last takes the rest, e.g. 1300 - 2 * 600 = 100. With one page across, xIndex 0 is last
		// and gets all of tableWidth.
		if (xIndex < thnv - 1) {
			if (xIndex == 0) {
				clipX = (int) Math.ceil(pageWidth) - ((JProjectViewRisks) projectView).getRowHeader().getWidth();
			} else {
				clipX = (int) Math.ceil(pageWidth);
			}
		} else {
			clipX = (int) Math.ceil(tableWidth - (xIndex * pageWidth));
		}
		int clipY;
		// The last band clips to the remaining rows. Without repeated headers band 2 starts at 52
		// + 54 = 106, so 120 rows leave 119 - 106 = 13.
		if (yIndex + 1 == totalVerticalNumPages) {
			if (!pm.isShowHeader()) {
				int startIndex;
				if (index == 0) {
					startIndex = 0;
				} else {
					startIndex = numRowsPerBlock + approxNumRowsPerPage
							* (index - 1);
				}
				// The total row number minus 1 for headers and minus start
				// indexed row
				clipY = (int) Math.ceil(rowHeight
						* ((getRowCount() - 1) - startIndex));
			} else {
				// The total row number minus 1 for headers and minus start
				// indexed row
				clipY = (int) Math.ceil(rowHeight
						* ((getRowCount() - 1) - (numRowsPerBlock * index)));
			}
		} else {
			if (!pm.isShowHeader()) {
				if (index == 0) {
					clipY = (int) Math.ceil(blockHeightWithHeader);
				} else {
					clipY = (int) Math.ceil(blockHeightWithoutHeader);
				}
			} else {
				clipY = (int) Math.ceil(blockHeightWithHeader);
			}
		}
		// The header goes on the top band always, and on every band when headers repeat.
		if (index == 0 || ((index != 0) && pm.isShowHeader()) ) {
			// Line column xIndex * pageWidth up with the page's left edge, leaving room for the
			// row header; undone below before moving under the header.
			g2.translate(-xIndex * pageWidth + rh.getWidth(), 0.0);
			// Print header
			if (xIndex == 0) {
				g2.setClip((int) (xIndex * pageWidth), 0, clipX,
						(int) Math.ceil(headerHeightOnPage));
			} else {
				g2.setClip((int) (xIndex * pageWidth) - rowHeader.getWidth(),
						0, clipX, (int) Math.ceil(headerHeightOnPage));
			}
			PrintManager.bufferAndPaint(g2, header);
			g2.translate(xIndex * pageWidth - rh.getWidth(),
					headerHeightOnPage);
		}
		// Print row header on the first page of each row of pages
		if (xIndex == 0) {
			if (pm.isShowHeader()) {
				// Shift the band's first row to the top of the page; the clip is in component
				// coordinates, so it selects that same band.
				g2.translate(-xIndex * pageWidth, -(int) (blockHeightWithHeader * index));
			} else {
				if (index == 0) {
					g2.translate(-xIndex * pageWidth, 0);
				} else {
					g2.translate(-xIndex * pageWidth, -((int) (blockHeightWithHeader
							+ blockHeightWithoutHeader * (index - 1))));
				}
			}
			if (pm.isShowHeader()) {
				g2.setClip((int) (xIndex * pageWidth), (int) (blockHeightWithHeader * index), rowHeader
						.getWidth(), clipY);
			} else {
				if (index == 0) {
					g2.setClip((int) (xIndex * pageWidth), 0, rowHeader.getWidth(), clipY);
				} else {
					g2.setClip((int) (xIndex * pageWidth), (int) (blockHeightWithHeader
							+ (blockHeightWithoutHeader * (index - 1))),
							rowHeader.getWidth(), clipY);
				}
			}
			PrintManager.bufferAndPaint(g2, rowHeader);
			if (pm.isShowHeader()) {
				g2.translate(xIndex * pageWidth, (int) (blockHeightWithHeader * index));
			} else {
				if (index == 0) {
					g2.translate(xIndex * pageWidth, 0);
				} else {
					g2.translate(xIndex * pageWidth, (int) (blockHeightWithHeader
							+ (blockHeightWithoutHeader * (index - 1))));
				}
			}
		}
		// Print appropriate block of table (static position with updated clip)
		if (pm.isShowHeader()) {
			g2.translate(-xIndex * pageWidth + rh.getWidth(), -(int) (blockHeightWithHeader * index));
		} else {
			if (index == 0) {
				g2.translate(-xIndex * pageWidth + rh.getWidth(), 0);
			} else {
				g2.translate(-xIndex * pageWidth + rh.getWidth(), -((int) (blockHeightWithHeader
						+ (blockHeightWithoutHeader * (index - 1)))));
			}
		}
		if (pm.isShowHeader()) {
			if (xIndex == 0) {
				g2.setClip((int) (xIndex * pageWidth), (int) (blockHeightWithHeader * index), clipX, clipY);
			} else {
				g2.setClip((int) (xIndex * pageWidth) - rowHeader.getWidth(),
						(int) (blockHeightWithHeader * index), clipX, clipY);
			}
		} else {
			if (xIndex == 0) {
				if (index == 0) {
					g2.setClip((int) (xIndex * pageWidth), 0, clipX, clipY);
				} else {
					g2.setClip((int) (xIndex * pageWidth), (int) (blockHeightWithHeader
							+ blockHeightWithoutHeader * (index - 1)), clipX,
							clipY);
				}
			} else {
				if (index == 0) {
					g2.setClip((int) (xIndex * pageWidth)
							- rowHeader.getWidth(), 0, clipX, clipY);
				} else {
					g2
							.setClip(
									(int) (xIndex * pageWidth)
											- rowHeader.getWidth(),
									(int) (blockHeightWithHeader
											+ blockHeightWithoutHeader * (index - 1)),
									clipX, clipY);
				}
			}
		}
		PrintManager.bufferAndPaint(g2, this);
		// Move back to maintain proper offset relative to the
		// previously translated Graphics2D object
		if (pm.isShowHeader()) {
			g2.translate(xIndex * pageWidth - rh.getWidth(), (int) (blockHeightWithHeader * index));
		} else {
			if (index == 0) {
				g2.translate(xIndex * pageWidth - rh.getWidth(),
						(int) (blockHeightWithHeader * index));
			} else {
				g2.translate(xIndex * pageWidth - rh.getWidth(),
						(int) (blockHeightWithHeader + (blockHeightWithoutHeader * (index - 1))));
			}
		}
		if (index == 0 || ((index != 0) && pm.isShowHeader()) ) {
			// Move back to maintain proper offset relative to
			// previously translated Graphics2D object
			g2.translate(0, -headerHeightOnPage);
		}
		// Move back to maintain proper offset relative to previously
		// translated Graphics2D object
		g2.translate(-pm.getLeft() - 2, -pm.getTop() - 2);
		g2.translate(-pageFormat.getImageableX() * 1.3 / pm.getZoom(),
				-pageFormat.getImageableY() * 1.3 / pm.getZoom());

		// Restore colors
		this.getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
		this.setBackground((Color) UIManager.get("Table.background"));
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));

		return PAGE_EXISTS;
	}

	public int getHorizontalNumberOfPages() {
		computeValues();
		return totalHorizontalNumPages;
	}

	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}
}
