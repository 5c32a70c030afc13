/*
 * Shows a company's human resources in an editable SwingX table and also prints it as a grid of
 * pages. setProject builds a new HumanResourcesTableModel, reapplies widths, renderers and
 * editors, and wires the field listener and undo handler. setProject must run before a calendar
 * cell is edited, a rate cell is rendered or the edit-column dialog is opened, because all three
 * read project. setProjectView must run before any printing call, because computeValues and print
 * read the row header from projectView. A header popup hides visible columns, offers hidden ones
 * for insertion and edits the custom-field columns, which are the last 10 model columns.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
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
import com.raltalin.jpm.ui.ViewerManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.HumanResourcesTableModel;
import com.raltalin.jpm.ui.component.util.JCustomFormatedTextField;
import com.raltalin.jpm.ui.component.util.PositiveFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewHumanResource;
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
import java.text.ParseException;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.FilterPipeline;

/**
 * The table is also its own Printable and CustomPageable, so every page index maps back to this
 * table's print method.
 */
public class JHumanResourcesTable extends JXTable implements Printable, CustomPageable {
   private static final long serialVersionUID = 1L;

   /**
    * Print metrics shared by computeValues and print. They are recomputed on each page-count query
    * and each print call, so they reflect the current page format, zoom and margins.
    */
   private int totalVerticalNumPages;

   private int totalHorizontalNumPages;

   private double pageHeight;

   private double pageWidth;

   private double headerHeightOnPage;

   private double tableWidth;

   /**
    * Opened over the table header by a popup trigger; the items act on popupColumn.
    */
   protected JPopupMenu headerPopup;

   protected JMenuItem insertItem;

   protected JMenuItem hideItem;

   protected JMenuItem editItem;

   /**
    * View index of the header column under the last popup trigger; the hide, insert and edit
    * actions read it.
    */
   private int popupColumn;

   /**
    * Null until setProject is called.
    */
   private Task project;

   private FieldAdapter fieldHandler;

   /**
    * Holds UndoableEditListeners; it is also handed to the edit-column dialog.
    */
   private EventListenerList listeners = new EventListenerList();

   /**
    * Replaced on each setProject call after being detached from the table and the old model.
    */
   private UndoHandler undoHandler;

   private JProjectViewHumanResource projectView;

   /**
    * Starts with an empty model so column setup can run before any project is set; setProject
    * later swaps in a model bound to a company.
    */
   public JHumanResourcesTable() {
      super(new HumanResourcesTableModel());

      setColumnControlVisible(true);
      setSortable(false);

      // When true, a keystroke that starts editing also moves focus into the editor component; on
      // Mac the table keeps focus.
      if (SystemUtilities.isOSMac()) {
         setSurrendersFocusOnKeystroke(false);
      } else {
         setSurrendersFocusOnKeystroke(true);
      }

      setHeaderWidths();
      setRenderersAndEditors();

      headerPopup = new JPopupMenu();
      hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("hideColumn"));
      hideItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            // popupColumn is a view index, and getColumnExt(int) looks columns up by view index,
            // so the clicked column is the one hidden.
            getColumnExt(popupColumn).setVisible(false);
         }
      });

      insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("insertColumn") + "...");
      insertItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            // getColumns(true) includes hidden columns; removing the visible ones leaves only the
            // hidden ones that can be inserted.
            List columns = getColumns(true);
            columns.removeAll(getColumns());

            if (!columns.isEmpty()) {
               JInsertColumnDialog dialog = new JInsertColumnDialog(JHumanResourcesTable.this, columns, popupColumn);

               dialog.pack();
               dialog.setLocationRelativeTo(SwingCommon.getApplication());
               dialog.setVisible(true);
            }
         }
      });
      editItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("editColumn") + "...");
      editItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Dereferences project, so this action needs setProject to have run.
            JEditResourceColumnDialog dialog = new JEditResourceColumnDialog(JHumanResourcesTable.this, popupColumn, listeners, project.getCompany());

            dialog.pack();
            dialog.setLocationRelativeTo(SwingCommon.getApplication());
            dialog.setVisible(true);
         }
      });
      headerPopup.add(hideItem);
      headerPopup.add(insertItem);
      headerPopup.add(editItem);

      // Keeps the header of a custom-field column in step with its field name when the company's
      // FieldManager reports a rename.
      fieldHandler = new FieldAdapter() {
         @Override
         public void resourceNameChanged(FieldEvent e) {
            int resourceIndex = e.getResourceIndex();
            String name = e.getName();
            // The 10 custom field columns are the last columns of the model
            int columnIndex = getModel().getColumnCount() - 10 + resourceIndex;
            // Example: with 16 model columns and resourceIndex 3, columnIndex is 16 - 10 + 3 = 9.
            // The old name is read before the model rename, so the getColumnExt lookup below uses
            // the name the column had.
            String columnName = getModel().getColumnName(columnIndex);

            ((HumanResourcesTableModel) getModel()).setColumnName(columnIndex, name);

            getColumnExt(columnName).setHeaderValue(name);
            // The new header text may be wider or narrower, so the header is resized as well as
            // repainted.
            getTableHeader().resizeAndRepaint();
         }
      };

      getTableHeader().addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            showPopup(e);
         }

         @Override
         public void mouseReleased(MouseEvent e) {
            showPopup(e);
         }

         // Called on both press and release because platforms differ on which mouse event is the
         // popup trigger.
         private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
               popupColumn = getTableHeader().columnAtPoint(e.getPoint());

               if (popupColumn != -1) {
                  List columns = getColumns(true);
                  columns.removeAll(getColumns());

                  // Insert is enabled only if at least one column is currently hidden.
                  insertItem.setEnabled(!columns.isEmpty());

                  int modelColumn = convertColumnIndexToModel(popupColumn);

                  // Only the custom-field columns (the last 10 in the model) can be edited. The
                  // view index is converted first, because hidden or moved columns shift view
                  // indexes.
                  editItem.setEnabled(modelColumn >= getModel().getColumnCount() - 10 && popupColumn != -1);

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

      // Installs the application's shared actions and key bindings on this table.
      ActionMapper.getInstance().mapActions(this);
   }

   /**
    * Any requested mode is replaced by AUTO_RESIZE_OFF, so columns keep their set widths and wide
    * tables scroll horizontally.
    */
   @Override
   public void setAutoResizeMode(int mode) {
      super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
   }

   @Override
   public Component prepareEditor(TableCellEditor editor, int row, int column) {
      Component component = super.prepareEditor(editor, row, column);

      // Selecting all text means the first keystroke replaces the old cell value instead of
      // appending to it.
      if (component instanceof JTextComponent) {
         ((JTextField) component).selectAll();
      }

      return component;
   }

   /**
    * Filter pipelines are ignored; together with setSortable(false) in the constructor, rows stay
    * in model order.
    */
   @Override
   public void setFilters(FilterPipeline filters) {
      // Do nothing.
   }

   /**
    * Called again after every setModel, because a new model creates new columns with default
    * widths.
    */
   private void setHeaderWidths() {
      getColumn(HumanResourcesTableModel.RESOURCE_NAME).setPreferredWidth(250);

      // The rate columns are touched only under the same condition used in setRenderersAndEditors.
      if (!BuildFlags.VIEWER || ViewerManager.getInstance().isShowRate()) {
         getColumn(HumanResourcesTableModel.STANDARD_RATE).setPreferredWidth(100);
         getColumn(HumanResourcesTableModel.OVERTIME_RATE).setPreferredWidth(100);
      }

      getColumn(HumanResourcesTableModel.MAX_UNIT).setPreferredWidth(100);
      getColumn(HumanResourcesTableModel.CALENDAR).setPreferredWidth(150);
   }

   /**
    * Like setHeaderWidths, this must run after each model change, because the new columns come
    * without custom editors or renderers.
    */
   private void setRenderersAndEditors() {
      // A single combo box serves every calendar cell; CalendarEditor refills its model each time
      // editing starts.
      JComboBox comboBox = new JComboBox();
      getColumn(HumanResourcesTableModel.CALENDAR).setCellEditor(new CalendarEditor(comboBox));

      if (!BuildFlags.VIEWER || ViewerManager.getInstance().isShowRate()) {
         getColumn(HumanResourcesTableModel.STANDARD_RATE).setCellRenderer(new CostCellRenderer());
         getColumn(HumanResourcesTableModel.OVERTIME_RATE).setCellRenderer(new CostCellRenderer());
      }

      getColumn(HumanResourcesTableModel.MAX_UNIT).setCellEditor(new MaxUnitsCellEditor(new JCustomFormatedTextField()));

      getColumn(HumanResourcesTableModel.CALENDAR).setCellRenderer(new DefaultTableCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setHorizontalAlignment(SwingConstants.RIGHT);

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         }
      });
   }

   /**
    * Right-aligns hourly rates and prefixes them with the root task's currency unit.
    */
   protected class CostCellRenderer extends DefaultTableCellRenderer {
      private static final long serialVersionUID = 1L;

      public CostCellRenderer() {
         setHorizontalAlignment(SwingConstants.RIGHT);
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         setHorizontalAlignment(SwingConstants.RIGHT);

         return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }

      @Override
      protected void setValue(Object value) {
         if (value == null) {
            setText("");
         } else {
            Double cost = (Double) value;
            Formatter formatter = new Formatter();

            // Builds the pattern at render time. Example: unit "$" and 2 fraction digits give
            // "$%.2f/h", so 12.5 renders as "$12.50/h". The default Formatter locale decides the
            // decimal separator. This reads project, so setProject must have run.
            formatter.format(project.getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f/h", cost);
            setText(formatter.toString());
         }
      }
   }

   /**
    * Refills the combo for each edit, so calendars added to the company since the last edit
    * appear.
    */
   private class CalendarEditor extends DefaultCellEditor {
      private static final long serialVersionUID = 1L;

      public CalendarEditor(JComboBox comboBox) {
         super(comboBox);
      }

      @Override
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
         JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
         // The company's calendar list is copied into a new LinkedList, so inserting the extra
         // first entry leaves the company's list unchanged.
         List<Object> list = new LinkedList(project.getCompany().getCalendarList());
         // Index 0 is the "use company calendar" choice, ahead of the company's own calendars.
         list.add(0, I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
         comboBox.setModel(new DefaultComboBoxModel(list.toArray()));

         return comboBox;
      }
   }

   /**
    * Edits the max-units value through a JFormattedTextField limited by PositiveFormat.
    */
   protected class MaxUnitsCellEditor extends DefaultCellEditor {
      private static final long serialVersionUID = 1L;

      private JFormattedTextField maxUnitsField;

      private PositiveFormat format;

      public MaxUnitsCellEditor(JFormattedTextField textField) {
         super(textField);

         maxUnitsField = textField;
         maxUnitsField.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
         format = new PositiveFormat();
         // Replaces DefaultCellEditor's stock delegate, so values pass through the field's value
         // instead of its text.
         delegate = new MaxUnitsDelegate();
      }

      @Override
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
         // A new formatter factory is installed on every edit, so the field always parses with
         // PositiveFormat.
         maxUnitsField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(format)));
         maxUnitsField.setValue(value);

         return maxUnitsField;
      }

      private class MaxUnitsDelegate extends DefaultCellEditor.EditorDelegate {
         private static final long serialVersionUID = 1L;

         @Override
         public void setValue(Object value) {
            maxUnitsField.setValue(value);
         }

         @Override
         public Object getCellEditorValue() {
            // Returns the last committed value, not the raw text.
            return maxUnitsField.getValue();
         }

         @Override
         public boolean stopCellEditing() {
            try {
               // Pushes the typed text into the value before editing stops. If parsing fails the
               // exception is swallowed, so the field keeps its last valid value and editing still
               // ends.
               maxUnitsField.commitEdit();
            } catch (ParseException exception) {
               // Cannot parse input
            }

            return super.stopCellEditing();
         }
      }
   }

   /**
    * Switches the table to another project. It moves the field listener to the new company,
    * replaces the undo handler, builds a fresh model and reapplies all column setup.
    * ifLoadColumnSetting chooses whether saved column settings are then reapplied.
    */
   public void setProject(Task project, boolean ifLoadColumnSetting, UndoManager undoManager) {
      // On the first call there is no earlier project to detach from.
      if (this.project != null)
         this.project.getCompany().getFieldManager().removeFieldListener(fieldHandler);
      this.project = project;
      project.getCompany().getFieldManager().addFieldListener(fieldHandler);
      // The old handler is taken off both the table and the current model before the model is
      // replaced, so edits are not reported to the old UndoManager.
      removeUndoableEditListener(undoHandler);
      ((HumanResourcesTableModel) getModel()).removeUndoableEditListener(undoHandler);
      undoHandler = new UndoHandler(undoManager);

      HumanResourcesTableModel model = new HumanResourcesTableModel(this, project.getCompany());

      addUndoableEditListener(undoHandler);
      model.addUndoableEditListener(undoHandler);
      // setModel recreates the columns, which is why widths, renderers and editors are reapplied
      // on the next lines.
      setModel(model);
      setHeaderWidths();
      setRenderersAndEditors();
      // Custom columns CUSTOM_NAME1 to CUSTOM_NAME10 start hidden. They can be shown through the
      // header popup's insert item, or by the settings loaded below.
      for (int fieldIndex = 1; fieldIndex <= 10; ++fieldIndex) {
         getColumnExt(FieldManager.CUSTOM_NAME + fieldIndex).setVisible(false);
      }

      // Loaded last, so saved column settings are applied over the defaults set above.
      if (ifLoadColumnSetting) {
         ((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
      }
   }

   public void addUndoableEditListener(UndoableEditListener undoableEditListener) {
      listeners.add(UndoableEditListener.class, undoableEditListener);
   }

   public void removeUndoableEditListener(UndoableEditListener undoableEditListener) {
      listeners.remove(UndoableEditListener.class, undoableEditListener);
   }

   /**
    * getListeners returns an array, so listeners that remove themselves during dispatch do not
    * disturb the loop.
    */
   private void fireUndoableEditHappened(UndoableEditEvent undoEdit) {
      Object[] listenerList = listeners.getListeners(UndoableEditListener.class);

      for (int i = 0; i < listenerList.length; ++i) {
         ((UndoableEditListener) listenerList[i]).undoableEditHappened(undoEdit);
      }
   }

   /**
    * Fills the shared print fields for the current page format. The 1.3 / zoom factor turns
    * printable points into table units, and each margin also loses 2 more units. Fifty rows are
    * left out of every row count, matching getPrintSize.
    */
   private void computeValues() {
      PrintManager printManager = PrintManager.getInstance();
      PageFormat pageFormat = getPageFormat(0);

      // Example: imageable height 700 at zoom 1 with top and bottom margins of 30 gives 910 - 32 -
      // 32 = 846.
      pageHeight = 1.3d * pageFormat.getImageableHeight() / printManager.getZoom() - printManager.getTop() - 2 - printManager.getBottom() - 2;
      pageWidth = 1.3d * pageFormat.getImageableWidth() / printManager.getZoom() - printManager.getLeft() - 2 - printManager.getRight() - 2;
      // The row header is printed to the left of the columns, so its width counts toward the width
      // to be paged.
      tableWidth = getColumnModel().getTotalColumnWidth() + projectView.getRowHeader().getWidth();
      headerHeightOnPage = getTableHeader().getHeight();

      double tableRowHeight = getRowHeight();

      // With isShowHeader the column header repeats on every page, so each page holds rowsOnPage
      // rows. Otherwise only page 0 has a header: it holds rowsOnPage rows, and later pages use
      // the full height (rowsOnFirstPage).
      if (printManager.isShowHeader()) {
         int rowsOnPage = (int) ((pageHeight - headerHeightOnPage) / tableRowHeight);

         // Example: pageHeight 500, header 20 and row height 16 give rowsOnPage = 30. With 150
         // rows, 100 are counted, so ceil(100 / 30) = 4 pages.
         totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50d) / rowsOnPage);
      } else {
         int rowsOnFirstPage = (int) (pageHeight / tableRowHeight);
         int rowsOnPage = (int) ((pageHeight - headerHeightOnPage) / tableRowHeight);

         // Same example without a repeated header: rowsOnFirstPage = 31, so ceil((100 - 30) / 31)
         // + 1 = 3 + 1 = 4 pages.
         totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50d - rowsOnPage) / rowsOnFirstPage) + 1;
      }
      // Example: a table width of 1500 on pages 700 wide needs ceil(2.14) = 3 columns of pages.
      totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);

   }

   /**
    * Pages are numbered as a grid of vertical by horizontal pages, so the total is their product.
    */
   @Override
   public int getNumberOfPages() {
      computeValues();

      return totalHorizontalNumPages * totalVerticalNumPages;
   }

   public Dimension getPrintSize() {
      Dimension size = new Dimension();

      // Width is the row header plus the table; height leaves out 50 rows, as computeValues does.
      size.setSize(projectView.getRowHeader().getWidth() + getWidth(), getHeight() - 50 * getRowHeight());

      return size;
   }

   /**
    * The index is ignored; every page uses the application's current page format.
    */
   @Override
   public PageFormat getPageFormat(int arg0) throws IndexOutOfBoundsException {
      return SwingCommon.getApplication().getPageFormat();
   }

   @Override
   public Printable getPrintable(int arg0) throws IndexOutOfBoundsException {
      return this;
   }

   /**
    * Draws one page of the grid. Pages run across first: actualPage / totalHorizontalNumPages is
    * the page row and the remainder is the page column. The header, row header and body are each
    * painted through a clip after a translate that moves the wanted slice onto the page; each
    * translate is undone before the next part is placed.
    */
   @Override
   public int print(Graphics g, PageFormat pageFormat, int actualPage) throws PrinterException {
      PrintManager printManager = PrintManager.getInstance();
      Graphics2D g2 = (Graphics2D) g;

      computeValues();
      // Selection highlight is cleared, and header, row header and body are painted white for
      // print. The UIManager background colors are restored at every return point.
      clearSelection();
      getTableHeader().setBackground(Color.WHITE);
      projectView.getRowHeader().setBackground(Color.WHITE);
      setBackground(Color.WHITE);
      // Shrinks drawing by zoom / 1.3, the inverse of the factor computeValues uses, so table-unit
      // coordinates land on page points.
      g2.scale(1.0d / (1.3d / printManager.getZoom()), 1.0d / (1.3d / printManager.getZoom()));
      g2.setColor(Color.BLACK);
      computeValues();

      double tableRowHeight = getRowHeight();
      int rowsOnPage = (int) ((pageHeight - headerHeightOnPage) / tableRowHeight);
      int rowsOnFirstPage = (int) (pageHeight / tableRowHeight);
      double pageHeightWithHeader = rowsOnPage * tableRowHeight;
      double pageHeightWithoutHeader = rowsOnFirstPage * tableRowHeight;
      // Holds the number of horizontal pages; the comparison below uses it to find the last page
      // column.
      int currentHorizontalPage = totalHorizontalNumPages;

      // This check comes after the backgrounds are whitened, so this branch restores them before
      // returning NO_SUCH_PAGE.
      if (actualPage >= totalHorizontalNumPages * totalVerticalNumPages) {
         getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
         setBackground((Color) UIManager.get("Table.background"));
         projectView.getRowHeader().setBackground((Color) UIManager.get("TableHeader.background"));
         return Printable.NO_SUCH_PAGE;
      }

      // Moves to the imageable origin, expressed in table units because of the earlier scale.
      g2.translate(1.3d * pageFormat.getImageableX() / printManager.getZoom(), 1.3d * pageFormat.getImageableY() / printManager.getZoom());

      printManager.printBorders(g2, pageWidth, pageHeight);
      printManager.printTop(g2, pageWidth, pageHeight);
      printManager.printBottom(g2, pageWidth, pageHeight, project, this, actualPage);
      // Steps inside the margins and borders drawn by printBorders; this is undone near the end.
      g2.translate(printManager.getLeft() + 2, printManager.getTop() + 2);

      // Example: with 3 horizontal pages, actualPage 4 is verticalPage 1 and horizontalPage 1.
      int verticalPage = (actualPage / totalHorizontalNumPages);
      int horizontalPage = (actualPage % totalHorizontalNumPages);
      JRowHeader rowHeader = projectView.getRowHeader();
      int headerAndVisibleTableWidth;

      // Pages before the last page column show a full page width, except page column 0, which
      // gives up the row header's width. The last page column shows only what is left. Example:
      // 1500 - 2 * 700 = 100.
      if (horizontalPage < currentHorizontalPage - 1) {
         if (horizontalPage == 0) {
            headerAndVisibleTableWidth = (int) Math.ceil(pageWidth) - projectView.getRowHeader().getWidth();
         } else {
            headerAndVisibleTableWidth = (int) Math.ceil(pageWidth);
         }
      } else {
         headerAndVisibleTableWidth = (int) Math.ceil(tableWidth - horizontalPage * pageWidth);
      }

      int visibleTableHeight;

      // On the last page row, only the remaining rows are drawn. The offset counts rows already
      // placed on earlier page rows, using the same per-page counts as computeValues.
      if (verticalPage + 1== totalVerticalNumPages) {
         if (!printManager.isShowHeader()) {
            int lastRowsOffset;

            if (verticalPage == 0) {
               lastRowsOffset = 0;
            } else {
               lastRowsOffset = rowsOnPage + rowsOnFirstPage * (verticalPage - 1);
            }

            // Example without a repeated header, using 100 counted rows, rowsOnPage 30,
            // rowsOnFirstPage 31 and verticalPage 3: the offset is 30 + 31 * 2 = 92, so 8 rows are
            // drawn.
            visibleTableHeight = (int) Math.ceil(tableRowHeight * (getRowCount() - 50 - lastRowsOffset));
         } else {
            visibleTableHeight = (int) Math.ceil(tableRowHeight * (getRowCount() - 50 - rowsOnPage * verticalPage));
         }
      } else {
         if (!printManager.isShowHeader()) {
            if (verticalPage == 0) {
               // Without a repeated header, page row 0 shares its height with the header and so
               // holds rowsOnPage rows; later page rows hold rowsOnFirstPage rows.
               visibleTableHeight = (int) Math.ceil(pageHeightWithHeader);
            } else {
               visibleTableHeight = (int) Math.ceil(pageHeightWithoutHeader);
            }
         } else {
            visibleTableHeight = (int) Math.ceil(pageHeightWithHeader);
         }
      }

      // The column header is drawn on page row 0, and on every page row when isShowHeader is set.
      if ((verticalPage == 0) || (verticalPage != 0 && printManager.isShowHeader())) {
         // Shifts the current page column into view, leaving room for the row header on the left.
         g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), 0);

         // Print the table header
         if (horizontalPage == 0) {
            g2.setClip((int) (horizontalPage * pageWidth), 0, headerAndVisibleTableWidth, (int) Math.ceil(headerHeightOnPage));
         } else {
            g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), 0, headerAndVisibleTableWidth, (int) Math
                  .ceil(headerHeightOnPage));
         }

         PrintManager.bufferAndPaint(g2, getTableHeader());
         // Undoes the horizontal shift and moves down below the header, so the body starts under
         // it.
         g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), headerHeightOnPage);
      }

      // Print the row header
      if (horizontalPage == 0) {
         // The row header is drawn only on page column 0. The vertical shift moves the rows of the
         // current page row up onto this page.
         if (printManager.isShowHeader()) {
            g2.translate(-horizontalPage * pageWidth, -(int) (pageHeightWithHeader * verticalPage));
         } else {
            if (verticalPage == 0) {
               g2.translate(-horizontalPage * pageWidth, 0);
            } else {
               g2.translate(-horizontalPage * pageWidth, -(int) (pageHeightWithHeader + pageHeightWithoutHeader * (verticalPage - 1)));
            }
         }

         if (printManager.isShowHeader()) {
            // The clip starts at the same vertical offset, so only this page row's slice of the
            // row header is painted.
            g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader * verticalPage), rowHeader.getWidth(), visibleTableHeight);
         } else {
            if (verticalPage == 0) {
               g2.setClip((int) (horizontalPage * pageWidth), 0, rowHeader.getWidth(), visibleTableHeight);
            } else {
               g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader + pageHeightWithoutHeader * (verticalPage - 1)), rowHeader
                     .getWidth(), visibleTableHeight);
            }
         }

         // Print the row header
         PrintManager.bufferAndPaint(g2, rowHeader);

         if (printManager.isShowHeader()) {
            // Undoes the row-header shift before the body is positioned.
            g2.translate(horizontalPage * pageWidth, (int) (pageHeightWithHeader * verticalPage));
         } else {
            if (verticalPage == 0) {
               g2.translate(horizontalPage * pageWidth, 0);
            } else {
               g2.translate(horizontalPage * pageWidth, (int) (pageHeightWithHeader + pageHeightWithoutHeader * (verticalPage - 1)));
            }
         }
      }

      // Puts the body to the right of the row header and shifts it by the current page column and
      // page row, using the same offsets as the row header.
      if (printManager.isShowHeader()) {
         g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), -(int) (pageHeightWithHeader * verticalPage));
      } else {
         if (verticalPage == 0) {
            g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), 0);
         } else {
            g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), -(int) (pageHeightWithHeader + pageHeightWithoutHeader
                  * (verticalPage - 1)));
         }
      }

      // Beyond page column 0 the clip starts one row-header width earlier, matching the translate
      // that reserved that width on page column 0.
      if (printManager.isShowHeader()) {
         if (horizontalPage == 0) {
            g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader * verticalPage), headerAndVisibleTableWidth, visibleTableHeight);
         } else {
            g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), (int) (pageHeightWithHeader * verticalPage),
                  headerAndVisibleTableWidth, visibleTableHeight);
         }
      } else {
         if (horizontalPage == 0) {
            if (verticalPage == 0) {
               g2.setClip((int) (horizontalPage * pageWidth), 0, headerAndVisibleTableWidth, visibleTableHeight);
            } else {
               g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader + pageHeightWithoutHeader * (verticalPage - 1)),
                     headerAndVisibleTableWidth, visibleTableHeight);
            }
         } else {
            if (verticalPage == 0) {
               g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), 0, headerAndVisibleTableWidth, visibleTableHeight);
            } else {
               g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), (int) (pageHeightWithHeader + pageHeightWithoutHeader
                     * (verticalPage - 1)), headerAndVisibleTableWidth, visibleTableHeight);
            }
         }
      }

      // Print the table
      PrintManager.bufferAndPaint(g2, this);

      // Undoes the body shift. The vertical offset matches the one applied before the body was
      // painted, so the origin returns to where the header step left it.
      if (printManager.isShowHeader()) {
         g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (pageHeightWithHeader * verticalPage));
      } else {
         if (verticalPage == 0) {
            g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (pageHeightWithHeader * verticalPage));
         } else {
            g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (pageHeightWithHeader + pageHeightWithoutHeader
                  * (verticalPage - 1)));
         }
      }

      // Undoes the drop below the header, which happened only when the header was drawn.
      if ((verticalPage == 0) || (verticalPage != 0 && printManager.isShowHeader())) {
         g2.translate(0, -headerHeightOnPage);
      }

      // Undoes the margin translate and then the imageable-origin translate, in reverse order of
      // how they were applied.
      g2.translate(-printManager.getLeft() - 2, -printManager.getTop() - 2);
      g2.translate(-1.3d * pageFormat.getImageableX() / printManager.getZoom(), -1.3d * pageFormat.getImageableY() / printManager.getZoom());
      // Restores the look-and-feel backgrounds, so the on-screen table is not left white after
      // printing.
      getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
      setBackground((Color) UIManager.get("Table.background"));
      rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));

      return Printable.PAGE_EXISTS;
   }

   /**
    * Recomputes before answering, so the count follows the current page format and zoom.
    */
   @Override
   public int getHorizontalNumberOfPages() {
      computeValues();

      return totalHorizontalNumPages;
   }

   /**
    * Recomputes for the same reason as getHorizontalNumberOfPages.
    */
   @Override
   public int getVerticalNumberOfPages() {
      computeValues();

      return totalVerticalNumPages;
   }

   public JProjectViewHumanResource getProjectView() {
      return projectView;
   }

   public void setProjectView(JProjectViewHumanResource projectView) {
      this.projectView = projectView;
   }

   public Task getProject() {
      return project;
   }
}
