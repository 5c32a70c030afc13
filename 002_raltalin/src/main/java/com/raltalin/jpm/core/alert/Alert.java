package com.raltalin.jpm.core.alert;

import com.raltalin.jpm.core.Task;

import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class Alert implements Serializable {
	private static final long serialVersionUID = 1L;

    /**
     * <code>listeners_</code> contains all the registered
     * <code>AlertListener</code>s.
     */
    private EventListenerList listeners_;
    private String message;
    private Task task;
    
    
    public Alert() {
        // Long.MIN_VALUE gives the default alert a placeholder task with an empty message.
        this(new Task(Long.MIN_VALUE), "");
    }//Alert()
    
          
    /**
     * New Alert with a reference to the task 
     * and a message.
     */
    public Alert(Task task, String message) {
        this.task = task;
        this.message = message;
    	// Every instance gets its own listener list.
    	this.listeners_ = new EventListenerList();
    }
    
    

	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param constraintDescription the message to set
	 */
	public void setMessage(String constraintDescription) {
		this.message = constraintDescription;
		// Only message changes notify listeners; setTask does not.
		fireConflictChanged();
	}


	/**
	 * @return the task
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * @param task the task to set
	 */
	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Notifies all elements in the list <code>listeners_</code> that
     * this alert changed.
	 */
	private void fireConflictChanged() {
		AlertEvent conflictEvent = new AlertEvent(this);
		EventListener[] listeners = listeners_.getListeners(
						AlertListener.class);
		// getListeners returns an array, so listeners may add or remove themselves during
		// notification.
		for (EventListener listener : listeners) {
				
				((AlertListener)listener).conflictChanged(conflictEvent);
		}			
	}
	
	
	
	/**
     * Add listener to be notified of event when this alert
     * changes.
     *
     * @param listener  <code>AlertListener</code> to be notified.
     */
    public void addConflictListener(AlertListener listener) {
        listeners_.add(AlertListener.class, listener);
    }
    
    /**
     * Remove listener so it is no longer notified when this alert
     * changes.
     *
     * @param listener  <code>AlertListener</code> to be removed.
     */
    public void removeConflictListener(AlertListener listener) {
        listeners_.remove(AlertListener.class, listener);
    }


}
