package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.RiskAdapter;
import com.raltalin.jpm.core.event.RiskEvent;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.RiskDescriptionEdit;
import com.raltalin.jpm.undo.RiskImpactEdit;
import com.raltalin.jpm.undo.RiskInsertEdit;
import com.raltalin.jpm.undo.RiskProbabilityEdit;
import com.raltalin.jpm.undo.RiskStatusEdit;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;

/**
 * <b>project Risks table model</b>.
 */
public class ProjectRisksTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	// Column i18n Names
	public static final String DESCRIPTION = I18nTexts.I18N_RP.getString("column.description");
	public static final String STATUS = I18nTexts.I18N_RP.getString("column.status");
	public static final String IMPACT = I18nTexts.I18N_RP.getString("column.impact");
	public static final String PROBABILITY = I18nTexts.I18N_RP.getString("column.probability");
	
	/**
	 * Index order of columns and columnsType matches the column indexes used by getValueAt and
	 * setValueAt.
	 */
	private static String[] columns = {DESCRIPTION, STATUS, IMPACT, PROBABILITY};
	private static Class[] columnsType = {String.class, Risk.Status.class, Risk.Level.class, Risk.Level.class};
    
	/**
     * Data to display, a Task instance which may have risks.
     */
    private Task data;
    
    /**
     * The handler to listen to the risks (data) modifications.
     */
    protected RiskHandler riskHandler;
    
    /**
     * List of listeners to undoableEditHappened events.
     */
    private EventListenerList listeners;


    /** Creates a new default instance of ProjectRisksTableModel. */
    public ProjectRisksTableModel() {
    	listeners = new EventListenerList();
    }
    
    /**
     * Create a projectRisksTable model displaying the risks of the project.
     * <p>
     * This create the table model and constructs the appropriate listeners to 
     * risks modifications and to additions/removal in order to dynamically update itself.
     * 
     * @param project
     * 			the project from which the risks are displayed.
     */
    public ProjectRisksTableModel(Task project){
        data = project;
        listeners = new EventListenerList();
        riskHandler = new RiskHandler();
        // Risks already present get the handler here; later ones get it through riskAdded.
        addRisksListeners();
        // build the task listeners in order to listen to created/removed risks
        data.addTaskListener(new TaskAdapter() {
			@Override
			public void riskAdded(TaskEvent e) {
				// set the listener to the new risk
				e.getRisk().addRiskListener(riskHandler);
    			int modifiedIndex = e.getRiskIndex();
    			fireTableRowsInserted(modifiedIndex, modifiedIndex);
			}
			@Override
			public void riskRemoved(TaskEvent e) {
				// remove listener from the removed risk
				e. getRisk().removeRiskListener(riskHandler);
    			int modifiedIndex = e.getRiskIndex();
    			fireTableRowsDeleted(modifiedIndex, modifiedIndex);
			}
    	});
    }
    
    /**
     * Go through the risks of the Task instance and for each of them add the risk handler.
     */
    private void addRisksListeners() {
    	for (int i = 0; i < data.getRisksNumber(); i++) {
    		data.getRiskAt(i).addRiskListener(riskHandler);
    	}
    	
    }
    
    /** @return the project whose risks are displayed. */
    public Task getProject() {
        return data;
    }
        
    /** @return the total number of rows, including the row for a new risk. */
    public int getRowCount() {
        if (data == null) {
            return 0;
        } else {
            // One extra trailing row is left blank for typing a new risk.
            return getProject().getRisksNumber() + 1;
        }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	// In the trailing row only the description is editable, as a risk is created from its
    	// description.
    	if (rowIndex == getProject().getRisksNumber() && columnIndex != 0) {
			return false;
		} 
		return true;
    }

    /** @return the value at the specified rowIndex and columnIndex. */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The trailing row shows no values.
        if (rowIndex != getRowCount() - 1) {
        	Risk risk = getProject().getRiskAt(rowIndex);
	        if (columnIndex == 1) {
	            return risk.getStatus();
	        } else if (columnIndex == 2) {
	            return risk.getImpact();
	        } else if (columnIndex == 3) {
	            return risk.getProbability();
	        } else if (columnIndex == 0) {
        		return risk.getDescription();
        	}
        }
		return null;
    }

    /**
     * Sets the object value for the cell at <code>columnIndex</code> and
     * <code>rowIndex</code>.
     *
     * @param  aValue	the new value.
     * @param  rowIndex the row whose value is to be changed.
     * @param  columnIndex the column whose value is to be changed.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rowIndex == getRowCount() -1) {
        	// An empty description in the trailing row creates no risk.
        	if (aValue.toString().equals("")) {
    			return;
    		}
        	// adding a new risk from the last row
    		Risk risk = new Risk(data.getCompany().getIdGenerator().getNewId(), aValue.toString());
    		// The insert edit records rowIndex, the position the new risk takes at the end of the
    		// list.
    		RiskInsertEdit riskInsertEdit = new RiskInsertEdit(getProject(), risk, rowIndex, "05/10/2009 11:23:00");
            getProject().addRisk(risk);
            fireUndoableEditHappened(new UndoableEditEvent(this, riskInsertEdit));
    	} else {
    		Risk risk = getProject().getRiskAt(rowIndex);
    		switch (columnIndex) {
	    		case 0:
					// An empty description is refused, so a risk never loses its description by
					// editing.
					if (aValue.toString().equals("")) {
	        			return;
	        		}
					RiskDescriptionEdit riskDescriptionEdit = new RiskDescriptionEdit(risk, risk.getDescription(), aValue.toString(), "05/10/2009 12:24:00");
					risk.setDescription(aValue.toString());
        	    	fireUndoableEditHappened(new UndoableEditEvent(this, riskDescriptionEdit));
					break;
	    		case 1:
					// Each edit captures the old value before the setter runs, so undo can restore
					// it.
					RiskStatusEdit riskStatusEdit = new RiskStatusEdit(risk, risk.getStatus(), (Risk.Status)aValue, "05/10/2009 12:12:00");
        			risk.setStatus((Risk.Status)aValue);
        	    	fireUndoableEditHappened(new UndoableEditEvent(this, riskStatusEdit));
					break;
    			case 2:
        			RiskImpactEdit riskImpactEdit = new RiskImpactEdit(risk, risk.getImpact(), (Risk.Level)aValue, "05/10/2009 12:22:00");
        			risk.setImpact((Risk.Level)aValue);
        	    	fireUndoableEditHappened(new UndoableEditEvent(this, riskImpactEdit));
					break;
    			case 3:
    				RiskProbabilityEdit riskProbabilityEdit = new RiskProbabilityEdit(risk, risk.getProbability(), (Risk.Level)aValue, "05/10/2009 11:24:00");
        			risk.setProbability((Risk.Level)aValue);
        	    	fireUndoableEditHappened(new UndoableEditEvent(this, riskProbabilityEdit));
    				break;
	    		default:
	    			break;
    		}
    	}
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

    /** This class is responsible for handling modifications about risks data. */
    private class RiskHandler extends RiskAdapter {
		/**
		 * A risk's row is found again by index so only that row is repainted.
		 */
		public void dataChanged(RiskEvent riskEvent) {
			Risk risk = (Risk) riskEvent.getSource();
            int modifiedIndex = data.getRiskIndex(risk);
            fireTableRowsUpdated(modifiedIndex, modifiedIndex);
		}
	}
}
