package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.LinkAdapter;
import com.raltalin.jpm.core.event.LinkEvent;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;

/**
 * <b>project Links table model</b>.
 */
public class ProjectLinksTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	// Column i18n Names
	public static final String DESCRIPTION = I18nTexts.I18N_RP.getString("column.description");
	public static final String LINK = I18nTexts.I18N_RP.getString("column.link");
	
	/**
	 * Index order of columns and columnsType matches the column indexes used by getValueAt.
	 */
	private static String[] columns = {LINK, DESCRIPTION};
	private static Class[] columnsType = {String.class, String.class};
    
	/**
     * Data to display, a Task instance which may have links.
     */
    private Task data;
    
    /**
     * The handler to listen to the links (data) modifications.
     */
    protected LinkHandler linkHandler;
    
    /**
     * List of listeners to undoableEditHappened events.
     */
    private EventListenerList listeners;


    /** Creates a new default instance of ProjectLinksTableModel. */
    public ProjectLinksTableModel() {
    	listeners = new EventListenerList();
    }
    
    /**
     * Create a projectLinksTable model displaying the links of the project.
     * <p>
     * This create the table model and constructs the appropriate listeners to 
     * links modifications and to additions/removal in order to dynamically update itself.
     * 
     * @param project
     * 			the project from which the links are displayed.
     */
    public ProjectLinksTableModel(Task project){
        data = project;
        listeners = new EventListenerList();
        linkHandler = new LinkHandler();
        // Links already present get the handler here; later ones get it through linkAdded.
        addLinksListeners();
        // build the task listeners in order to listen to created/removed links
        data.addTaskListener(new TaskAdapter() {
			@Override
			public void linkAdded(TaskEvent e) {
				// set the listener to the new link
				e.getLink().addLinkListener(linkHandler);
    			int modifiedIndex = e.getLinkIndex();
    			fireTableRowsInserted(modifiedIndex, modifiedIndex);
			}
			@Override
			public void linkRemoved(TaskEvent e) {
				// remove listener from the removed link
				e.getLink().removeLinkListener(linkHandler);
    			int modifiedIndex = e.getLinkIndex();
    			fireTableRowsDeleted(modifiedIndex, modifiedIndex);
			}
    	});
    }
    
    /**
     * Go through the links of the Task instance and for each of them add the link handler.
     */
    private void addLinksListeners() {
    	for (int i = 0; i < data.getLinksNumber(); i++) {
    		data.getLinkAt(i).addLinkListener(linkHandler);
    	}
    }
    
    /** @return the project whose links are displayed. */
    public Task getProject() {
        return data;
    }
        
    /** @return the total number of rows. */
    public int getRowCount() {
        // With no project the table is empty.
        if (data == null) {
            return 0;
        } else {
            return getProject().getLinksNumber();
        }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	// Links are read-only in this table, so setValueAt is never reached through editing.
    	return false;
    }

    /** @return the value at the specified rowIndex and columnIndex. */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row index is the link's index in the project.
        Link link = getProject().getLinkAt(rowIndex);
        if (columnIndex == 0) {
            return link.getName();
        } else if (columnIndex == 1) {
            return link.getDescription();
        }
        return null;
    }

    /**
     * Does nothing, links are not editable in this table.
     *
     * @param  aValue	the new value.
     * @param  rowIndex the row whose value is to be changed.
     * @param  columnIndex the column whose value is to be changed.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }
    
    /** 
     * @return the class of the column. 
     * @param index the column whose value class is returned.
     */
    public Class getColumnClass(int index) {
        return columnsType[index];
    }
    
    /** 
     * @return the column name at the specified index. 
     * @param index the index of the column whose name is return.
     */
    public String getColumnName(int index) {
        return columns[index];
    }
    
    /** @return the total number of columns. */
    public int getColumnCount() {
        return columns.length;
    }
    
    /**
     * Adds a listener to be notified when the table model is to be notified of an undoable edit.
     * @param listener the <code>UndoableEditListener</code> listener.
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    /**
     * Removes a listener.
     * @param listener the <code>UndoableEditListener</code> listener
     */
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Fires an event corresponding to an undoable edit.
     *
     * @param evt the addition, removal or modification event.
     */
    private void fireUndoableEditHappened(UndoableEditEvent evt) {
        EventListener[] list = listeners.getListeners(UndoableEditListener.class);
        for (int i = 0; i < list.length; i++)
            ((UndoableEditListener)list[i]).undoableEditHappened(evt);
    }

    /** This class is responsible for handling modifications about links data. */
    private class LinkHandler extends LinkAdapter {
		/**
		 * A link's row is found again by index so only that row is repainted.
		 */
		public void dataChanged(LinkEvent linkEvent) {
			Link link = (Link) linkEvent.getSource();
            int modifiedIndex = data.getLinkIndex(link);
            fireTableRowsUpdated(modifiedIndex, modifiedIndex);
		}
	}
}
