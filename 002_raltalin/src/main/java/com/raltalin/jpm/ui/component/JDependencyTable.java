/*
 * Swing table that shows the dependencies of the model's tasks, one row per entry, with a task
 * column, a dependency-type column and a lag column, and lets the user edit and delete them. The
 * constructor builds the editable task combo with auto-completion, the delete and go-to-task
 * actions and their popup menu. setModel installs column widths, the shared type editor, and the
 * lag editor and renderer, and calls the subclass hooks for the task column. Deleting dependencies
 * and changing a lag's unit are published as undoable edits to listeners registered through
 * addUndoableEditListener. The last row is left out by delete and go-to-task, and
 * highlightNextInputCell selects it.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.AbstractDependencyTableModel;
import com.raltalin.jpm.ui.component.model.DependencyTableModel;
import com.raltalin.jpm.ui.component.model.PredecessorsTableModel;
import com.raltalin.jpm.ui.component.renderer.CellEditorInvertedColorAndBorderModel;
import com.raltalin.jpm.ui.component.renderer.ComboBoxRenderer;
import com.raltalin.jpm.ui.component.util.ComboBoxCompletion;
import com.raltalin.jpm.ui.component.util.LagFormat;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JGanttTreeTable;
import com.raltalin.jpm.undo.DependencyUnitEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskRemoveDependencyEdit;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Subclasses only supply the task-column editor and renderer through setTaskEditor and
 * setTaskRenderer; everything else is set up here and re-applied on every setModel call.
 */
public abstract class JDependencyTable extends JXTable {
    private static final long                 serialVersionUID        = 1L;

    protected Action                          deleteAction;

    protected Action                          gotoTaskAction;

    protected JPopupMenu                      popupMenu;

    protected EventListenerList               listeners;

    /**
     * Editable combo whose entries are Task objects; its model is never set directly but replaced
     * through automaticCompletion in setModel and reloadTasks.
     */
    protected final JComboBox                 tasksCombo;

    /**
     * Still null while the JTable super-constructor runs, because that constructor already calls
     * setModel; hence the null check in setModel.
     */
    protected ComboBoxCompletion              automaticCompletion;

    /**
     * Static, so every dependency table shares this single combo for the type column; its items
     * come from DependencyManager.getDependencyList().
     */
    private static final JComboBox            typeCombo               = new JComboBox(DependencyManager.getDependencyList());

    static {
        // Negative insets let the combo fill the table cell without a visible border gap.
        typeCombo.setBorder(BorderFactory.createEmptyBorder(-1, -1, -1, -1));
    }

    public JDependencyTable() {
        super(new DependencyTableModel());
        // Elsewhere a keystroke on a cell moves focus into the started editor; on Mac focus stays
        // on the table.
        if ( SystemUtilities.isOSMac() )
            setSurrendersFocusOnKeystroke(false);
        else
            setSurrendersFocusOnKeystroke(true);

        listeners = new EventListenerList();
        tasksCombo = new JComboBox();
        tasksCombo.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, -1));
        // Renders Task entries as "outline number + name" when the UI shows task outlines, else
        // just the name, and adds a tooltip with the name of the task's project; a null entry
        // falls back to the default rendering.
        tasksCombo.setRenderer(new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                if ( value != null ) {
                    final Task task = (Task) value;
                    final Component comp = super.getListCellRendererComponent(list,
                            UIManager.getInstance().isShowTaskOutline() ? task.getOutlineNumber() + " " + task.getName()
                                    : task.getName(), index, isSelected, cellHasFocus);
                    if ( comp instanceof JComponent )
                        ((JComponent) comp).setToolTipText("<html><b>"
                                + I18nTexts.I18N_RP.getString("other.fromProject") + ":</b> "
                                + task.getProjectTask().getName() + "<html>");
                    return comp;
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            };

        });
        tasksCombo.setEditable(true);
        // Must follow setEditable(true): the completion works on the combo's text editor.
        this.automaticCompletion = new ComboBoxCompletion(tasksCombo);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sorting stays off because the actions, editors and renderers index
        // model.getDependencies() with view row numbers, which only match while view order equals
        // model order.
        this.setSortable(false);
        if ( SystemUtilities.isOSMac() ) {
            putClientProperty("Quaqua.Table.style", "striped");
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }
        final KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

        // The action has no text; the popup menu item sets its label separately below.
        deleteAction = new DeleteAction(null, new ImageIcon(this.getClass().getResource(
                "/com/raltalin/jpm/ui/images/delete.png")));
        deleteAction.putValue(AbstractAction.ACCELERATOR_KEY, delete);
        deleteAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("dependency.delete"));

        gotoTaskAction = new GotoTaskAction(null, new ImageIcon(this.getClass().getResource(
                "/com/raltalin/jpm/ui/images/selectTaskLine.png"))) {
            private static final long serialVersionUID = 1L;
        };
        gotoTaskAction.putValue(AbstractAction.SHORT_DESCRIPTION,
                I18nTexts.I18N_ACTIONS.getString("selectTaskInGantt"));

        final ActionMap actionMap = getActionMap();
        // Viewer builds get no Delete key binding; the popup menu entry for the action is still
        // added.
        if ( !BuildFlags.VIEWER ) {
            actionMap.put("delete", deleteAction);
            getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(delete, "delete");
        }
        ActionMapper.getInstance().mapActions(this);

        popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(deleteAction);
        menuItem.setText(I18nTexts.I18N_ACTIONS.getString("dependency.delete"));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(gotoTaskAction);
        menuItem.setText(I18nTexts.I18N_ACTIONS.getString("selectTaskInGantt"));
        popupMenu.add(menuItem);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            // Checked on both press and release because platforms differ on which event is the
            // popup trigger. If the clicked row is not already selected it becomes the only
            // selection, so the menu's actions work on the row under the pointer.
            private void showPopup(MouseEvent e) {
                if ( e.isPopupTrigger() ) {
                    int row = rowAtPoint(e.getPoint());
                    int[] selection = getSelectedRows();
                    boolean selected = false;
                    if ( selection != null ) {
                        for ( int i = 0; i < selection.length; i++ ) {
                            if ( selection[i] == row )
                                selected = true;
                        }
                    }
                    if ( !selected )
                        getSelectionModel().setSelectionInterval(row, row);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    public void selected() {
        highlightNextInputCell();
    }

    /**
     * Deferred with invokeLater so the selection is applied after the current event and any model
     * change have been processed; an empty model leaves the selection unchanged.
     */
    public void highlightNextInputCell() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if ( getModel().getRowCount() > 0 )
                    getSelectionModel().setSelectionInterval(getModel().getRowCount() - 1, getModel().getRowCount() - 1);
            }
        });
    }

    /**
     * Text editors start with all text selected, so typing replaces the old value instead of
     * appending to it.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int col) {
        Component c = super.prepareEditor(editor, row, col);
        if ( c instanceof JTextComponent )
            ((JTextField) c).selectAll();
        return c;
    }

    /**
     * Also runs from the JTable constructor, before this class's fields are set. The model must
     * have at least five columns and be an AbstractDependencyTableModel, since columns 0 to 4 are
     * addressed directly and the model is cast below.
     */
    public void setModel(final TableModel model) {
        super.setModel(model);
        final TableColumnModel tcm = this.getColumnModel();
        tcm.getColumn(0).setPreferredWidth(30);
        tcm.getColumn(1).setPreferredWidth(500);
        tcm.getColumn(2).setPreferredWidth(200);
        tcm.getColumn(3).setPreferredWidth(100);
        tcm.getColumn(4).setPreferredWidth(200);

        tcm.getColumn(0).setMaxWidth(200);
        tcm.getColumn(2).setMaxWidth(250);
        tcm.getColumn(3).setMaxWidth(150);
        tcm.getColumn(4).setMaxWidth(300);

        // A fresh empty model clears completion entries left over from the previous table model
        // before reloadTasks may fill it again.
        final DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        if ( this.automaticCompletion != null ) {
            this.automaticCompletion.setModel(comboModel);
        }
        final DefaultCellEditor editor = new DefaultCellEditor(typeCombo) {

            private static final long serialVersionUID = 1L;

            public Component getTableCellEditorComponent(final JTable table, final Object value,
                    final boolean isSelected, final int row, final int column) {
                final JComboBox editor = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row,
                        column);
                // Selecting the value on the shared static combo makes the editor open on the
                // current cell's type even though the combo last showed another row or table.
                typeCombo.setSelectedItem(value);
                return editor;
            }

            // A null event (programmatic editCellAt) defers to the default rule; a double click
            // always edits; a single click edits only when it hits the already selected row, so
            // the first click selects and the second edits; any non-mouse event, such as a key,
            // starts editing. The event source is cast to JDependencyTable.
            public boolean isCellEditable(final EventObject evt) {
                if ( evt == null )
                    return super.isCellEditable(evt);
                final JDependencyTable dependencyTable = (JDependencyTable) evt.getSource();
                if ( evt instanceof MouseEvent ) {
                    final MouseEvent me = (MouseEvent) evt;
                    if ( me.getClickCount() > 1 )
                        return true;
                    else
                        return dependencyTable.getSelectedRow() == dependencyTable.rowAtPoint(me.getPoint());
                }
                return true;
            };

        };
        getColumn(PredecessorsTableModel.TYPE).setCellEditor(editor);

        AbstractDependencyTableModel dataModel = (AbstractDependencyTableModel) model;
        final List<Task> taskList = dataModel.getTasks();
        if ( !taskList.isEmpty() ) {
            // b stays true only when no task is empty and no task's parent is split; only then are
            // the task list and the renderers loaded. setTaskEditor runs for any non-empty task
            // list, whatever b is.
            boolean b = true;
            for ( Task task : taskList ) {
                if ( task.isEmpty() || (task.getParent() != null && task.getParent().isSplitted()) )
                    b = false;
            }
            setTaskEditor();
            if ( b ) {
                reloadTasks(taskList);

                // The renderer gets every task of the company of the first task, the same list
                // reloadTasks puts into the combo.
                List<Task> tasks = taskList.get(0).getCompany().getRootTask().getTaskList(false);
                CellEditorInvertedColorAndBorderModel cellEditor = new CellEditorInvertedColorAndBorderModel();
                getColumn(AbstractDependencyTableModel.TYPE).setCellRenderer(
                        new ComboBoxRenderer(DependencyManager.getDependencyList(), cellEditor,
                                !SystemUtilities.isOSMac(), false, true));
                setTaskRenderer(tasks);
            }
        }

        // Each lag editor has a text field of its own: the editor listens to its field, so on a
        // shared field Return would stop the editors of other models as well.
        getColumn(PredecessorsTableModel.LAG).setCellEditor(new LagCellEditor(new JFormattedTextField()));
        getColumn(PredecessorsTableModel.LAG).setCellRenderer(new LagCellRenderer());
        // Selects the last row once the new model is in place.
        highlightNextInputCell();
    }

    /**
     * Installs the cell editor of the task column; implemented by sub-classes.
     */
    protected abstract void setTaskEditor();
    
    /**
     * Installs the cell renderer of the task column; implemented by sub-classes.
     */
    protected abstract void setTaskRenderer(List<Task> tasks);

    public void addUndoableEditListener(final UndoableEditListener l) {
        listeners.add(UndoableEditListener.class, l);
    }

    public void removeUndoableEditListener(final UndoableEditListener l) {
        listeners.remove(UndoableEditListener.class, l);
    }

    /**
     * Notifies every registered UndoableEditListener in turn with the same event; with no
     * listeners the edit is simply dropped.
     */
    protected void fireUndoableEditHappened(final UndoableEditEvent e) {
        final Object[] listener = listeners.getListeners(UndoableEditListener.class);
        for ( int i = 0; i < listener.length; i++ ) {
            ((UndoableEditListener) listener[i]).undoableEditHappened(e);
        }
    }

    /**
     * Precondition: taskList is not empty. The company of its first task decides which tasks are
     * offered, so the combo lists every task of that company, not just those of the model.
     */
    private void reloadTasks(final List<Task> taskList) {
        List<Task> tasks = taskList.get(0).getCompany().getRootTask().getTaskList(false);
        DefaultComboBoxModel model = new DefaultComboBoxModel(tasks.toArray());
        this.automaticCompletion.setModel(model);
    }

    /**
     * Cell editor for the task column.
     */
    protected class TaskComboCellEditor extends ComboBoxCellEditor {

        private static final long serialVersionUID = 1L;

        /**
         * The key listener sits on the combo's text editor component, because keys typed in the
         * cell reach that component and not the combo.
         */
        public TaskComboCellEditor(JComboBox comboBox) {
            super(comboBox);
            ((JComponent) comboBox.getEditor().getEditorComponent()).addKeyListener(new KeyHandler());
            comboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    // Editing stops only when the action's modifiers equal exactly
                    // MOUSE_EVENT_MASK; any other value, including none, leaves the editor open.
                    if ( evt.getModifiers() == ActionEvent.MOUSE_EVENT_MASK )
                        stopEditing();
                }
            });
        }

        private class KeyHandler extends KeyAdapter {

            /**
             * Escape cancels a running edit; when the table is not editing, the same key starts
             * editing the selected cell again.
             */
            public void keyReleased(final KeyEvent evt) {
                if ( evt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
                    if ( isEditing() )
                        cancelCellEditing();
                    else
                        editCellAt(getSelectedRow(), getSelectedColumn());
                }
            }
        }

        /**
         * The completion list is reloaded each time editing starts, under the same condition as in
         * setModel, so tasks added since the model was set are offered; the current cell value is
         * then preselected.
         */
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                final int row, final int column) {
            Component defaultEditorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);

            final AbstractDependencyTableModel dataModel = (AbstractDependencyTableModel) JDependencyTable.this.dataModel;
            final List<Task> taskList = dataModel.getTasks();
            if ( !taskList.isEmpty() ) {
                boolean b = true;
                for ( Task task : taskList ) {
                    if ( task.isEmpty() || (task.getParent() != null && task.getParent().isSplitted()) )
                        b = false;
                }
                if ( b ) {
                    reloadTasks(taskList);
                }
            }
            ((JComboBox) defaultEditorComponent).setSelectedItem(value);
            return defaultEditorComponent;
        }

        /**
         * An empty text is returned as null, so clearing the cell gives the model null instead of
         * "".
         */
        public Object getCellEditorValue() {
            Object obj = super.getCellEditorValue();
            if ( obj instanceof String && obj.equals("") )
                return null;
            else
                return obj;
        }

        /**
         * The completion helper is stopped first; the cancel event is then fired directly without
         * calling the inherited cancel logic.
         */
        public void cancelCellEditing() {
            JDependencyTable.this.automaticCompletion.stopEditing();
            fireEditingCanceled();
        }

        /**
         * Helper with its own name, used by the mouse-selection listener; it ends completion
         * before the normal stop, which commits the value to the model.
         */
        public void stopEditing() {
            JDependencyTable.this.automaticCompletion.stopEditing();
            super.stopCellEditing();
        }

        /**
         * Same rule as the type-column editor: double click, or single click on the selected row,
         * starts editing.
         */
        public boolean isCellEditable(final EventObject evt) {
            if ( evt == null )
                return super.isCellEditable(evt);
            final JDependencyTable dependencyTable = (JDependencyTable) evt.getSource();
            if ( evt instanceof MouseEvent ) {
                final MouseEvent me = (MouseEvent) evt;
                if ( me.getClickCount() > 1 )
                    return true;
                else
                    return dependencyTable.getSelectedRow() == dependencyTable.rowAtPoint(me.getPoint());
            }
            return true;
        };
    }

    class GotoTaskAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public GotoTaskAction(final String text, final Icon icon) {
            super(text, icon);
        }

        /**
         * Works only for a single selected row other than the last one. It switches to the Gantt
         * view if needed, then selects the row's task in the Gantt tree table.
         */
        public void actionPerformed(final ActionEvent e) {
            if ( JDependencyTable.this.getSelectedRowCount() == 1 ) {
                final int selectedRow = JDependencyTable.this.getSelectedRow();
                if ( selectedRow != ((AbstractDependencyTableModel) JDependencyTable.this.dataModel).getRowCount() - 1 ) {
                    final JProject project = SwingCommon.getApplication().getWorkspace().getJProject();
                    if(!project.getGanttButton().isSelected())
                        project.getGanttButton().doClick();
                    // Expects the active view component to be a JProjectViewGantt once the Gantt
                    // button is selected; other view types would fail this cast.
                    final JGanttTreeTable table = (JGanttTreeTable)((JProjectViewGantt)project.getAreaView().getActiveViewComponent()).getGantt().getTreeTable();
                    final Task parent = ((AbstractDependencyTableModel) JDependencyTable.this.dataModel).getDependencies().get(
                            selectedRow).getTask();
                    Task currentTask = table.getProject();
                    // When the row's task belongs to a project that is neither the shown project
                    // nor passes isDescendent against it, the company's root task becomes the
                    // current project so the tree can contain the task.
                    if(!parent.getProjectTask().equals(currentTask) && 
                       !parent.getProjectTask().isDescendent(currentTask)) {
                       currentTask = currentTask.getCompany().getRootTask();
                       SwingCommon.getApplication().getWorkspace().getJProject().setCurrentProject(currentTask);
                       table.revalidate();
                    }
                    // The path is built relative to currentTask, so it must be computed after the
                    // possible switch to the root task above.
                    final TreePath path = new TreePath(parent.getPath(currentTask).toArray());
                    table.scrollPathToVisible(path);                    
                    table.getTreeSelectionModel().setSelectionPath(path);
                }
            }
        }

    }

    class DeleteAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public DeleteAction(final String text, final Icon icon) {
            super(text, icon);
        }

        /**
         * Works only on a single selected row other than the last one, and does nothing when the
         * model reports a split parent.
         */
        public void actionPerformed(final ActionEvent e) {
            if ( JDependencyTable.this.getSelectedRowCount() == 1 ) {
                // Any running edit is canceled first, so a pending value is not written into a row
                // whose dependencies are being removed.
                if ( JDependencyTable.this.getCellEditor() != null )
                    JDependencyTable.this.getCellEditor().cancelCellEditing();
                final AbstractDependencyTableModel model = (AbstractDependencyTableModel) JDependencyTable.this.dataModel;
                if ( !model.isParentSplitted() ) {
                    final int selectedRow = JDependencyTable.this.getSelectedRow();
                    if ( selectedRow != model.getRowCount() - 1 ) {
                        // Copied into an array before the loop so the removals below cannot change
                        // the sequence being iterated.
                        final Dependency[] dependencies = model.getDependencies().get(selectedRow).getDependencies()
                                .toArray(new Dependency[0]);
                        if ( dependencies.length > 0 ) {
                            // The compound edit and the later reschedule are both keyed on the
                            // successor of the first dependency in the row.
                            final CompoundEdit compoundEdit = ExtendedCompoundEdit
                                    .createRescheduleMultipleEdit(dependencies[0].getSuccessor());
                            Dependency dep;
                            for ( int i = 0; i < dependencies.length; i++ ) {
                                dep = dependencies[i];

                                // Each undo step is built before its dependency is removed, so it
                                // is created while the dependency is still in place.
                                final UndoableEdit edit = new TaskRemoveDependencyEdit(dep, "01-10-2009 19:26:00");
                                Task.removeDependency(dep);
                                compoundEdit.addEdit(edit);
                            }
                            compoundEdit.end();

                            // Rescheduling runs once, after all removals, instead of after each
                            // one.
                            TaskPlanner.rescheduleTree(dependencies[0].getSuccessor());

                            UndoableEditEvent editEvent;
                            editEvent = new UndoableEditEvent(this, compoundEdit);
                            JDependencyTable.this.fireUndoableEditHappened(editEvent);
                            // Reselects the same row index after the deletion.
                            JDependencyTable.this.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                        }
                    }
                }
            }
        }
    }

    /**
     * 
     * Cell editor for task dependency lag field.
     * 
     */
    private class LagCellEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 1L;

        /**
         * The editor's own field; the delegate below reads and writes the field's parsed value
         * instead of its text.
         */
        private JFormattedTextField lagDuration;

        /**
         * Holds the dependency being edited; the formatter parses and formats lag text through it,
         * and stopCellEditing reads the chosen unit from it.
         */
        private LagFormat           lf             = new LagFormat();

        public LagCellEditor(final JFormattedTextField component) {
            super(component);
            this.lagDuration = component;
            this.lagDuration.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
            this.delegate = new EditorDelegate() {
                private static final long serialVersionUID = 1L;

                public void setValue(final Object value) {
                    LagCellEditor.this.lagDuration.setValue(value);
                }

                public Object getCellEditorValue() {
                    return LagCellEditor.this.lagDuration.getValue();
                }

                // The unit step is recorded and the dependency's unit set only when commitEdit
                // parses the text. It runs before super.stopCellEditing fires editing-stopped, so
                // the unit is already changed when the table stores the new lag value read from
                // getCellEditorValue.
                public boolean stopCellEditing() {
                    try {
                        LagCellEditor.this.lagDuration.commitEdit();
                        final String newUnit = LagCellEditor.this.lf.getUnit();

                        // new edit (undo)
                        Dependency dep = LagCellEditor.this.lf.getDependency();
                        UndoableEditEvent undoableEditEvent;
                        DependencyUnitEdit dependencyUnitEdit = new DependencyUnitEdit(dep, dep.getUnit(), newUnit,
                                "12-11-2011 14:27:06");
                        dep.setUnit(newUnit);
                        undoableEditEvent = new UndoableEditEvent(this, dependencyUnitEdit);
                        JDependencyTable.this.fireUndoableEditHappened(undoableEditEvent);
                    } catch ( ParseException e ) {
                    }

                    return super.stopCellEditing();
                }

            };
        }

        public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected, int row,
                int column) {
            // The formatter is bound to the first dependency of the edited row; with a null value
            // the previous formatter stays installed. The value must be a Long or null.
            if ( value != null ) {
                AbstractDependencyTableModel.TaskDependencies dependenciesForTask = ((AbstractDependencyTableModel) table.getModel()).getDependencies().get(
                        row);
                final Dependency dependency = dependenciesForTask.getDependencies().get(0);
                lf.setDependency(dependency);
                lagDuration.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(lf)));
            }
            lagDuration.setValue((Long) value);
            return lagDuration;
        }

    }

    /**
     * 
     * Renderer for task dependency lag field.
     * 
     */
    private class LagCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public LagCellRenderer() {
            super();
            this.setHorizontalAlignment(RIGHT);
        }

        /**
         * The stored lag is divided by the duration reported for the dependency's unit by the
         * project of the model's first task, then formatted in that unit. If getDuration returned
         * 3600 for the unit and the cell held 7200, the text shown would be the formatted duration
         * 2.0.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            if ( value == null )
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);

            final AbstractDependencyTableModel model = (AbstractDependencyTableModel) table.getModel();
            final AbstractDependencyTableModel.TaskDependencies dependenciesForTask = model.getDependencies().get(row);
            final Dependency dependency = dependenciesForTask.getDependencies().get(0);
            final String unit = dependency.getUnit();
            Long laginSeconds = (Long) value;
            final Task t = model.getTasks().get(0).getProjectTask();
            double durationManually = t.getDurationManager().getDuration(unit);
            Double lagInDouble = Double.valueOf(laginSeconds.longValue());
            Double durationInSeconds = lagInDouble / durationManually;
            return super.getTableCellRendererComponent(table, TaskDurationFormat.formatDuration(unit,
                    durationInSeconds), isSelected, hasFocus, row, column);
        }

    }
}
