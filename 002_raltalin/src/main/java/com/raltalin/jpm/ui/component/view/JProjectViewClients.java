/*
 * Shows a company's clients as a table above a detail panel, which starts hidden, with insert,
 * delete, cut, copy and paste commands and a details toggle reachable from the toolbar, a context
 * menu and keyboard shortcuts. createContents builds the split pane, and createToolBar calls
 * setPopup to create the actions before placing them as buttons; setProject then passes the
 * project and undo manager to the table. Each edit goes through the Company held by the table's
 * ClientsTableModel, is wrapped in an undoable edit and is announced through
 * fireUndoableEditHappened. Selection changes call updateToolbar. updateDetailsAndToolbar enables
 * actions from the user's rights and the clipboard contents, and fills the detail panel. The table
 * does the printing for the CustomPageable methods.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.action.ClientSelection;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.component.JClientDetailView;
import com.raltalin.jpm.ui.component.JClientsTable;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.ClientsTableModel;
import com.raltalin.jpm.undo.ClientDeleteEdit;
import com.raltalin.jpm.undo.ClientInsertEdit;
import com.raltalin.jpm.undo.DeleteEmptyClientsEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.util.ExcelAdapter;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Builds the client table, its actions and the detail panel. Editing commands are only wired up
 * when BuildFlags.VIEWER is false, while the details toggle exists in every build.
 */
public class JProjectViewClients extends JProjectView implements CustomPageable
{
   private static final long serialVersionUID = 1L;
   /**
    * Created in createContentsClientTable. Its model's Company is the object every action edits,
    * and its selection decides which rows they act on.
    */
   private JClientsTable clientTable;
   /**
    * Hidden until detailsAction toggles it. updateDetailsAndToolbar sets its client from the
    * selection.
    */
   private JClientDetailView clientView;
   /**
    * Row header for the table's scroll pane. setProject points it at the table's current model,
    * and print gives it a white background while printing.
    */
   private JRowHeader rowHeader;
   /**
    * Toolbar toggle bound to detailsAction. Its selected state is set by that action rather than
    * by its own click.
    */
   private JToggleButton infoButton;
   /**
    * Context menu check box that mirrors infoButton. Clicking it forwards to infoButton.
    */
   private JCheckBoxMenuItem infoItem;
   /**
    * The five editing actions are created in setPopup, start disabled in createToolBar, and are
    * later enabled or disabled by updateDetailsAndToolbar.
    */
   private Action insertAction;
   private Action deleteAction;
   private Action cutAction;
   private Action copyAction;
   private Action pasteAction;
   private Action detailsAction;
   /**
    * Context menu filled in setPopup and shown by the table's mouse listener.
    */
   private JPopupMenu popupMenu;
   /**
    * Vertical split with the table on top and clientView below. detailsAction changes its divider
    * when showing or hiding the panel.
    */
   private JSplitPane splitPane;

   /**
    * Wraps the client table in a scroll pane with a row header and corner pieces, and registers
    * the selection listener that refreshes the toolbar.
    */
   private JPanel createContentsClientTable()
   {
      JPanel tableContent = new JPanel();
      tableContent.setLayout(new GridBagLayout());
      Insets myInsets = new Insets(0, 0, 0, 0);

      // Viewer builds get a table whose cells all refuse editing, so values can be looked at but
      // not changed.
      if (BuildFlags.VIEWER)
      {
         clientTable = new JClientsTable()
         {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column)
            {
               return false;
            }
         };
      }
      else
      {
         clientTable = new JClientsTable();
      }
      clientTable.setProjectView(this);
      clientTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(ListSelectionEvent event)
         {
            // Only acts once the selection has settled, so dragging across rows refreshes the
            // toolbar once rather than at every intermediate step.
            if (event.getValueIsAdjusting() == false)
            {
               updateToolbar();
            }
         }
      });

      JScrollPane scrollPane = new JScrollPane(clientTable);
      // Gives the empty area below the last row the table's own background instead of the viewport
      // default.
      scrollPane.getViewport().setBackground(clientTable.getBackground());
      rowHeader = new JRowHeader(clientTable);
      scrollPane.setRowHeaderView(rowHeader);
      // Both left corners get a JCorner so the gaps beside the column header and the horizontal
      // scroll bar are filled next to the row header.
      scrollPane.setCorner("UPPER_LEFT_CORNER", new JCorner());
      scrollPane.setCorner("LOWER_LEFT_CORNER", new JCorner());

      // Weights of 1 and fill BOTH let the scroll pane take all space in the panel, with an
      // internal horizontal padding of 9.
      tableContent.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, myInsets, 9, 0));

      return tableContent;
   }

   /**
    * Creates the detail panel hidden. It becomes visible only through detailsAction.
    */
   private JPanel createContentsClient()
   {
      clientView = new JClientDetailView();
      clientView.setVisible(false);
      return clientView;
   }

   /**
    * Creates the popup menu before the split pane, because setPopup, called later from
    * createToolBar, adds its items to this instance. The table gets a 0.7 resize weight, so it
    * receives 70 percent of any extra height.
    */
   @Override
   protected JPanel createContents()
   {
      JPanel content = new JPanel(new BorderLayout());
      popupMenu = new JPopupMenu();

      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsClientTable(), createContentsClient());
      splitPane.setResizeWeight(0.7);
      splitPane.setDividerSize(5);
      splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
      content.add(splitPane, BorderLayout.CENTER);
      // Starts the detail panel with no client. updateDetailsAndToolbar later fills it when
      // exactly one client row is selected.
      clientView.setClient(null);
      return content;
   }

   /**
    * Passes the project, edit permission and undo manager to the table after the superclass. The
    * row header is pointed at the table's model only after the table has taken the project, so it
    * uses the model the table holds at that point.
    */
   @Override
   public void setProject(Task newProject, boolean canEdit, UndoManager newUndoManager)
   {
      super.setProject(newProject, canEdit, newUndoManager);
      clientTable.setProject(newProject, canEdit, newUndoManager);
      rowHeader.setTableModel(clientTable.getModel());
   }

   /**
    * setPopup must run first because it creates the action objects that the buttons below wrap.
    * Without it, every button would get a null action.
    */
   @Override
   protected void createToolBar()
   {
      super.createToolBar();
      setPopup();

      // setAction replaces the icon passed here with the detailsAction icon, which is built from
      // the same image file.
      infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
      infoButton.setAction(detailsAction);

      // All editing actions start disabled. They only become enabled once updateDetailsAndToolbar
      // evaluates a selection.
      insertAction.setEnabled(false);
      deleteAction.setEnabled(false);
      cutAction.setEnabled(false);
      copyAction.setEnabled(false);
      pasteAction.setEnabled(false);

      // Viewer builds show only the details toggle. Other builds add insert and delete, then cut,
      // copy and paste, each group followed by a separator.
      if (!BuildFlags.VIEWER)
      {
         JButton insertButton = new JButton(insertAction);
         // Non-focusable buttons leave keyboard focus on the table, so its selection and key
         // bindings stay active after a toolbar click.
         insertButton.setFocusable(false);
         toolBar.add(insertButton);

         JButton deleteButton = new JButton(deleteAction);
         deleteButton.setFocusable(false);
         toolBar.add(deleteButton);

         toolBar.addSeparator();

         JButton cutButton = new JButton(cutAction);
         cutButton.setFocusable(false);
         toolBar.add(cutButton);

         JButton copyButton = new JButton(copyAction);
         copyButton.setFocusable(false);
         toolBar.add(copyButton);

         JButton pasteButton = new JButton(pasteAction);
         pasteButton.setFocusable(false);
         toolBar.add(pasteButton);

         toolBar.addSeparator();
      }

      toolBar.add(infoButton);
   }

   /**
    * Creates all six actions with platform-specific shortcuts and tooltips, binds them to the
    * table's key maps, fills the context menu, and adds the mouse listener that opens it.
    */
   private void setPopup()
   {

      // On Mac each shortcut uses the Command key, and insert becomes Command+Enter. Elsewhere it
      // is Insert, Delete and Ctrl combinations.
      KeyStroke insertKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
      KeyStroke deleteKS = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
      KeyStroke cutKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
      KeyStroke copyKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
      KeyStroke pasteKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
      KeyStroke detailsKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);

      insertAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/insertLine.png")))
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Only works with exactly one row selected. The new client, given a fresh id from the
            // company's generator, is inserted at that row's index, pushing the selected client
            // down.
            if (clientTable.getSelectedRowCount() == 1)
            {
               int position = clientTable.getSelectedRow();
               Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();
               Client client = new Client(company.getIdGenerator().getNewId());
               // The edit object is built before company.addClient changes the list, and is then
               // passed to the undo listeners through fireUndoableEditHappened.
               ClientInsertEdit edit = new ClientInsertEdit(company, client, position, false, "06/10/2009 13:14:00");
               company.addClient(position, client);
               UndoableEditEvent editEvent = new UndoableEditEvent(this, edit);
               fireUndoableEditHappened(editEvent);
               // Selects the inserted row, which now sits at the old selection's index.
               clientTable.setRowSelectionInterval(position, position);
            }
         }
      };
      insertAction.putValue(Action.ACCELERATOR_KEY, insertKS);
      // The tooltip is HTML so the Mac variant can show the Command symbol and return arrow as
      // character entities.
      String tooltip = "<html>";
      if (SystemUtilities.isOSMac())
         tooltip += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (&#8984;&crarr;)";
      else
         tooltip += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (Insert)";
      tooltip += "</html>";
      insertAction.putValue(Action.SHORT_DESCRIPTION, tooltip);

      deleteAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/delete.png")))
      {

         private static final long serialVersionUID = 1L;

         // Deletes every selected client and records the result as a single compound undo step.
         // updateDetailsAndToolbar disables this action when no row is selected, which this code
         // relies on because it reads the last selected index directly.
         @Override
         public void actionPerformed(ActionEvent e)
         {
            int[] selectedRows = clientTable.getSelectedRows();
            int selectedRowsNumber = selectedRows.length;
            // JTable returns selected rows in ascending order, so this is the highest selected
            // index. It is used afterwards to choose the row to select.
            int lastIndex = selectedRows[selectedRowsNumber - 1];
            Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();
            List<Client> selectedClients = new LinkedList<Client>();

            // Client objects are collected before any removal, because removing one shifts the
            // indices of all later rows. Rows at or past getClientsNumber have no client behind
            // them and are skipped.
            for (int i = 0; i < selectedRows.length; i++)
            {
               int select = selectedRows[i];
               if (select < company.getClientsNumber())
                  selectedClients.add(company.getClientAt(select));
            }
            CompoundEdit allEdits = new ExtendedCompoundEdit();
            for (Client client : selectedClients)
            {
               // The position is looked up again for each client, since earlier removals in this
               // loop have already moved it.
               int position = company.getClientIndex(client);
               ClientDeleteEdit clientEdit = new ClientDeleteEdit(company, client, position, "06/10/2009 13:15:00");
               company.removeClient(client);
               // The clients returned by removeEmptyClients after each removal are wrapped in a
               // DeleteEmptyClientsEdit. The compound edit therefore records them together with
               // the client delete.
               List<Client> removedClients = company.removeEmptyClients();
               DeleteEmptyClientsEdit emptyEdit = new DeleteEmptyClientsEdit(company, removedClients, "26/02/10 15:53:00");
               allEdits.addEdit(clientEdit);
               allEdits.addEdit(emptyEdit);
            }
            // end closes the compound edit so it can be undone as one unit before it is sent to
            // the listeners.
            allEdits.end();
            UndoableEditEvent editEvent = new UndoableEditEvent(this, allEdits);
            fireUndoableEditHappened(editEvent);
            // Selects the row that follows the deleted block. For example, selected rows 2, 3 and
            // 4 give 4 - 3 + 1 = 2. If the last selected row was the last table row (checked after
            // deletion) and pos is not 0, the selection moves up by one.
            int pos = lastIndex - selectedRowsNumber + 1;
            if ((pos != 0) && (lastIndex == clientTable.getRowCount() - 1))
            {
               --pos;
            }
            clientTable.setRowSelectionInterval(pos, pos);
         }
      };
      deleteAction.putValue(Action.ACCELERATOR_KEY, deleteKS);
      deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("client.delete") + " (Delete)");

      cutAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/cut.png")))
      {
         private static final long serialVersionUID = 1L;

         // Puts clones of the selected non-empty clients on the clipboard, as copyAction does,
         // then removes the originals as one compound undo step.
         @Override
         public void actionPerformed(ActionEvent e)
         {
            int[] selectedRows = clientTable.getSelectedRows();

            if (clientTable.getSelectedRowCount() == 0)
            {
               return;
            }

            Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();
            // Sorting keeps the clipboard list in table order.
            Arrays.sort(selectedRows);
            List<Client> selectedClients = new LinkedList<Client>();
            CompoundEdit allEdits = new ExtendedCompoundEdit();

            for (int i = 0; i < selectedRows.length; i++)
            {
               if (selectedRows[i] < company.getClientsNumber())
               {
                  Client task = company.getClientAt(selectedRows[i]);
                  // Rows whose client isEmpty are left off the clipboard and are also left in
                  // place by the removal below.
                  if (!task.isEmpty()) // don't copy rows without values
                  {
                     selectedClients.add(task);
                  }
               }
            }

            // The list returned by Company.cloneClients, which is given the project company's id
            // generator, goes into the clipboard, not the selected list itself.
            List<Client> copiedClients = Company.cloneClients(selectedClients, project.getCompany().getIdGenerator(), false);

            // The selection carries both the client list and a text form of the table from
            // ExcelAdapter, so other applications can paste plain text.
            ClientSelection clientSelection = new ClientSelection(copiedClients, ExcelAdapter.toString(clientTable));
            Toolkit toolKit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolKit.getSystemClipboard();
            clipboard.setContents(clientSelection, null);

            // BLOCK_UPDATE stays true for the whole removal. The finally block resets it and calls
            // updateToolbar once, even if an exception is thrown, so the toolbar matches the final
            // selection.
            BLOCK_UPDATE = true;
            try
            {
               for (Client obj : selectedClients)
               {
                  // Each removal records its own delete edit plus the edit for the empty clients
                  // removed after it, in the same order as deleteAction.
                  ClientDeleteEdit deleteEdit = new ClientDeleteEdit(company, (Client) obj, company.getClientIndex((Client) obj), "06/10/2009 13:15:01");
                  company.removeClient(obj);
                  allEdits.addEdit(deleteEdit);
                  List<Client> removedClients = company.removeEmptyClients();
                  allEdits.addEdit(new DeleteEmptyClientsEdit(company, removedClients, "26/02/10 15:53:00"));
               }
               allEdits.end();
               UndoableEditEvent editEvent = new UndoableEditEvent(this, allEdits);
               fireUndoableEditHappened(editEvent);

               // Adds the index that getClientIndex now reports for each cut client to the
               // selection, and scrolls to the last one processed.
               int number = 0;
               for (Client obj : selectedClients)
               {
                  number = company.getClientIndex((Client) obj);
                  clientTable.getSelectionModel().addSelectionInterval(number, number);
               }
               clientTable.scrollRowToVisible(number);
            }
            finally
            {
               BLOCK_UPDATE = false;
               updateToolbar();
            }
         }
      };
      cutAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("cut"));
      cutAction.putValue(Action.ACCELERATOR_KEY, cutKS);

      copyAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/copy.png")))
      {
         private static final long serialVersionUID = 1L;

         // Puts clones of the selected non-empty client rows on the clipboard without changing the
         // company. Nothing happens when no row is selected.
         @Override
         public void actionPerformed(ActionEvent e)
         {
            int[] selectedRows = clientTable.getSelectedRows();

            if (clientTable.getSelectedRowCount() == 0)
            {
               return;
            }

            Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();
            Arrays.sort(selectedRows);
            List<Client> selectedClients = new LinkedList<Client>();

            for (int i = 0; i < selectedRows.length; i++)
            {
               if (selectedRows[i] < company.getClientsNumber())
               {
                  Client task = company.getClientAt(selectedRows[i]);
                  if (!task.isEmpty()) // don't copy rows without values
                  {
                     selectedClients.add(task);
                  }
               }
            }

            List<Client> copiedClients = Company.cloneClients(selectedClients, project.getCompany().getIdGenerator(), false);

            ClientSelection clientSelection = new ClientSelection(copiedClients, ExcelAdapter.toString(clientTable));
            Toolkit toolKit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolKit.getSystemClipboard();
            clipboard.setContents(clientSelection, null);
         }
      };
      copyAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("copy"));
      copyAction.putValue(Action.ACCELERATOR_KEY, copyKS);

      pasteAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/paste.png")))
      {
         private static final long serialVersionUID = 1L;

         // Pastes at the first selected row. Client-list clipboard content is inserted as new
         // clients, while plain text is written cell by cell. Nothing happens without a selection.
         @Override
         public void actionPerformed(ActionEvent e)
         {
            if (clientTable.getSelectedRowCount() == 0)
            {
               return;
            }

            BLOCK_UPDATE = true;
            try
            {
               Toolkit tk = Toolkit.getDefaultToolkit();
               Clipboard clipboard = tk.getSystemClipboard();
               Transferable transferable = clipboard.getContents(null);
               Object transferData = null;
               try
               {
                  if (transferable != null)
                  {
                     // The client-list flavor is checked before plain text because ClientSelection
                     // also offers a text form, and this branch keeps the full client objects.
                     if (transferable.isDataFlavorSupported(CustomFlavor.clientListFlavor))
                     {
                        CompoundEdit allEdits = new ExtendedCompoundEdit();
                        int select = clientTable.getSelectedRow();

                        Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();
                        // When the target row lies past the last client, empty clients are
                        // inserted through the model first so the index exists. For example, with
                        // 3 clients and row 5 selected, 2 are requested. Those inserts join the
                        // same compound edit.
                        if (select > company.getClientsNumber())
                        {
                           ((ClientsTableModel) clientTable.getModel()).insertEmptyClients(select - company.getClientsNumber(), allEdits);
                        }

                        transferData = transferable.getTransferData(CustomFlavor.clientListFlavor);
                        List<Client> copiedClients;
                        // The clipboard clients are cloned again with ids from the project's
                        // generator before insertion, so pasting the same content twice creates
                        // separate client objects.
                        copiedClients = Company.cloneClients((List<Client>) transferData, project.getCompany().getIdGenerator(), true);
                        clientTable.getSelectionModel().clearSelection();

                        // Inserting each client at select and then incrementing it keeps the
                        // clipboard order. Each new row is added to the selection, which was
                        // cleared just before.
                        for (Client client : copiedClients)
                        {
                           allEdits.addEdit(new ClientInsertEdit(company, client, select, true, "06/10/2009 13:14:01"));
                           company.addClient(select, client);
                           clientTable.getSelectionModel().addSelectionInterval(select, select);
                           ++select;
                        }
                        allEdits.end();

                        UndoableEditEvent editEvent = new UndoableEditEvent(this, allEdits);
                        fireUndoableEditHappened(editEvent);
                     }
                     else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
                     {
                        // Text is pasted as a grid starting at the first selected row and column.
                        // Lines are split on newline and cells on tab.
                        int startRow = (clientTable.getSelectedRows())[0];
                        int startCol = (clientTable.getSelectedColumns())[0];
                        try
                        {
                           String trString = (String) (Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor));

                           StringTokenizer st1 = new StringTokenizer(trString, "\n");
                           for (int i = 0; st1.hasMoreTokens(); i++)
                           {
                              String rowString = st1.nextToken();
                              StringTokenizer st2 = new StringTokenizer(rowString, "\t");
                              // For example, start row 2, start column 1 and text "a\tb\nc" set
                              // (2,1)=a, (2,2)=b and (3,1)=c. Cells that would fall outside the
                              // table's current row or column count are dropped. StringTokenizer
                              // returns no empty tokens, so an empty cell between two tabs is not
                              // counted as a column.
                              for (int j = 0; st2.hasMoreTokens(); j++)
                              {
                                 String value = st2.nextToken();
                                 // Values go through clientTable.setValueAt, so each cell is
                                 // changed through the table and its model, not directly on the
                                 // Company.
                                 if (((startRow + i) < clientTable.getRowCount()) && ((startCol + j) < clientTable.getColumnCount()))
                                 {
                                    clientTable.setValueAt(value, startRow + i, startCol + j);
                                 }
                              }
                           }
                        }
                        catch (Exception ex)
                        {
                           ex.printStackTrace();
                           LOGGER.logException("Error:", ex);
                        }
                     }
                  }
               }
               catch (UnsupportedFlavorException ufe)
               {
                  LOGGER.logException("Error:", ufe);
                  ufe.printStackTrace();
               }
               catch (IOException ieo)
               {
                  LOGGER.logException("Error:", ieo);
                  ieo.printStackTrace();
               }
            }
            finally
            {
               BLOCK_UPDATE = false;
               updateToolbar();
            }
         }
      };
      pasteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("paste"));
      pasteAction.putValue(Action.ACCELERATOR_KEY, pasteKS);

      detailsAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")))
      {
         private static final long serialVersionUID = 1L;

         // Toggles the detail panel. Opening it calls setDividerLocation(-1) so the split pane
         // lays out from the components' preferred sizes, and restores a 5-pixel divider. Closing
         // it sets the divider size to 0 so no bar is left.
         @Override
         public void actionPerformed(ActionEvent e)
         {

            if (!clientView.isVisible())
            {
               clientView.setVisible(true);
               // Both the toolbar toggle and the menu check box are set here. A click on either
               // one therefore ends with both matching the panel's visibility.
               infoButton.setSelected(true);
               infoItem.setSelected(true);
               splitPane.setDividerLocation(-1);
               splitPane.setDividerSize(5);
            }
            else
            {
               clientView.setVisible(false);
               infoButton.setSelected(false);
               infoItem.setSelected(false);
               splitPane.setDividerSize(0);
            }
         }
      };
      tooltip = "<html>";
      if (SystemUtilities.isOSMac())
         tooltip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
      else
         tooltip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
      tooltip += "</html>";
      detailsAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
      detailsAction.putValue(Action.ACCELERATOR_KEY, detailsKS);

      // Key bindings go on the table's maps. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes them fire
      // when the table or a component inside it, such as a cell editor, has focus. Viewer builds
      // bind only the details shortcut.
      ActionMap actionMap = clientTable.getActionMap();
      if (!BuildFlags.VIEWER)
      {
         actionMap.put("insert", insertAction);
         actionMap.put("delete", deleteAction);
         actionMap.put("cut", cutAction);
         actionMap.put("copy", copyAction);
         actionMap.put("paste", pasteAction);
      }
      actionMap.put("details", detailsAction);

      InputMap inputMap = clientTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      if (!BuildFlags.VIEWER)
      {
         inputMap.put(insertKS, "insert");
         inputMap.put(deleteKS, "delete");
         inputMap.put(cutKS, "cut");
         inputMap.put(copyKS, "copy");
         inputMap.put(pasteKS, "paste");
      }
      inputMap.put(detailsKS, "details");

      if (!BuildFlags.VIEWER)
      {
         // Menu items reuse the actions, so they share the enabled state. Each item is given its
         // own text because the actions were created without a name.
         JMenuItem menuItem = new JMenuItem(insertAction);
         menuItem.setText(I18nTexts.I18N_ACTIONS.getString("insertLine"));
         popupMenu.add(menuItem);

         menuItem = new JMenuItem(deleteAction);
         menuItem.setText(I18nTexts.I18N_ACTIONS.getString("client.delete"));
         popupMenu.add(menuItem);
         popupMenu.addSeparator();

         menuItem = new JMenuItem(cutAction);
         menuItem.setText(I18nTexts.I18N_ACTIONS.getString("cut"));
         popupMenu.add(menuItem);

         menuItem = new JMenuItem(copyAction);
         menuItem.setText(I18nTexts.I18N_ACTIONS.getString("copy"));
         popupMenu.add(menuItem);

         menuItem = new JMenuItem(pasteAction);
         menuItem.setText(I18nTexts.I18N_ACTIONS.getString("paste"));
         popupMenu.add(menuItem);
         popupMenu.addSeparator();
      }

      infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.client"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
      infoItem.setAccelerator(detailsKS);
      infoItem.setSelected(false);
      // Forwards to infoButton.doClick so detailsAction runs, and that action then sets this
      // item's selected state.
      infoItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            infoButton.doClick();
         }
      });
      popupMenu.add(infoItem);

      clientTable.addMouseListener(new MouseAdapter()
      {
         // Both press and release are checked because the platform decides which of the two is the
         // popup trigger.
         @Override
         public void mousePressed(MouseEvent e)
         {
            showPopup(e);
         }

         @Override
         public void mouseReleased(MouseEvent e)
         {
            showPopup(e);
         }

         private void showPopup(MouseEvent e)
         {
            if (e.isPopupTrigger())
            {
               // A right-click on an unselected row replaces the selection with that row. A click
               // inside the current selection keeps a multi-row selection for the menu command.
               int row = clientTable.rowAtPoint(e.getPoint());
               int[] selectedRows = clientTable.getSelectedRows();
               boolean found = false;
               if (selectedRows != null)
               {
                  for (int i = 0; i < selectedRows.length; i++)
                  {
                     if (selectedRows[i] == row)
                     {
                        found = true;
                     }
                  }
               }
               if (!found)
               {
                  clientTable.getSelectionModel().setSelectionInterval(row, row);
               }
               popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
         }
      });
   }

   /**
    * Rebuilds the enabled state of every editing action from the selection, the current user's
    * rights and the clipboard. It also shows a client in the detail panel only when exactly one
    * row is selected.
    */
   @Override
   protected void updateDetailsAndToolbar()
   {
      // The panel is cleared first, so any selection other than a single client row leaves it
      // empty.
      clientView.setClient(null);
      int selectedRowCount = clientTable.getSelectedRowCount();
      int[] selectedRows = clientTable.getSelectedRows();
      User user = SessionManager.getInstance().getUser();
      if (selectedRowCount != 0)
      {
         Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();

         // Insert needs exactly one selected row that holds a client, plus the add right.
         if (selectedRowCount == 1)
         {
            if (selectedRows[0] < company.getClientsNumber())
            {
               insertAction.setEnabled(Right.canAddClients(user));
            }
            else
            {
               insertAction.setEnabled(false);
            }
         }
         else
         {
            insertAction.setEnabled(false);
         }

         // Only selected rows that hold a client count here. Cut is disabled when such a row
         // exists and the user lacks the delete right. Copy is enabled when at least one such row
         // has a non-empty client.
         boolean allSelectedCanDelete = true;
         boolean allSelectedAreEmpty = false;
         for (int i = 0; i < selectedRows.length; i++)
         {
            if (selectedRows[i] < company.getClientsNumber())
            {
               // check if all selected items are empty, otherwise copy has to be activated
               if (!company.getClientAt(selectedRows[i]).isEmpty())
               {
                  allSelectedAreEmpty = true;
               }

               if (!Right.canDeleteClients(user))
               {
                  allSelectedCanDelete = false;
               }
            }
         }
         // Delete depends only on the delete right, whichever rows are selected.
         deleteAction.setEnabled(Right.canDeleteClients(user));
         cutAction.setEnabled(allSelectedCanDelete);
         copyAction.setEnabled(allSelectedAreEmpty);
         Toolkit tk = Toolkit.getDefaultToolkit();
         Clipboard clipboard = tk.getSystemClipboard();
         Transferable transferable = clipboard.getContents(null);
         // Paste needs clipboard content in the client-list or text flavor, plus the add right.
         if ((transferable != null) && ((transferable.isDataFlavorSupported(CustomFlavor.clientListFlavor)) || (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))))
         {
            pasteAction.setEnabled(Right.canAddClients(user));
         }
         else
         {
            pasteAction.setEnabled(false);
         }
      }
      else
      {
         insertAction.setEnabled(false);
         deleteAction.setEnabled(false);
         cutAction.setEnabled(false);
         copyAction.setEnabled(false);
         pasteAction.setEnabled(false);
      }

      ListSelectionModel selectionModel = clientTable.getSelectionModel();
      int min = selectionModel.getMinSelectionIndex();
      int max = selectionModel.getMaxSelectionIndex();
      // min equals max only when one row, or none (-1), is selected. The -1 case and rows past the
      // last client leave the panel empty.
      if (min == max)
      {
         if (min != -1)
         {
            Company company = ((ClientsTableModel) clientTable.getModel()).getCompany();
            if (min < company.getClientsNumber())
            {
               Client c = company.getClientAt(min);
               clientView.setClient(c);
            }
         }
      }
   }

   /**
    * Renders a page through the table. The row header is switched to white for printing and then
    * back to the look-and-feel's table header background.
    */
   public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
   {
      rowHeader.setBackground(Color.WHITE);
      int pageIndexReached = clientTable.print(graphics, pageFormat, pageIndex);
      rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
      return pageIndexReached;
   }

   /**
    * The remaining pageable methods pass straight through to the table's own pagination.
    */
   public int getNumberOfPages()
   {
      return clientTable.getNumberOfPages();
   }

   public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
   {
      return clientTable.getPageFormat(pageIndex);
   }

   public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
   {
      return clientTable.getPrintable(pageIndex);
   }

   @Override
   public int getHorizontalNumberOfPages()
   {
      return clientTable.getHorizontalNumberOfPages();
   }

   @Override
   public int getVerticalNumberOfPages()
   {
      return clientTable.getVerticalNumberOfPages();
   }

   @Override
   public Dimension getPrintSize()
   {
      return clientTable.getPrintSize();
   }

   public JClientsTable getClientTable()
   {
      return clientTable;
   }

   public JRowHeader getRowHeader()
   {
      return rowHeader;
   }

   public JSplitPane getSplitPane()
   {
      return splitPane;
   }

   /**
    * Sets the toolbar toggle and the menu check box to match the detail panel's current
    * visibility, for cases where that visibility changed without detailsAction.
    */
   public void updateInfoButtons()
   {
      infoButton.setSelected(clientView.isVisible());
      infoItem.setSelected(clientView.isVisible());
   }

   public JToggleButton getInfoButton()
   {
      return infoButton;
   }
}
